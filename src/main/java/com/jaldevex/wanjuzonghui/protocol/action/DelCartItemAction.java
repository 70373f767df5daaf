/*
 * Cart-item delete request. It carries the same three identity parameters as the cart listing
 * ("accountID", "userID", "keyCode"). The reply is decoded into a DelCartResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.DelCartResult;

public class DelCartItemAction extends SoapAction<DelCartResult>
{

	public DelCartItemAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected DelCartResult parseJson(String jSonStr) throws Exception
	{
		DelCartResult lr = new DelCartResult();
		lr.parseData(jSonStr);
		return lr;
	}

	public void setAccountID(String accountID)
	{
		addJsonParam("accountID", accountID);
	}

	public void setUserID(String userID)
	{
		addJsonParam("userID", userID);
	}

	public void setKeyCode(String keyCode)
	{
		addJsonParam("keyCode", keyCode);
	}

}
