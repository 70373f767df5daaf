package com.jaldevex.wanjuzonghui.view.ecommerce;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One province or city of "LbsPcdInfo"; its id is the city code the LBS calls send.
 */
public class LbsAreaItem extends SoapItem
{
	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	public LbsAreaItem(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		// optString gives "" for a missing field, so after parse neither value is null. The id
		// stays a string.
		id = node.optString("id");
		name = node.optString("name");
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
