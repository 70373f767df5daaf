/*
 * Holds one comment read from a JSON node; parse copies the user name, date and content as
 * strings, each empty when its key is missing, and the getters return them unchanged.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One comment of "getcomments".
 */
public class CommentItem extends SoapItem
{
	private static final long serialVersionUID = 1L;

	private String userName;

	private String date;

	private String content;

	public CommentItem(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		userName = node.optString("username");
		date = node.optString("date");
		content = node.optString("content");
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDate()
	{
		return date;
	}

	public String getContent()
	{
		return content;
	}
}
