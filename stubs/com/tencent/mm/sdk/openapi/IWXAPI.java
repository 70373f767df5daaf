package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (WXAPIFactory makes it): the calls the share screen
 * makes.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
