/*
 * Order-status update request: the constructor forwards type and method name, and parseJson hands
 * the reply string to a new UpdateOrderStatusResult for decoding.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.UpdateOrderStatusResult;

public class UpdateOrderStatusAction extends SoapAction<UpdateOrderStatusResult> {

    public UpdateOrderStatusAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected UpdateOrderStatusResult parseJson(String jSonStr) throws Exception {
        UpdateOrderStatusResult result = new UpdateOrderStatusResult();
        result.parseData(jSonStr);
        return result;
    }

}
