/*
 * Splits the "gettype" reply into seven home sections: parseData parses msg, a JSON text nested in
 * the reply, then section builds a HomeItem for each key. Any getter may return null.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;
import com.jaldevex.wanjuzonghui.view.ecommerce.HomeItem;

import org.json.JSONObject;

/**
 * The home sections of "gettype": msg holds one object per section, keyed page, topic,
 * supply_demand, lbs, shop, news and more. ModelResult reads the same reply.
 */
public class HomeResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private HomeItem page;
	private HomeItem topic;
	private HomeItem supplyDemand;
	private HomeItem lbs;
	private HomeItem shop;
	private HomeItem news;
	private HomeItem more;

	@Override
	public void parseData(String data) throws Exception
	{
		// flag is not checked here; getString throws when msg is missing, and the nested
		// constructor throws when msg is not an object.
		JSONObject msg = new JSONObject(new JSONObject(data).getString("msg"));
		page = section(msg, "page");
		topic = section(msg, "topic");
		supplyDemand = section(msg, "supply_demand");
		lbs = section(msg, "lbs");
		shop = section(msg, "shop");
		news = section(msg, "news");
		more = section(msg, "more");
	}

	private static HomeItem section(JSONObject msg, String key)
	{
		// optJSONObject gives null for a missing key or a non-object value, so that section is
		// left null rather than failing the parse.
		JSONObject node = msg.optJSONObject(key);
		return node == null ? null : new HomeItem(node);
	}

	public HomeItem getPage()
	{
		return page;
	}

	public HomeItem getTopic()
	{
		return topic;
	}

	public HomeItem getSupplyDemand()
	{
		return supplyDemand;
	}

	public HomeItem getLbs()
	{
		return lbs;
	}

	public HomeItem getShop()
	{
		return shop;
	}

	public HomeItem getNews()
	{
		return news;
	}

	public HomeItem getMore()
	{
		return more;
	}
}
