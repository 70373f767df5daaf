/*
 * Holds one news item read from a JSON node. parse copies ids and texts with opt getters, turns
 * the headline number into a flag and keeps the media fields behind getters.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One news item. Built through SoapItem(JSONObject), so the parsed fields have no initializers;
 * media keys as in ShopItem.
 */
public class InfoItem extends SoapItem
{
	private static final long serialVersionUID = 1L;

	public int id;

	public String tilte;

	/** 摘要 */
	public String snipe;

	public String date;

	public String source;

	public String content;

	public String iconURL;

	/** 头条 */
	public boolean headed;

	private String mediaType;

	private String videoId;

	private String videoImgUrl;

	public InfoItem(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		id = node.optInt("id");
		tilte = node.optString("title");
		snipe = node.optString("snipe");
		date = node.optString("date");
		source = node.optString("source");
		content = node.optString("content");
		iconURL = node.optString("imageUrl");
		// Only the value 1 marks a headline; 0, a missing key or any other number leaves headed
		// false.
		headed = node.optInt("headline") == 1;
		mediaType = node.optString("media_type", "0");
		// The null fallback lets callers tell a missing video id or picture apart from a present
		// one.
		videoId = node.optString("youku_vid", null);
		videoImgUrl = node.optString("video_img", null);
	}

	/** "0" or "1" image, "2" video; never null. */
	public String getMediaType()
	{
		return mediaType == null ? "0" : mediaType;
	}

	public String getVideoId()
	{
		return videoId;
	}

	public String getVideoImgUrl()
	{
		return videoImgUrl;
	}
}
