/*
 * Turns a "PcdLink" reply into region nodes and their names, parsing msg as an array when the flag
 * is 1; RegionNode keeps an id and a name as strings, the name read directly by the outer class.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provinces, cities or districts ("PcdLink"). Both lists start with an empty slot that the
 * spinners show as their prompt, so a position indexes both lists alike.
 */
public class RegionResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private ArrayList<RegionNode> regions = new ArrayList<RegionNode>();

	private ArrayList<String> regionNames = new ArrayList<String>();

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// The blank slot comes from an empty object, so its id and name are empty strings. It is
		// added before the flag check, so even a refused reply yields one entry per list. With two
		// regions in msg each list has three entries, and position 2 names the second region.
		regions.add(new RegionNode(new JSONObject()));
		regionNames.add("");
		if (reader.getInt("flag") == 1)
		{
			JSONArray array = new JSONArray(reader.getString("msg"));
			for (int i = 0; i < array.length(); ++i)
			{
				RegionNode node = new RegionNode(array.getJSONObject(i));
				regions.add(node);
				regionNames.add(node.name);
			}
		}
	}

	public ArrayList<RegionNode> getRegions()
	{
		return regions;
	}

	public ArrayList<String> getRegionNames()
	{
		return regionNames;
	}

	public static class RegionNode extends SoapItem
	{
		private static final long serialVersionUID = 1L;

		private String id;

		private String name;

		public RegionNode(JSONObject node)
		{
			super(node);
		}

		@Override
		public void parse(JSONObject node)
		{
			id = node.optString("id");
			name = node.optString("name");
		}

		public String getId()
		{
			return id;
		}
	}
}
