package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * Stand-in for the Tencent Weibo SDK's OAuth 2 credentials (the sign-in service can't be reached
 * here). The authorise screen fills it in; msg is the token reply as "key=value" pairs joined by
 * "&", whose second-to-last pair is the account name.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String clientId;
	private String accessToken;
	private String openid;
	private String openkey;
	private String msg;

	public OAuthV2(String clientId) {
		this.clientId = clientId;
	}

	public void setToken(String accessToken, String openid, String openkey, String msg) {
		this.accessToken = accessToken;
		this.openid = openid;
		this.openkey = openkey;
		this.msg = msg;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public String getMsg() {
		return msg;
	}
}
