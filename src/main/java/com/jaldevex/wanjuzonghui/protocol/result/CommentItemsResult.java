/*
 * Turns a "getcomments" reply into CommentItem objects: for flag 1, msg, itself a JSON text, is
 * parsed as an array.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments (CommentItem) of "getcomments"; empty unless the flag is 1.
 */
public class CommentItemsResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	public List<SoapItem> list = new ArrayList<SoapItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// getInt throws when flag is missing or not numeric, so parseData fails rather than
		// leaving an empty list.
		if (reader.getInt("flag") == 1)
		{
			JSONArray array = new JSONArray(reader.getString("msg"));
			for (int i = 0; i < array.length(); ++i)
			{
				list.add(new CommentItem(array.getJSONObject(i)));
			}
		}
	}
}
