package com.jaldevex.wanjuzonghui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/**
 * The bound Tencent Weibo account, kept in SharedPreferences: authorise (the screen answers the
 * caller's onActivityResult with request 1000), post and log out.
 */
public class QQWeiboUtil {

	private static final String CLIENT_ID = "YOUR_QQ_WEIBO_APP_KEY";

	/**
	 * authorize, sendQQWeibo and getAuthorizeUserName must use the same keys in this file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qq_weibo", Context.MODE_PRIVATE);
	}

	/** The bound account's name, or null when none is bound. */
	public static String getAuthorizeUserName(Context context) {
		return prefs(context).getString("name", null);
	}

	public static void callAuthorizeUI(Activity activity) {
		Intent intent = new Intent(activity, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", new OAuthV2(CLIENT_ID));
		// The caller's onActivityResult recognises the authorise screen's answer by request 1000.
		activity.startActivityForResult(intent, 1000);
	}

	public static boolean authorize(Context context, String userName, String accessToken, String openId,
			String clientId, String openKey) {
		// Without a name or a token nothing is stored and false is returned. Otherwise the result
		// is whether the commit succeeded.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(accessToken)) {
			return false;
		}
		return prefs(context).edit().putString("name", userName).putString("token", accessToken)
				.putString("openId", openId).putString("clientId", clientId).putString("openKey", openKey).commit();
	}

	/** Posts as the bound account; 0 when the post is taken. Blocks: call it off the UI thread. */
	public static int sendQQWeibo(Context context, String text, String imageUrl) {
		SharedPreferences p = prefs(context);
		// A stored client id wins over CLIENT_ID. When no account is bound the token fields are
		// null.
		OAuthV2 oauth = new OAuthV2(p.getString("clientId", CLIENT_ID));
		oauth.setToken(p.getString("token", null), p.getString("openId", null), p.getString("openKey", null), null);
		return new TAPI().add(oauth, text, imageUrl);
	}

	public static void logOut(Context context) {
		// Clearing every key makes getAuthorizeUserName return null again.
		prefs(context).edit().clear().commit();
	}
}
