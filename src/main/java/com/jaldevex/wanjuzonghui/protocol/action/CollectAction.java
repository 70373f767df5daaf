/*
 * Collect request whose reply is decoded by a new CommentUpload through parseData. The constructor
 * only forwards the action type and method name.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CommentUpload;

public class CollectAction extends SoapAction<CommentUpload>
{

	public CollectAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected CommentUpload parseJson(String jSonStr) throws Exception
	{
		CommentUpload cu = new CommentUpload();
		cu.parseData(jSonStr);
		return cu;
	}

}
