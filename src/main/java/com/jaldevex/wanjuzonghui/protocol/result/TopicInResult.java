/*
 * Turns a "GetSpecialTopic" reply into TopicItem pages: for flag 1, msg, a JSON text, is parsed as
 * an array and each element appended in order; otherwise the list stays empty.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages of one topic ("GetSpecialTopic"); the list is never null and may be added to.
 */
public class TopicInResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// getInt throws when flag is missing, so parseData fails instead.
		if (reader.getInt("flag") == 1)
		{
			JSONArray array = new JSONArray(reader.getString("msg"));
			for (int i = 0; i < array.length(); ++i)
			{
				topics.add(new TopicItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<TopicItem> getTopics()
	{
		return topics;
	}
}
