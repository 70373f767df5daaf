/*
 * Nearby-shops request: the constructor forwards type and method name, and parseJson gives the
 * reply string to a fresh LbsShopsResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LbsShopsResult;

public class LbsShopsAction extends SoapAction<LbsShopsResult> {

    public LbsShopsAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected LbsShopsResult parseJson(String jSonStr) throws Exception {
        LbsShopsResult result = new LbsShopsResult();
        result.parseData(jSonStr);
        return result;
    }

}
