/*
 * Region request carrying the caller's "accountID", "userID" and "keyCode" as JSON parameters. The
 * reply is decoded into a RegionResult. Each setter adds one parameter under its key.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.RegionResult;

public class RegionAction extends SoapAction<RegionResult> {

    public RegionAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected RegionResult parseJson(String jSonStr) throws Exception {
        RegionResult lr = new RegionResult();
        lr.parseData(jSonStr);
        return lr;
    }

    public void setAccountID(String accountID) {
        addJsonParam("accountID", accountID);
    }

    public void setUserID(String userID) {
        addJsonParam("userID", userID);
    }

    public void setKeyCode(String keyCode) {
        addJsonParam("keyCode", keyCode);
    }

}
