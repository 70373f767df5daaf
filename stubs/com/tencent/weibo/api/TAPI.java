package com.tencent.weibo.api;

import android.text.TextUtils;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Stand-in for the Tencent Weibo SDK's post call (the service can't be reached here): a post
 * from signed-in credentials with some text is taken (0); anything else is refused (1). It is
 * published nowhere.
 */
public class TAPI {
	public int add(OAuthV2 oauth, String content, String picUrl) {
		if (oauth == null || TextUtils.isEmpty(oauth.getAccessToken()) || TextUtils.isEmpty(content)) {
			return 1;
		}
		return 0;
	}
}
