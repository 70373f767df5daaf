/*
 * Cart-to-order request: the constructor forwards type and method name, and parseJson hands the
 * reply text to a new ShopCart2OrderResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ShopCart2OrderResult;

public class ShopCart2OrderAction extends SoapAction<ShopCart2OrderResult> {

    public ShopCart2OrderAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected ShopCart2OrderResult parseJson(String jSonStr) throws Exception {
        ShopCart2OrderResult result = new ShopCart2OrderResult();
        result.parseData(jSonStr);
        return result;
    }

}
