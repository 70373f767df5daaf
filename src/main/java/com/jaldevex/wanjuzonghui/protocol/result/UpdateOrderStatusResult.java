/*
 * Reads an order status update reply: "flag" is required and "msg" optional, and success means
 * flag equals 1.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import org.json.JSONObject;

public class UpdateOrderStatusResult extends SoapResult
{
	private static final long serialVersionUID = -3083782037744828012L;
	
	private int flag;
	private String msg;
	
	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		flag = reader.getInt("flag");
		setMsg(reader.optString("msg"));
	}

	/**
	 * Before parseData runs flag is 0, so this returns false; a flag of 2 also gives false.
	 */
	public boolean isSuccess(){
		return 1==flag;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}
}
