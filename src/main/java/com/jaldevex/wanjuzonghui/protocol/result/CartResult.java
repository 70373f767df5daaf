package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's cart ("ShopCarList"); msg holds the array of cart rows when the flag is 1.
 */
public class CartResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<CartItem> items = new ArrayList<CartItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		// This must run first, because isSuccess and getMsg read what the base parsed.
		super.parseData(data);
		if (isSuccess())
		{
			// msg holds the array as a string. A success flag with a msg that is not an array
			// makes parseData throw.
			JSONArray array = new JSONArray(getMsg());
			for (int i = 0; i < array.length(); ++i)
			{
				items.add(new CartItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<CartItem> getItems()
	{
		return items;
	}

	/** One cart row: its id (carid), the goods' title, price and picture, and the number. */
	public static class CartItem extends SoapItem
	{
		private static final long serialVersionUID = 1L;

		public int carId;
		public String title;
		public String price;
		public String pic;
		public int number;

		public CartItem(JSONObject node)
		{
			super(node);
		}

		@Override
		public void parse(JSONObject node)
		{
			// The row id is keyed "carid", all in lower case.
			carId = node.optInt("carid");
			title = node.optString("title");
			price = node.optString("price");
			pic = node.optString("pic");
			// optInt gives 0 when the number is missing.
			number = node.optInt("number");
		}
	}
}
