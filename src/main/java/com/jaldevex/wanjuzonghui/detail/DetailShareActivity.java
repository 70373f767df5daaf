/*
 * Receives a title, content, link and image through intent extras and strips HTML tags from the
 * content. It then offers buttons that send the text to a WeChat chat or timeline, SMS, email,
 * Sina Weibo or QQ Weibo. WeChat, SMS and email hand off to the SDK or an external app and then
 * finish at once. Both Weibo targets first look for a stored authorized user name and otherwise
 * open an authorization UI. A QQ authorization returns through onActivityResult with request code
 * 1000, after which sendQQWeibo shows an editable dialog whose send button posts from a background
 * thread. A Handler created with the activity shows result toasts, dismisses that dialog and runs
 * Sina Weibo resends asked for through reSendSianWeibo.
 */
package com.jaldevex.wanjuzonghui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.utils.QQWeiboUtil;
import com.jaldevex.wanjuzonghui.utils.SinaWeiboUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailShareActivity extends Activity implements View.OnClickListener {

	private static final int SENDSINAWEIBO = 10001;
	private String mContent;
	private String mTilte;
	private String mLink;
	private String mImage;
	private String mHeader;

	private AlertDialog mDialog;
	private View mView;

	/**
	 * Set by the Sina Weibo button so that onResume closes this activity once the user comes back
	 * from authorizing or sending.
	 */
	private boolean isFinish = false;

	/**
	 * Matches a '<' up to the next '>', so each HTML tag is one match.
	 */
	private static final String regxpForHtml = "<([^>]*)>";

	private IWXAPI api;

	private static final int MESSAGE = 10000;

	/**
	 * Bound to the thread that constructs the activity, so toasts and dialog dismissal run there
	 * even when messages come from the send thread; for MESSAGE, arg1 carries a string resource
	 * id.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				int strResource = msg.arg1;
				Toast.makeText(DetailShareActivity.this, strResource,
						Toast.LENGTH_LONG).show();
				break;

			case SENDSINAWEIBO:
				sendSinaWeibo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each tag match is replaced with nothing and the remaining text is kept, e.g. "<p>Hi
	 * <b>x</b></p>" becomes "Hi x".
	 */
	private String filterHtml(String input) {
		Pattern p = Pattern.compile(regxpForHtml);
		Matcher m = p.matcher(input);
		StringBuffer buf = new StringBuffer();
		boolean found = m.find();
		while (found) {
			m.appendReplacement(buf, "");
			found = m.find();
		}
		m.appendTail(buf);
		return buf.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_share_activity);

		findViewById(R.id.share_to_wechat_friend).setOnClickListener(this);
		findViewById(R.id.share_to_wechat_pengyouquan).setOnClickListener(this);
		findViewById(R.id.share_to_phone_user).setOnClickListener(this);
		findViewById(R.id.share_to_email_contact).setOnClickListener(this);
		findViewById(R.id.share_to_sina_weibo).setOnClickListener(this);
		findViewById(R.id.share_to_qq_weibo).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		Intent i = getIntent();
		mTilte = i.getStringExtra("intent.title.s");
		mContent = i.getStringExtra("intent.content.s");
		if (mContent != null) {
			mContent = filterHtml(mContent);
			// Removes the literal text "null" wherever it appears in the content.
			mContent = mContent.replace("null", "");
		}
		mLink = i.getStringExtra("intent.url.s");
		mImage = i.getStringExtra("intent.image.s");

		// Formatted with the app name and prefixed to the email, Sina Weibo and QQ Weibo texts.
		mHeader = getString(R.string.share_header, getString(R.string.app_name));
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Created empty here; the QQ Weibo flow later gives it the inflated content view.
		mDialog = new AlertDialog.Builder(this).create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinish) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.share_to_wechat_friend:
			shareToWechat(false);
			finish();
			break;

		case R.id.share_to_wechat_pengyouquan:
			shareToWechat(true);
			finish();
			break;

		case R.id.share_to_phone_user:
			i.setAction(Intent.ACTION_VIEW);
			i.setType("vnd.android-dir/mms-sms");
			i.putExtra("sms_body", mTilte + "--" + mContent);
			startActivity(i);
			finish();
			break;

		case R.id.share_to_email_contact:
			i.setAction(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(Intent.EXTRA_SUBJECT, mTilte);
			i.putExtra(Intent.EXTRA_TEXT, mHeader + mContent);
			startActivity(Intent.createChooser(i, "请选择邮件发送程序"));
			finish();
			break;

		case R.id.share_to_sina_weibo:
			// A null user name means no stored authorization, so the authorization UI is shown
			// instead of sending.
			if (SinaWeiboUtil.getAuthorizeUserName(this) == null) {
				SinaWeiboUtil.callAuthorizeUI(this);
			} else {
				SinaWeiboUtil.sendSinaWeibo(this, mHeader + mTilte+ "--" + mContent, mImage);
			}
			// Set in both branches, so the activity closes on its next resume whether it
			// authorized or sent.
			isFinish = true;
			break;

		case R.id.share_to_qq_weibo:
			// The toast is posted before the authorization UI opens, so it shows over the next
			// screen.
			if (QQWeiboUtil.getAuthorizeUserName(DetailShareActivity.this) == null) {
				Message msg = new Message();
				msg.what = MESSAGE;
				msg.arg1 = R.string.show_logo_qq_weibo;
				mHandler.sendMessage(msg);
				QQWeiboUtil.callAuthorizeUI(DetailShareActivity.this);
			} else {
				sendQQWeibo();
			}
			break;

		case R.id.cancel:
			finish();
			break;

		// close_btn and send_btn belong to the dialog view inflated in sendQQWeibo, which routes
		// their clicks here.
		case R.id.close_btn:
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;

		case R.id.send_btn:
			if (mDialog != null) {
				mDialog.show();
			}
			if (mView != null) {
				// Sends the text as edited in the dialog, not mContent, with the header added in
				// front.
				final String content = ((EditText) mView.findViewById(R.id.content))
						.getText().toString();

				// Final so the background thread can reuse this same Message for the success
				// toast.
				final Message msg = new Message();
				if (TextUtils.isEmpty(content)) {
					msg.what = MESSAGE;
					msg.arg1 = R.string.content_is_null;
					mHandler.sendMessage(msg);
					return;
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Only a state of 0 counts as success; any other value leaves the dialog
						// open and shows no toast.
						int state = QQWeiboUtil.sendQQWeibo(
								DetailShareActivity.this, mHeader + content, mImage);
						if (state == 0) {
							msg.what = MESSAGE;
							msg.arg1 = R.string.share_success;
							mHandler.sendMessage(msg);
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}

							finish();
						}

					}
				}).start();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		if (requestCode == 1000 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			OAuthV2 oAuth = (OAuthV2) i.getExtras().getSerializable("oauth");
			oAuth.getMsg();
			// The auth response message is split on '&', and the value of its second-to-last pair
			// is taken as the nickname, e.g. "a=1&nick=bob&c=2" gives "bob".
			String[] msgs = oAuth.getMsg().split("&");
			String nickName = msgs[msgs.length - 2].split("=")[1];

			if (QQWeiboUtil.authorize(this, nickName,
					oAuth.getAccessToken(), oAuth.getOpenid(),
					oAuth.getClientId(), oAuth.getOpenkey())) {
				Toast.makeText(this,
						getString(R.string.qqbloglogin_success_toast),
						Toast.LENGTH_LONG).show();
				sendQQWeibo();
			}
		}
	}

	/**
	 * runOnUiThread lets callers reach this from any thread; the content view is inflated and
	 * wired only once, then refilled with title and content on each call.
	 */
	private void sendQQWeibo() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mDialog == null) {
					mDialog = new AlertDialog.Builder(DetailShareActivity.this)
							.create();
				}

				if (mView == null) {
					mView = LayoutInflater.from(DetailShareActivity.this)
							.inflate(R.layout.qq_weibo_content, null);
					mView.findViewById(R.id.close_btn).setOnClickListener(
							DetailShareActivity.this);
					mView.findViewById(R.id.send_btn).setOnClickListener(
							DetailShareActivity.this);
				}

				((TextView) mView.findViewById(R.id.title)).setText(mTilte);

				((TextView) mView.findViewById(R.id.content)).setText(mContent);

				// Zero spacing so the inflated layout fills the dialog.
				mDialog.setView(mView, 0, 0, 0, 0);
				mDialog.show();
			}
		});
	}

	private void sendSinaWeibo() {
		SinaWeiboUtil.sendSinaWeibo(this, mHeader + mTilte + "--" + mContent, mImage);
	}

	/**
	 * Public entry point that posts SENDSINAWEIBO so that the send runs through the Handler.
	 */
	public void reSendSianWeibo() {
		mHandler.sendEmptyMessage(SENDSINAWEIBO);
	}

	/**
	 * Builds a text-only request from mContent; isQuan true targets the timeline and false a
	 * single chat.
	 */
	private void shareToWechat(boolean isQuan) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = mContent;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mContent;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (isQuan) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		api.sendReq(req);
	}
}
