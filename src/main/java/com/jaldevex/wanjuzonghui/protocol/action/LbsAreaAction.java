/*
 * Location-area request: the constructor forwards type and method name, and parseJson gives the
 * reply string to a fresh LbsAreaResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LbsAreaResult;

public class LbsAreaAction extends SoapAction<LbsAreaResult> {

    public LbsAreaAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected LbsAreaResult parseJson(String jSonStr) throws Exception {
        LbsAreaResult result = new LbsAreaResult();
        result.parseData(jSonStr);
        return result;
    }

}
