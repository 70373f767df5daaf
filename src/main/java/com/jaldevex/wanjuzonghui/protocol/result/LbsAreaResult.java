/*
 * Turns an "LbsPcdInfo" reply into LbsAreaItem objects: flag is read with getInt, and only for
 * flag 1 is msg parsed as an array; getItems returns the live list, empty otherwise.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.view.ecommerce.LbsAreaItem;
import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provinces or cities ("LbsPcdInfo").
 */
public class LbsAreaResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<LbsAreaItem> items = new ArrayList<LbsAreaItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// getInt throws on a missing flag, so the caller sees a parse failure.
		if (reader.getInt("flag") == 1)
		{
			JSONArray array = new JSONArray(reader.getString("msg"));
			for (int i = 0; i < array.length(); ++i)
			{
				items.add(new LbsAreaItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<LbsAreaItem> getItems()
	{
		return items;
	}
}
