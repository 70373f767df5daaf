package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ShopDetailResult;

/**
 * Shop detail request; the reply text is not passed to the result.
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
		// parse is called with null rather than the reply string.
		item.parse(null);

		return item;
	}
}
