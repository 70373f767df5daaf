/*
 * Business-details request: the constructor passes type and method name through, and parseJson
 * builds a BusinessDetailsResult and lets it read the whole reply string.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BusinessDetailsResult;

public class BusinessDetailsAction extends SoapAction<BusinessDetailsResult> {

    public BusinessDetailsAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected BusinessDetailsResult parseJson(String jSonStr) throws Exception {

        BusinessDetailsResult result = new BusinessDetailsResult();
        result.parseData(jSonStr);
        return result;

    }

}
