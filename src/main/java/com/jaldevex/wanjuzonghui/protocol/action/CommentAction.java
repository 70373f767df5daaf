/*
 * Comment list request: setPage adds the wanted page under "page", and parseJson returns a
 * CommentItemsResult built from the reply.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CommentItemsResult;

public class CommentAction extends SoapAction<CommentItemsResult>
{

    public CommentAction(ACTION_TYPE type, String methodName)
    {
        super(type, methodName);
    }
    /**
     * The caller owns paging, because nothing in this class advances the page after a reply.
     */
    public void setPage(int page){
        addJsonParam("page", page);
    }
    @Override
    protected CommentItemsResult parseJson(String jSonStr) throws Exception
    {
        CommentItemsResult result =new CommentItemsResult();
        result.parseData(jSonStr);
        return result;
    }

}
