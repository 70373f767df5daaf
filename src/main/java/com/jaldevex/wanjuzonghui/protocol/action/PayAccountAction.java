/*
 * Pay-account request: the constructor forwards type and method name, and each reply is decoded by
 * a new PayAccountResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.PayAccountResult;

public class PayAccountAction extends SoapAction<PayAccountResult> {

    public PayAccountAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected PayAccountResult parseJson(String jSonStr) throws Exception {
        PayAccountResult result = new PayAccountResult();
        result.parseData(jSonStr);
        return result;
    }

}
