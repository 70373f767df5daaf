package com.jaldevex.wanjuzonghui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.WiseSiteApplication;

import java.io.File;

/**
 * Small helpers the screens share.
 */
public class Util
{
	public static boolean isEmpty(String s)
	{
		// null counts as empty, the same as "".
		return s == null || s.length() == 0;
	}

	/**
	 * The folder path under the app's external files folder (its cache folder when there is no
	 * external storage), created if needed.
	 */
	public static File getExternDir(String path)
	{
		Context context = WiseSiteApplication.getContext();
		// getExternalFilesDir returns null when external storage is unavailable.
		File root = context.getExternalFilesDir(null);
		if (root == null)
		{
			root = context.getCacheDir();
		}
		File dir = new File(root, path);
		// The mkdirs result is not checked, so the path is returned even if it could not be
		// created.
		dir.mkdirs();
		return dir;
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service or no active network, this returns false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sizes an icon to a quarter of the screen width less 18 px, at 4:3 (the size the headline
	 * list rows are measured from).
	 */
	public static void measureSize(Context context, View view)
	{
		if (view == null)
		{
			return;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// For example, a 720 px wide screen gives (720 - 18) / 4 = 175 px wide and 175 * 60 / 80 =
		// 131 px high. Multiplying before dividing keeps the precision.
		int width = (wm.getDefaultDisplay().getWidth() - 18) / 4;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null)
		{
			// Existing layout params are reused so their type still matches the parent. New ones
			// are made only when the view has none.
			lp = new ViewGroup.LayoutParams(width, width * 60 / 80);
		}
		lp.width = width;
		lp.height = width * 60 / 80;
		view.setLayoutParams(lp);
	}

	public static void toast(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
