package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

/**
 * Stand-in for the Tencent Weibo SDK's authorise screen (a sign-in service that can't be reached
 * here): it asks for the account name and answers RESULT_CODE with the "oauth" extra, the
 * OAuthV2 it was started with, now holding a token for that account.
 */
public class OAuthV2AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(this);
		name.setHint("腾讯微博帐号");
		Button ok = new Button(this);
		ok.setText("授权");
		root.addView(name);
		root.addView(ok);
		setContentView(root);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = name.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					return;
				}
				OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
				if (oauth == null) {
					oauth = new OAuthV2(null);
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				String openid = UUID.nameUUIDFromBytes(account.getBytes()).toString().replace("-", "");
				oauth.setToken(token, openid, token.substring(0, 16), "access_token=" + token
						+ "&openid=" + openid + "&name=" + account + "&expires_in=604800");
				setResult(RESULT_CODE, new Intent().putExtra("oauth", oauth));
				finish();
			}
		});
	}
}
