package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ShopDetailResult;

import org.json.JSONObject;

/**
 * Shop detail request; the result is read from the reply's "msg" object (a reply with flag 0 has
 * none, so the listener's onError is called).
 */
public class ShopDetailAction extends SoapAction<ShopDetailResult>
{
	public ShopDetailAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected ShopDetailResult parseJson(String jSonStr) throws Exception
	{
		ShopDetailResult item = new ShopDetailResult();
		item.parse(new JSONObject(jSonStr).getJSONObject("msg"));

		return item;
	}
}
