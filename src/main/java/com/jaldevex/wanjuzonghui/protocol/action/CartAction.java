/*
 * Cart listing request. It sends the caller's account, user and key code as JSON parameters
 * "accountID", "userID" and "keyCode". The reply is decoded into a CartResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CartResult;

public class CartAction extends SoapAction<CartResult> {

	public CartAction(ACTION_TYPE type, String methodName) {
		super(type, methodName);
	}

	@Override
	protected CartResult parseJson(String jSonStr) throws Exception {
		CartResult lr = new CartResult();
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
