/*
 * Ad banner request fixed to ACTION_COMMON and the "adinfo" method, so callers choose neither.
 * Each reply is parsed by its own new AdvResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.AdvResult;

public class BannerAction extends SoapAction<AdvResult>
{
	public static enum ADV_TYPE
	{
		SUB, MAIN, START, NONE,
	}
	public BannerAction()
	{
		super(ACTION_TYPE.ACTION_COMMON, "adinfo");
	}

    @Override
    protected AdvResult parseJson(String jSonStr) throws Exception
	{
		AdvResult result = new AdvResult();
		result.parseData(jSonStr);
		return result;
	}

}
