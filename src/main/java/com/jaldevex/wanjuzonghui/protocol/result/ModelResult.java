package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The tabs of "gettype" (the reply HomeResult reads): every section of msg as a TabItem, found by
 * its location (序号).
 */
public class ModelResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private HashMap<Integer, TabItem> tabs = new HashMap<Integer, TabItem>();

	@Override
	public void parseData(String data) throws Exception
	{
		// There is no flag check here. msg must be a string holding an object of sections.
		JSONObject msg = new JSONObject(new JSONObject(data).getString("msg"));
		Iterator<String> keys = msg.keys();
		while (keys.hasNext())
		{
			TabItem tab = new TabItem(msg.getJSONObject(keys.next()));
			// Two sections with the same location overwrite each other, and the later one in key
			// iteration wins.
			tabs.put(tab.location, tab);
		}
	}

	/** The tab at this location, or null. */
	public TabItem getTabItem(int location)
	{
		return tabs.get(location);
	}
}
