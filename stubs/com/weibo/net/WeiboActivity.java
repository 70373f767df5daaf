package com.weibo.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's sign-in and share screens (the service can't be reached
 * here). authorize asks for the account name and hands the listener "access_token", "uid" and
 * "userName"; share shows the text and, for a signed-in token, hands the listener back on send.
 * The post is published nowhere.
 */
public class WeiboActivity extends Activity {
	public interface WeiboListener {
		void onComplete(Bundle values);
	}

	private static WeiboListener sListener;

	public static void authorize(Activity from, WeiboListener listener) {
		sListener = listener;
		from.startActivity(new Intent(from, WeiboActivity.class));
	}

	public static void share(Activity from, String accessToken, String text, WeiboListener listener) {
		sListener = listener;
		from.startActivity(new Intent(from, WeiboActivity.class).putExtra("token", accessToken).putExtra("text", text));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean share = getIntent().hasExtra("text");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText field = new EditText(this);
		if (share) {
			field.setText(getIntent().getStringExtra("text"));
		} else {
			field.setHint("新浪微博帐号");
		}
		Button ok = new Button(this);
		ok.setText(share ? "发送" : "授权");
		root.addView(field);
		root.addView(ok);
		setContentView(root);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = field.getText().toString().trim();
				if (TextUtils.isEmpty(text) || (share && TextUtils.isEmpty(getIntent().getStringExtra("token")))) {
					return;
				}
				Bundle values = new Bundle();
				if (!share) {
					values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
					values.putString("uid", UUID.nameUUIDFromBytes(text.getBytes()).toString());
					values.putString("userName", text);
				}
				WeiboListener l = sListener;
				sListener = null;
				if (l != null) {
					l.onComplete(values);
				}
				finish();
			}
		});
	}
}
