package com.jaldevex.wanjuzonghui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.net.WeiboActivity;

/**
 * The bound Sina Weibo account, kept in SharedPreferences: authorise and share through the Sina
 * screens (which report back by themselves), and log out.
 */
public class SinaWeiboUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
	}

	/** The bound account's name, or null when none is bound. */
	public static String getAuthorizeUserName(Context context) {
		return prefs(context).getString("name", null);
	}

	public static void callAuthorizeUI(Activity activity) {
		// The application context keeps the listener from holding the activity, which may be gone
		// when the answer arrives.
		final Context app = activity.getApplicationContext();
		WeiboActivity.authorize(activity, new WeiboActivity.WeiboListener() {
			public void onComplete(Bundle values) {
				// A null value passed to putString removes its key. So a missing access_token
				// leaves no token, and the next share asks to authorise again.
				prefs(app).edit().putString("name", values.getString("userName"))
						.putString("token", values.getString("access_token"))
						.putString("uid", values.getString("uid")).commit();
				Toast.makeText(app, "新浪微博授权成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Opens the share screen for the bound account, or the authorise screen when none is bound. */
	public static void sendSinaWeibo(Activity activity, String text, String imageUrl) {
		// Being bound is judged by the token, not by the name.
		String token = prefs(activity).getString("token", null);
		if (token == null) {
			callAuthorizeUI(activity);
			return;
		}
		final Context app = activity.getApplicationContext();
		WeiboActivity.share(activity, token, text, new WeiboActivity.WeiboListener() {
			public void onComplete(Bundle values) {
				Toast.makeText(app, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void logOut(Context context) {
		prefs(context).edit().clear().commit();
	}
}
