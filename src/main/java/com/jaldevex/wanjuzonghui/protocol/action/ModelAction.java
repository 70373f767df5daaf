/*
 * Model request that parses the reply into a ModelResult and stores it in mCache under CACHE_KEY.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;

public class ModelAction extends SoapAction<ModelResult> {
    public static final String CACHE_KEY = "ModelAction";

    public ModelAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected ModelResult parseJson(String str) throws Exception {
        ModelResult result = new ModelResult();
        result.parseData(str);
        // Runs after parseData, so a reply that throws never reaches the cache.
        mCache.put(CACHE_KEY, result, true);
        return result;
    }

}
