/*
 * Image-list request: the constructor passes type and method name through, and parseJson hands the
 * reply to a new ImageItemsResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ImageItemsResult;

public class ImageItemsAction extends SoapAction<ImageItemsResult>
{
	public ImageItemsAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected ImageItemsResult parseJson(String jSonStr) throws Exception
	{
		ImageItemsResult result = new ImageItemsResult();
		result.parseData(jSonStr);
		return result;
	}

}
