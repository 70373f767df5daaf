/*
 * Cart-add request: the constructor forwards the action type and remote method name to SoapAction,
 * and parseJson hands the raw reply string to a new AddCartResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.AddCartResult;

public class AddCartAction extends SoapAction<AddCartResult>
{

    public AddCartAction(ACTION_TYPE type, String methodName)
    {
        super(type, methodName);
    }

    @Override
    protected AddCartResult parseJson(String jSonStr) throws Exception
    {
        AddCartResult result = new AddCartResult();
        result.parseData(jSonStr);
        return result;
    }

}
