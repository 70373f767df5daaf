/*
 * Holds one category read from a JSON node by parse, exposing its id, name and description through
 * getters.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * One LBS category of "LbsType".
 */
public class LbsItem extends SoapItem
{
	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private String desc;

	public LbsItem(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node)
	{
		// optInt yields 0 and optString an empty string when a key is missing.
		id = node.optInt("id");
		name = node.optString("name");
		desc = node.optString("description");
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDesc()
	{
		return desc;
	}
}
