/*
 * Shows the account links for two microblog services as checkboxes, with the linked user name
 * beside each, and turns checkbox changes into authorize or log-out calls on QQWeiboUtil and
 * SinaWeiboUtil. Every refresh goes through mHandler: refreshQQWeiboData and refreshSinaWeiboData
 * only post a message, and handleMessage then reads the stored name and sets the label and box to
 * match. onResume refreshes both rows, and onActivityResult stores the QQ sign-in returned by the
 * authorize web view.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.utils.QQWeiboUtil;
import com.jaldevex.wanjuzonghui.utils.SinaWeiboUtil;

public class MicroBlogActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private CheckBox mQQWeiboCheckBox;
	private CheckBox mSinaWeiboCheckBox;
	
	private TextView mQQWeiboUserName;
	private TextView mSinaWeiboUserName;
	
	private boolean passIsTime=true;
	
	
	public final static int REFRESHQQWEIBO = 10000;
	public final static int REFRESHSINAWEIBO = 10001;
	
	/**
	 * Created with the activity on the main thread, so queued refreshes run there after the
	 * current callback returns. setChecked fires onCheckedChanged only when the state really
	 * changes. With a stored name, that path finds the name non-null and does not reopen
	 * authorization.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHQQWEIBO:
				String name = QQWeiboUtil.getAuthorizeUserName(MicroBlogActivity.this);
				// A null stored name means no linked account, so the label falls back to the
				// default text and the box is cleared.
				if (name == null) {
					mQQWeiboUserName.setText(R.string.qq_weibo_text);
					mQQWeiboCheckBox.setChecked(false);
				}else {
					mQQWeiboUserName.setText(name);
					mQQWeiboCheckBox.setChecked(true);
				}
				break;
			case REFRESHSINAWEIBO:
				String name2 = SinaWeiboUtil.getAuthorizeUserName(MicroBlogActivity.this);
				if (name2 == null) {
					mSinaWeiboUserName.setText(R.string.sina_weibo_text);
					mSinaWeiboCheckBox.setChecked(false);
				}else {
					mSinaWeiboUserName.setText(name2);
					mSinaWeiboCheckBox.setChecked(true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_microblog);
		((TextView)findViewById(R.id.ec_title)).setText(getString(R.string.weibo_setting));
		findViewById(R.id.ec_back).setOnClickListener(this);
		
		mQQWeiboCheckBox=(CheckBox)findViewById(R.id.qq_weibo_check);
		mSinaWeiboCheckBox=(CheckBox)findViewById(R.id.sina_weibo_check);
		
		mQQWeiboUserName=(TextView)findViewById(R.id.qq_weibo_user_name);
		mSinaWeiboUserName=(TextView)findViewById(R.id.sina_weibo_user_name);
		
		mQQWeiboCheckBox.setOnCheckedChangeListener(this);
		mSinaWeiboCheckBox.setOnCheckedChangeListener(this);
		refreshSinaWeiboData();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.ec_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a box opens the authorization screen only when no user name is stored yet,
		// while unchecking logs out at once.
		if(buttonView.getId()==R.id.sina_weibo_check){
			if (isChecked) {
				String username = SinaWeiboUtil.getAuthorizeUserName(this);
				if (username == null) {
					SinaWeiboUtil.callAuthorizeUI(this);
				}
			}else {
				SinaWeiboUtil.logOut(this);
			}
			refreshSinaWeiboData();
		}else if (buttonView.getId() == R.id.qq_weibo_check) {
			if (isChecked) {
				String username = QQWeiboUtil.getAuthorizeUserName(this);
				if (username == null) {
					QQWeiboUtil.callAuthorizeUI(this);
				}
			}else {
				QQWeiboUtil.logOut(this);
				refreshQQWeiboData();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 with the web view's RESULT_CODE marks a QQ sign-in. The user name is
		// the value of the second-to-last &-separated pair in the message: for "a=1&name=x&b=2"
		// that pair is "name=x", which gives "x". The row is refreshed only when authorize reports
		// success.
		if (requestCode == 1000 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			OAuthV2 o = (OAuthV2) data.getExtras().getSerializable("oauth");
			o.getMsg();
			String[] splitmsg = o.getMsg().split("&");
			String name = splitmsg[splitmsg.length - 2].split("=")[1];
			if (QQWeiboUtil.authorize(this, 
					name, 
					o.getAccessToken(), 
					o.getOpenid(), 
					o.getClientId(), 
					o.getOpenkey())) {
				refreshQQWeiboData();
			}
		}
		// Runs for every result, whatever the request code, so the Sina row is read again after
		// any screen that returns here.
		refreshSinaWeiboData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshQQWeiboData();
		refreshSinaWeiboData();
	}
	
	public void refreshQQWeiboData(){
		mHandler.sendEmptyMessage(REFRESHQQWEIBO);
	}
	
	public void refreshSinaWeiboData(){
		mHandler.sendEmptyMessage(REFRESHSINAWEIBO);
	}
	
	
}
