/*
 * Sends an "addcollection" request built from UploadData through the shared ProtocolManager and
 * shows a toast for the outcome; the single instance is created on first use under the class lock.
 */
package com.jaldevex.wanjuzonghui.utils;

import android.content.Context;

import com.jaldevex.wanjuzonghui.protocol.action.CollectAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CommentUpload;

/**
 * Adds an item to the user's favourites ("addcollection") and tells the user the outcome.
 */
public class CollectorUtils {

	private static CollectorUtils sInstance;

	public static synchronized CollectorUtils getInstance() {
		if (sInstance == null) {
			sInstance = new CollectorUtils();
		}
		return sInstance;
	}

	/** type: 1 supply, 2 buy request, 3 info, 4 shop; memberId is the item owner's user id (0: none). */
	public static class UploadData {
		final int subjectId;
		final int type;
		final int userId;
		final int memberId;

		public UploadData(int subjectId, int type, int userId, int memberId) {
			this.subjectId = subjectId;
			this.type = type;
			this.userId = userId;
			this.memberId = memberId;
		}
	}

	public void uploadData(UploadData data, Context context) {
		// The application context outlives the calling screen, so the reply callback holds no
		// Activity.
		final Context app = context.getApplicationContext();
		CollectAction action = new CollectAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcollection");
		action.addJsonParam("SubjectId", data.subjectId);
		action.addJsonParam("Type", data.type);
		action.addJsonParam("UserId", data.userId);
		action.addJsonParam("MemberID", data.memberId);
		action.setActionListener(new SoapAction.ActionListener<CommentUpload>() {
			public void onSucceed(CommentUpload result) {
				String msg = result.getMsg();
				// The server's msg wins; only when it is empty does the text follow isSuccess.
				if (Util.isEmpty(msg)) {
					msg = result.isSuccess() ? "收藏成功" : "收藏失败";
				}
				Util.toast(app, msg);
			}

			// Any error code gives a failure text that asks the user to check the network.
			public void onError(int resultCode) {
				Util.toast(app, "收藏失败，请检查网络");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
