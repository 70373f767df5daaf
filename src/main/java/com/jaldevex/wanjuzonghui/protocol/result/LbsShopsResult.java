/*
 * Turns an "LbsInterval" reply into ShopItem objects in reply order; only flag 1 makes msg, a JSON
 * text, be parsed as the array, and getItems returns the live list.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shops near a point ("LbsInterval"), each with its distance.
 */
public class LbsShopsResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<ShopItem> items = new ArrayList<ShopItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		if (reader.getInt("flag") == 1)
		{
			// getString throws when flag is 1 but msg is missing.
			JSONArray array = new JSONArray(reader.getString("msg"));
			for (int i = 0; i < array.length(); ++i)
			{
				items.add(new ShopItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<ShopItem> getItems()
	{
		return items;
	}
}
