package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's message: its body (a WXTextObject here) and description. */
public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
