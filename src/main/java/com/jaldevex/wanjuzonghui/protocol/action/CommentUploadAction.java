/*
 * Comment upload request whose result is just the reply's "flag" value as an Integer.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;

import org.json.JSONObject;

public class CommentUploadAction extends SoapAction<Integer>
{

	public CommentUploadAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected Integer parseJson(String jSonStr) throws Exception
	{
		JSONObject json = new JSONObject(jSonStr);
		int errorCode = 0;
		// A missing or JSON-null flag yields 0, so {} gives 0 and {"flag":1} gives 1. A flag that
		// is not numeric makes getInt throw.
		if (!json.isNull("flag"))
		{
			errorCode = json.getInt("flag");
		}
		return errorCode;
	}

}
