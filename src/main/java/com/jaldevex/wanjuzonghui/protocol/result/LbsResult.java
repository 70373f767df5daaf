/*
 * Turns an "LbsType" reply into LbsItem categories, one per element of the array held as JSON text
 * in msg; for any flag other than 1 the list stays empty.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.view.ecommerce.LbsItem;
import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LBS categories ("LbsType").
 */
public class LbsResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		if (reader.getInt("flag") == 1)
		{
			JSONArray array = new JSONArray(reader.getString("msg"));
			// Elements are added in reply order, so list positions match the server's order.
			for (int i = 0; i < array.length(); ++i)
			{
				items.add(new LbsItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<LbsItem> getItems()
	{
		return items;
	}
}
