/*
 * Builds two requests for the shared ProtocolManager. uploadComment sends CommentUploadData with a
 * type, toasts the flag it gets back, then passes the reply to an optional listener. uploadCount
 * sends a visit count with a local timestamp and attaches no listener. The single instance is
 * created on first use.
 */
package com.jaldevex.wanjuzonghui.utils;

import android.content.Context;

import com.jaldevex.wanjuzonghui.protocol.action.CommentUploadAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sends comments ("addcomment", the outcome told to the user) and the index bar's visit counts
 * ("flowcount", as the catalog screens send them).
 */
public class CommentUtils {

	private static CommentUtils sInstance;

	public static synchronized CommentUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CommentUtils();
		}
		return sInstance;
	}

	public static class CommentUploadData {
		final int subjectId;
		final int userId;
		final String userName;
		final String content;

		public CommentUploadData(int subjectId, int userId, String userName, String content) {
			this.subjectId = subjectId;
			this.userId = userId;
			this.userName = userName;
			this.content = content;
		}
	}

	/**
	 * type: 1 supply item, 3 info, 4 feedback. listener, when not null, hears the reply's flag
	 * after the user is told.
	 */
	public void uploadComment(CommentUploadData data, int type, final SoapAction.ActionListener<Integer> listener,
			Context context) {
		// The application context keeps the callback from holding the calling screen.
		final Context app = context.getApplicationContext();
		CommentUploadAction action = new CommentUploadAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcomment");
		action.addJsonParam("SubjectId", data.subjectId);
		action.addJsonParam("type", type);
		action.addJsonParam("UserId", data.userId);
		action.addJsonParam("UserName", data.userName);
		action.addJsonParam("Content", data.content);
		action.setActionListener(new SoapAction.ActionListener<Integer>() {
			public void onSucceed(Integer flag) {
				// Only flag 1 counts as success; a null flag falls to the failure text without
				// being unboxed.
				Util.toast(app, flag != null && flag == 1 ? "提交成功" : "提交失败");
				if (listener != null) {
					listener.onSucceed(flag);
				}
			}

			public void onError(int resultCode) {
				Util.toast(app, "提交失败，请检查网络");
				if (listener != null) {
					// Errors are toasted first and then passed on with the same code.
					listener.onError(resultCode);
				}
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	public void uploadCount(int tabId, int titleId, String titleName) {
		// This action only reads the flag, and no listener is attached, so nothing here sees the
		// reply.
		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {
			@Override
			protected Integer parseJson(String json) throws Exception {
				return new JSONObject(json).getInt("flag");
			}
		};
		// ParentId goes as a string while TitleId goes as a number.
		action.addJsonParam("ParentId", String.valueOf(tabId));
		action.addJsonParam("TitleId", titleId);
		action.addJsonParam("TitleName", titleName);
		action.addJsonParam("PhoneType", 1);
		action.addJsonParam("IpAddress", "");
		action.addJsonParam("areaname", "");
		// A new SimpleDateFormat per call means no instance is shared across threads; the pattern
		// gives local time on a 24-hour clock, 19 characters long.
		action.addJsonParam("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
