package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One entry of a tab's index bar, from the tab's "menus"; type -2 marks the headline entry.
 */
public class IndexerBarEntry extends SoapItem
{
	private static final long serialVersionUID = 1L;

	public int id;

	public int type;

	public String text;

	public IndexerBarEntry(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		id = node.optInt("id");
		// A missing type reads as 0, not -2, so the entry is not taken as the headline.
		type = node.optInt("type");
		// The label comes from the "title" key.
		text = node.optString("title");
	}
}
