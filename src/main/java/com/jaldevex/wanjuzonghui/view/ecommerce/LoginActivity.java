/*
 * Drives member login, registration and the member centre in one Activity by swapping layouts with
 * setContentView. The cached login result under "isLogined" decides which panel initUi shows. A
 * successful "chklogin" reply stores that result, and logout clears it. Registration validates its
 * input and submits "register"; on success toLogin rebuilds the login layout and rebinds every
 * listener, since the old views are gone. Sina and QQ weibo buttons mirror the stored
 * authorization. That state is refreshed on resume and after a QQ OAuth result, and a Handler
 * message then redraws each button.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.action.LoginAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.QQWeiboUtil;
import com.jaldevex.wanjuzonghui.utils.SinaWeiboUtil;
import com.jaldevex.wanjuzonghui.widget.MyImageButton;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	private MyImageButton qqWeiboImageButton ;
	private MyImageButton sinaWeiboImageButton ;
	/**
	 * Set only by the refresh methods. While true, a click on the matching button shows a notice
	 * instead of opening authorization.
	 */
	private boolean sinaWeiboLogined;
	private boolean qqWeiboLogined;
	/**
	 * Built and given its listener once in onCreate; each login click only replaces the user name
	 * and password before submitting.
	 */
	private LoginAction mLoginAction;
	/**
	 * Created lazily by showProgress. The action listeners call isShowing on it, so it must exist
	 * before any request is submitted, and every submit path calls showProgress first.
	 */
	private ProgressDialog mProgressDialog;
	private LoginAction mRegisterAction;
	private int GONE=View.GONE;
	private int VISIBLE=View.VISIBLE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_login);
		// Decides what a successful login does: true stays here and switches to the member centre,
		// false closes the screen.
		final boolean toMemberCenter = getIntent().getBooleanExtra("toMemberCenter", false);
		qqWeiboImageButton = (MyImageButton)findViewById(R.id.txbutton);
		sinaWeiboImageButton = (MyImageButton)findViewById(R.id.sinabutton);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.member_login);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.member_refer).setOnClickListener(this);
		// With payment disabled, the cart and orders entries are hidden, though their click
		// listeners are still attached below.
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		findViewById(R.id.member_cart).setOnClickListener(this);
		findViewById(R.id.member_orders).setOnClickListener(this);
		findViewById(R.id.member_shop).setOnClickListener(this);
		findViewById(R.id.member_product).setOnClickListener(this);
		findViewById(R.id.member_logout_btn).setOnClickListener(this);
		qqWeiboImageButton.setOnClickListener(this);
		sinaWeiboImageButton.setOnClickListener(this);
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		// The register action is built once and reused. registerUser replaces its listener on every
		// submit.
		mRegisterAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"register");
		// Opens straight into the member centre when a login result with a nonzero id is already
		// cached.
		initUi();
		
		mLoginAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"chklogin");
		mLoginAction.setActionListener(new SoapAction.ActionListener<LoginResult>(){
			@Override
			public void onSucceed(LoginResult result) {
				if(result.flag == 1){ //成功
					// The cached result is what initUi and the logout branch read and clear.
					DataCache.getInstance().put("isLogined", result);
					if(toMemberCenter){
						// 进入到会员中心
						initUi();
					}else {
						finish();
					}
				}else{
					Toast.makeText(LoginActivity.this, result.msg, Toast.LENGTH_LONG).show();
				}
				// Runs after both branches, so the dialog closes on success and on a rejected
				// login alike.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onError(int resultCode) {
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
			
		});
		// Only the Sina state is refreshed here; onResume, which follows onCreate, refreshes both.
		refreshSinaWeiboLoginState();
	}
	
	public void initUi() {
		LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
		// A cached result with id 0 counts as logged out. In that case the panels stay as they
		// are, since this method never switches back to the login panel.
		if(result!=null && result.id!=0){
			findViewById(R.id.login_pre).setVisibility(GONE);
			findViewById(R.id.login_after).setVisibility(VISIBLE);
			if(!TextUtils.isEmpty(result.portraitImageUrl)){
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(result.portraitImageUrl, (ImageView) findViewById(R.id.user_face), 0, 0));
			}
			((TextView)findViewById(R.id.ec_title)).setText(R.string.member_center);
			((TextView)findViewById(R.id.user_name)).setText(result.nickname);
			((TextView)findViewById(R.id.user_level)).setText(result.levelNmae);
		}
	}

	/**
	 * Reads the three fields of the register layout, so it only works while that layout is shown.
	 */
	private void registerUser(){
		String username = ((EditText)findViewById(R.id.loginname)).getText().toString();
		String password = ((EditText)findViewById(R.id.password)).getText().toString();
		String confirmPassword = ((EditText)findViewById(R.id.confirmpassword)).getText().toString();
		// The account must be exactly 11 characters, digits only. A value of any other length
		// gets the 11-digit message.
		if(!TextUtils.isEmpty(username) && username.length() == 11){
			// For example, "12345678901" passes, while "1234567890a" is 11 characters but fails
			// this digits-only check and gets the phone-number message.
			if(!username.matches("[0-9]*")){
				Toast.makeText(this, "账号需要是手机号码", Toast.LENGTH_LONG).show();
				return;
			}
		}else{
			Toast.makeText(this, "账号必须是11位数字", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The password needs 6 to 20 characters, all ASCII letters or digits.
		if(password.length()<6 || password.length()>20 || !password.matches("[a-zA-Z0-9]*")){
			Toast.makeText(this, "密码需要6-20个英文字母或数字", Toast.LENGTH_LONG).show();
			return;
		}
		if(password.equals(confirmPassword)){
			showProgress();
			mRegisterAction.setUserName(username);
			mRegisterAction.setPassword(password);
			// The listener is replaced on each submit, so only the latest one receives the reply.
			mRegisterAction.setActionListener(new SoapAction.ActionListener<LoginResult>() {

				@Override
				public void onSucceed(LoginResult result) {
					if(result.flag == 1){ //成功
						Toast.makeText(LoginActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// A successful registration shows the login layout again instead of
						// logging in.
						toLogin();
					}else{
						Toast.makeText(LoginActivity.this, result.msg, Toast.LENGTH_LONG).show();
					}
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onError(int resultCode) {
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mRegisterAction);
		}else{
			Toast.makeText(this, "密码输入不同", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves views from all three layouts. Each id can only be clicked while the
		// layout that holds it is shown.
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.login:
			// Input is trimmed here, but registration checks the untrimmed text.
			final String usernameStr=	((EditText)findViewById(R.id.loginname_l)).getText().toString().trim();
			final String passwordStr= ((EditText)findViewById(R.id.password_l)).getText().toString().trim();
			mLoginAction.setUserName(usernameStr);
			mLoginAction.setPassword(passwordStr);
			showProgress();
			// The reply is handled by the listener attached in onCreate.
			ProtocolManager.getProtocolManager().submitAction(mLoginAction);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))// 隐藏软键盘
	        .hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
	                               InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.sinabutton:
			// 如果新浪微博已经登录，则不再回调登录页面
			if(sinaWeiboLogined){
				Toast.makeText(this, R.string.sina_weibo_logined, Toast.LENGTH_SHORT).show();
			}else{
				SinaWeiboUtil.callAuthorizeUI(this);
			}
			break;
		case R.id.txbutton:
			//如果腾讯微博已经登录，则不再回调登录页面
			if(qqWeiboLogined){
				Toast.makeText(this, R.string.qq_weibo_logined, Toast.LENGTH_SHORT).show();
			}else{
				QQWeiboUtil.callAuthorizeUI(this);
			}
			break;
		case R.id.register:
			// Replaces the whole login layout. Its views, the weibo buttons included, exist again
			// only after toLogin rebuilds them.
			setContentView(R.layout.ec_more_register);
			findViewById(R.id.haveaccount).setOnClickListener(this);
			findViewById(R.id.finished).setOnClickListener(this);
			findViewById(R.id.ec_back_reg).setOnClickListener(this);						
			break;
		case R.id.haveaccount:
			toLogin();
			break;
		case R.id.member_refer:
			Intent intentrefer = new Intent(this, ReferActivity.class);
			intentrefer.putExtra("intent.collector", ReferActivity.INFO_TYPE);
			this.startActivity(intentrefer);
			break;
		case R.id.member_product:
			Intent intentproduct = new Intent(this, ReferActivity.class);
			intentproduct.putExtra("intent.collector", ReferActivity.SALE_TYPE);
			this.startActivity(intentproduct);
			break;
		case R.id.member_shop:
			Intent intentshop = new Intent(this, ReferActivity.class);
			intentshop.putExtra("intent.collector", ReferActivity.SHOP_TYPE);
			this.startActivity(intentshop);
			break;
		case R.id.member_logout_btn:
			// Clearing the cache makes the next initUi treat the user as logged out. The password
			// field is emptied, but the user name stays.
			DataCache.getInstance().put("isLogined", null);
			((TextView)findViewById(R.id.ec_title)).setText(R.string.member_login);
			findViewById(R.id.login_pre).setVisibility(VISIBLE);
			findViewById(R.id.login_after).setVisibility(GONE);
			((EditText)findViewById(R.id.password_l)).setText("");
			break;
		case R.id.finished:
			registerUser();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))// 隐藏软键盘
	        .hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
	                               InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.ec_back_reg:
			// The back button of the register layout closes the Activity rather than returning to
			// the login layout.
			finish();
			break;
		case R.id.member_orders:
			Intent orders = new Intent(this,MyOrdersActivity.class);
			startActivity(orders);
			break;
		case R.id.member_cart:
			Intent cart = new Intent(this,CartActivity.class);
			startActivity(cart);
			break;
		}
	}
	
	/**
	 * This restores the login layout and rebinds its listeners and weibo buttons, the cart and
	 * orders entries hidden as in onCreate.
	 */
	private void toLogin() {
		setContentView(R.layout.ec_more_login);
		// The new layout creates new button views, so the fields must be re-pointed before the
		// refresh methods call setIsLogin on them.
		qqWeiboImageButton = (MyImageButton)findViewById(R.id.txbutton);
		sinaWeiboImageButton = (MyImageButton)findViewById(R.id.sinabutton);
		qqWeiboImageButton.setOnClickListener(this);
		sinaWeiboImageButton.setOnClickListener(this);
		refreshQQWeiboLoginState();
		refreshSinaWeiboLoginState();
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.member_refer).setOnClickListener(this);
		findViewById(R.id.member_shop).setOnClickListener(this);
		findViewById(R.id.member_product).setOnClickListener(this);
		findViewById(R.id.member_logout_btn).setOnClickListener(this);
		findViewById(R.id.member_cart).setOnClickListener(this);
		findViewById(R.id.member_orders).setOnClickListener(this);
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.ec_title)).setText(R.string.member_login);
		findViewById(R.id.ec_back).setOnClickListener(this);
	}
	
	
	/**
	 * Created as a field during construction on the main thread, so its messages run there. 10000
	 * redraws the Sina button and 10001 the QQ button, after the refresh methods have set their
	 * state.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10000:
				sinaWeiboImageButton.invalidate();
				break;
			case 10001:
				qqWeiboImageButton.invalidate();
				break;
			}
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshQQWeiboLoginState();
		refreshSinaWeiboLoginState();
	}

	/***
	 * 刷新腾讯微博登录状态
	 */
	public void refreshQQWeiboLoginState() {
		// A non-null stored user name is the only test for an authorized QQ account.
		String userName = QQWeiboUtil.getAuthorizeUserName(this);
		if(userName != null){
			qqWeiboImageButton.setIsLogin(true);
			qqWeiboLogined = true;
		}else{
			qqWeiboImageButton.setIsLogin(false);
			qqWeiboLogined = false;
		}
		mHandler.sendEmptyMessage(10001);
	}
	
	
	protected void showProgress() {
		if(mProgressDialog==null){
			// Created once and reused, so later calls only show it again if it is hidden.
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		}else{
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}
		
		// 6秒后自动关闭进度框
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					
				}
			}
		}, 6000);
	}
	/***
	 * 刷新新浪微博登录状态
	 */
	public void refreshSinaWeiboLoginState() {
		String userName = SinaWeiboUtil.getAuthorizeUserName(this);
		if(userName != null){
			sinaWeiboImageButton.setIsLogin(true);
			sinaWeiboLogined = true;
		}else{
			sinaWeiboImageButton.setIsLogin(false);
			sinaWeiboLogined = false;
		}
		mHandler.sendEmptyMessage(10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a result for request code 1000 with the OAuth web view's result code is handled;
		// anything else is ignored.
		if(requestCode == 1000 && resultCode==OAuthV2AuthorizeWebView.RESULT_CODE) {
			Bundle bundle = intent.getExtras();
			OAuthV2 oAuth = (OAuthV2) bundle.getSerializable("oauth");
			oAuth.getMsg();
			String[] str = oAuth.getMsg().split("&");
			// The message is split on '&', and the value after '=' in the second-to-last pair is
			// taken as the user name; "a=1&name=x&b=2" gives "x".
			String userName = str[str.length - 2].split("=")[1];
			// The refresh runs only when authorize returns true, so a failed save leaves the QQ
			// button as it was.
			if(QQWeiboUtil.authorize(this, userName, oAuth.getAccessToken(), oAuth.getOpenid(), 
										oAuth.getClientId(), oAuth.getOpenkey())){
				refreshQQWeiboLoginState();
			}
		}
	}
	
}
