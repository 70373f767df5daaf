/*
 * Login request that sends the credentials under the server's keys "username" and "userpass". The
 * reply is decoded into a LoginResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;

public class LoginAction extends SoapAction<LoginResult> {

    public LoginAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected LoginResult parseJson(String jSonStr) throws Exception {
        LoginResult lr = new LoginResult();
        lr.parseData(jSonStr);
        return lr;
    }

    public void setUserName(String userName) {
        addJsonParam("username", userName);
    }

    public void setPassword(String password) {
        addJsonParam("userpass", password);
    }

}
