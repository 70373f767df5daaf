/*
 * Holds one supply item or buy request read from a JSON node. parse copies counts and texts with
 * opt getters, so a missing key gives 0 or an empty string. It splits the image list into an array
 * and keeps the media fields behind getters.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One supply item or buy request. Built through SoapItem(JSONObject), so the parsed fields have no
 * initializers; media keys as in ShopItem.
 */
public class BussnissItem extends SoapItem
{
	private static final long serialVersionUID = 1L;

	public int id;

	public int userId;

	public int shopId;

	public int favoraterNum;

	public String title;

	public String description;

	public String price;

	public String company;

	public String contactor;

	public String phone;

	/** 图片列表 */
	public String[] iconURL;

	private String mediaType;

	private String videoId;

	private String videoImgUrl;

	public BussnissItem(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		id = node.optInt("id");
		userId = node.optInt("userId");
		shopId = node.optInt("shopId");
		favoraterNum = node.optInt("favoraterNum");
		title = node.optString("title");
		description = node.optString("description");
		price = node.optString("price");
		company = node.optString("company");
		contactor = node.optString("contactor");
		phone = node.optString("phone");
		// isNull is true for a missing key and for a JSON null, so iconURL then stays null and
		// callers must check it. A value "a.jpg,b.jpg" splits into two entries, while an empty
		// string gives one empty entry.
		if (!node.isNull("imageUrls"))
		{
			iconURL = node.optString("imageUrls").split(",");
		}
		mediaType = node.optString("media_type", "0");
		videoId = node.optString("youku_vid", null);
		videoImgUrl = node.optString("video_img", null);
	}

	/** "0" or "1" images, "2" video; never null. */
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
