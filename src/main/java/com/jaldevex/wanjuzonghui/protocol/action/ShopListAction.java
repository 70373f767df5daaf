/*
 * Paged shop-list query with type and keyword filters. page holds the next page to request and
 * advances only when a reply's list is non-empty.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItemsResult;

public class ShopListAction extends SoapAction<ShopItemsResult>
{
	private int page = 1;

	public ShopListAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected ShopItemsResult parseJson(String jSonStr) throws Exception
	{
		ShopItemsResult sr = new ShopItemsResult();
		sr.parseData(jSonStr);
		// If page is 2 and a reply brings shops, page becomes 3. An empty or null list leaves it
		// at 2.
		if (sr.list != null && sr.list.size() > 0)
		{
			page++;
		}
		return sr;
	}

	public void moveToNextPage()
	{
		addJsonParam("page", page);
	}

	public void moveToFristPage()
	{
		page = 1;
		addJsonParam("page", page);
	}

	public void setType(int type)
	{
		addJsonParam("type", type);
	}
	/**
	 * Writes the same "type" key as setType.
	 */
	public void setTypeId(int id)
	{
		addJsonParam("type", id);

	}
	public void setKeyword(String keyword)
	{
		addJsonParam("keyword", keyword);
	}
}
