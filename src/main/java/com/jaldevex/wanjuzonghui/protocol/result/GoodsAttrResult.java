/*
 * Reads the shipping fee from a goods attribute reply; fee stays null on failure and is an empty
 * string when msg lacks the key.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import org.json.JSONObject;

/**
 * Goods attributes; msg holds {"fee": shipping fee}.
 */
public class GoodsAttrResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;

	private String fee;

	@Override
	public void parseData(String data) throws Exception
	{
		super.parseData(data);
		if (isSuccess())
		{
			fee = new JSONObject(getMsg()).optString("fee");
		}
	}

	public String getFee()
	{
		return fee;
	}
}
