/*
 * Recommend-product request whose result is the reply's "msg" value as text.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;

import org.json.JSONObject;

public class RecommendProductAction extends SoapAction<String> {

    public RecommendProductAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected String parseJson(String jSonStr) throws Exception {
        // A missing "msg" makes get throw. A number or object is returned in its string form.
        return new JSONObject(jSonStr).get("msg").toString();
    }

}
