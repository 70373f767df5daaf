/*
 * Home-page request whose reply becomes a HomeResult. CACHE_KEY is a public key name, but
 * parseJson here returns the result without writing any cache.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;

public class HomeAction extends SoapAction<HomeResult> {
    public static final String CACHE_KEY = "HomeAction";

    public HomeAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected HomeResult parseJson(String str) throws Exception {
        HomeResult result = new HomeResult();
        result.parseData(str);
        return result;
    }

}
