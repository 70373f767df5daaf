package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's text message body. */
public class WXTextObject {
	public String text;
}
