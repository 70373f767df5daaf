/*
 * Paged info-list query filtered by "mtype". page holds the next page to request and advances only
 * when a reply brings items.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItemsResult;

public class InfoListAction extends SoapAction<InfoItemsResult>
{
	private int page = 1;

	public InfoListAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}

	@Override
	protected InfoItemsResult parseJson(String jSonStr) throws Exception
	{
		InfoItemsResult info = new InfoItemsResult();
		info.parseData(jSonStr);
		// If page is 1 and a reply has 10 items, page becomes 2. An empty or null list keeps it at
		// 2, so the next moveToNextPage asks for the same page again.
		if (info.list != null && info.list.size() > 0)
		{
			page++;
		}
		return info;
	}

	public void setTypeId(int id)
	{
		addJsonParam("mtype", id);
	}

	/**
	 * Call this before each request; it sends the current page and does not advance it.
	 */
	public void moveToNextPage()
	{
		addJsonParam("page", page);

	}

	public void moveToFristPage()
	{
		page = 1;
		addJsonParam("page", page);

	}
}
