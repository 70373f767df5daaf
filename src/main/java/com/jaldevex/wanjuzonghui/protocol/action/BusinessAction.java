/*
 * Paged business-item query: setters add request parameters by key, and page holds the number to
 * send next. moveToNextPage only sends the current value, and parseJson advances it after each
 * reply is parsed.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BussinesItemsResult;

public class BusinessAction extends SoapAction<BussinesItemsResult>
{

	private int page = 1;
    private int type;

	public BusinessAction(ACTION_TYPE type, String methodName)
	{
		super(type, methodName);
	}
    public void  setType(int type){
        this.type=type;
        addJsonParam("type", type);
    }
	public void setKeyword(String keyword)
	{
		addJsonParam("keyword", keyword);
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

	public void setShopId(int shopId)
	{
		addJsonParam("ShopId", shopId);
	}

    public void setMemberID(int memberID) {
        addJsonParam("MemberID", memberID);
    }

    public void setStype(int stype) {
        addJsonParam("stype", stype);
    }

    @Override
    protected BussinesItemsResult parseJson(String jSonStr) throws Exception
	{
		BussinesItemsResult br = new BussinesItemsResult();
		br.parseData(jSonStr);
		// The increment runs after parseData, so a reply that throws leaves page unchanged. It
		// also runs on an empty list, unlike the shop and info lists, so page 3 with no items
		// still becomes 4.
		page++;
		return br;
	}
}
