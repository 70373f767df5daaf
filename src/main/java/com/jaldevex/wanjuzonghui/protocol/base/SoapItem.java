package com.jaldevex.wanjuzonghui.protocol.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a reply's list; it travels in intents and FileCache, so it is Serializable.
 */
public abstract class SoapItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SoapItem()
	{
	}

	public SoapItem(JSONObject node)
	{
		try
		{
			// Runs before subclass field initializers, which would overwrite what parse set; a
			// JSONException keeps what was parsed so far.
			parse(node);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public abstract void parse(JSONObject node) throws JSONException;
}
