/*
 * Order-creation request whose reply is decoded by a fresh AddOrderResult. Errors from parseData
 * are not caught here, so they leave parseJson as declared exceptions.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.AddOrderResult;

public class AddOrderAction extends SoapAction<AddOrderResult>
{

    public AddOrderAction(ACTION_TYPE type, String methodName)
    {
        super(type, methodName);
    }

    @Override
    protected AddOrderResult parseJson(String jSonStr) throws Exception
    {
        AddOrderResult result = new AddOrderResult();
        result.parseData(jSonStr);
        return result;
    }

}
