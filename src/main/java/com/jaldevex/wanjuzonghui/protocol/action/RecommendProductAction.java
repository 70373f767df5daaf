package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;

import org.json.JSONObject;

/**
 * Submits a product recommendation and returns the reply's "msg" field as text.
 */
public class RecommendProductAction extends SoapAction<String> {

    public RecommendProductAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected String parseJson(String jSonStr) throws Exception {
        JSONObject jb = new JSONObject(jSonStr);
        // A missing "msg" throws JSONException.
        String msg = jb.get("msg").toString();
        return msg;
    }

}
