/*
 * Location request whose reply is decoded by a new LbsResult; the constructor only forwards type
 * and method name.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LbsResult;

public class LbsAction extends SoapAction<LbsResult>
{

	public LbsAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected LbsResult parseJson(String jSonStr) throws Exception
	{
		LbsResult result = new LbsResult();
		result.parseData(jSonStr);
		return result;
	}

}
