/*
 * Topic request whose reply becomes a TopicInResult. CACHE_KEY is only a public key name, since
 * parseJson does not cache.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.TopicInResult;

public class TopicAction extends SoapAction<TopicInResult>
{
	public static final String CACHE_KEY = "TopicResult";

	public TopicAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected TopicInResult parseJson(String str) throws Exception
	{
		TopicInResult result = new TopicInResult();
		result.parseData(str);
		return result;
	}

}
