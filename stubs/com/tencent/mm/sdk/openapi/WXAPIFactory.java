package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's factory (the WeChat service can't be reached here). Its IWXAPI
 * hands a text message to the WeChat app through Android's plain-text share when that app is on
 * the device, and answers false when it is not.
 */
public class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (req == null || req.message == null || !(req.message.mediaObject instanceof WXTextObject)) {
					return false;
				}
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WECHAT)
						.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) req.message.mediaObject).text)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (context.getPackageManager().resolveActivity(send, 0) == null) {
					return false;
				}
				context.startActivity(send);
				return true;
			}
		};
	}
}
