package com.jaldevex.wanjuzonghui.protocol.result;

import org.json.JSONObject;

/**
 * Reply of "AddOrder": flag, msg and the new order's id ("orderid").
 */
public class AddOrderResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;

	private int orderId;

	@Override
	public void parseData(String data) throws Exception
	{
		super.parseData(data);
		// Reads the reply a second time for orderid; a missing or non-numeric id gives 0.
		orderId = new JSONObject(data).optInt("orderid");
	}

	public int getOrderId()
	{
		return orderId;
	}
}
