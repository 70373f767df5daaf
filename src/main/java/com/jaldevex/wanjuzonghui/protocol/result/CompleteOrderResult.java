/*
 * Turns an "OrderLists" reply into OrderDetail objects: UpdateOrderStatusResult reads flag and msg
 * first, then msg, a JSON text, is parsed as the order array.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.buy.OrderDetail;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A user's orders ("OrderLists"); msg holds the array of orders when the flag is 1.
 */
public class CompleteOrderResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();

	@Override
	public void parseData(String data) throws Exception
	{
		super.parseData(data);
		// On failure the orders stay empty; getOrders returns the live list.
		if (isSuccess())
		{
			JSONArray array = new JSONArray(getMsg());
			for (int i = 0; i < array.length(); ++i)
			{
				orders.add(new OrderDetail(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<OrderDetail> getOrders()
	{
		return orders;
	}
}
