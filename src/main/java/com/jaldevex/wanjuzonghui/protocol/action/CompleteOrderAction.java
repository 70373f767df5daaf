/*
 * Order-completion request: the constructor forwards type and method name, and parseJson hands the
 * reply text to a new CompleteOrderResult for decoding.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CompleteOrderResult;

public class CompleteOrderAction extends SoapAction<CompleteOrderResult> {

    public CompleteOrderAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected CompleteOrderResult parseJson(String jSonStr) throws Exception {
        CompleteOrderResult result = new CompleteOrderResult();
        result.parseData(jSonStr);
        return result;
    }

}
