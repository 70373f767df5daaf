package com.jaldevex.wanjuzonghui.protocol.result;

import android.graphics.drawable.Drawable;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One advertisement: its image ("pic"), the page it opens and its caption. The loaded image is not
 * serialized.
 */
public class Adv extends SoapItem
{
	private static final long serialVersionUID = 1L;

	public int id;

	public String url;

	public String imageUrl;

	public String title;

	/**
	 * Transient: a cached or passed Adv comes back with bitmap null, so readers check it first.
	 */
	public transient Drawable bitmap;

	public Adv()
	{
	}

	public Adv(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException
	{
		// Missing keys give 0 and "".
		id = node.optInt("id");
		url = node.optString("url");
		imageUrl = node.optString("pic");
		title = node.optString("title");
	}
}
