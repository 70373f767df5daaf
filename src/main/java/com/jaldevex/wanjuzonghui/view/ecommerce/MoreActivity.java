/*
 * Builds the More menu: six tiles, each sized from the screen width and each opening its own
 * screen, plus a badge that marks unread push messages. The badge follows the static
 * PushService.HAVINGNEW flag. It is set in onCreate and again whenever a PUSH_NEW_ACTION broadcast
 * arrives. The receiver for that broadcast is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.push.PushService;

public class MoreActivity extends Activity implements View.OnClickListener{
	public static final String PUSH_NEW_ACTION = "push.news.action";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_more);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.home_more);
		// INVISIBLE hides the back button but keeps its space in the title bar.
		findViewById(R.id.ec_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.ec_member).setOnClickListener(this);
		findViewById(R.id.ec_about).setOnClickListener(this);
		findViewById(R.id.ec_microblog).setOnClickListener(this);
		findViewById(R.id.ec_feedback).setOnClickListener(this);
		findViewById(R.id.ec_notification).setOnClickListener(this);
		findViewById(R.id.ec_union).setOnClickListener(this); 
		measureSize(this, findViewById(R.id.ec_member));
		measureSize(this, findViewById(R.id.ec_about));
		measureSize(this, findViewById(R.id.ec_microblog));
		measureSize(this, findViewById(R.id.ec_feedback));
		measureSize(this, findViewById(R.id.ec_notification));
		measureSize(this, findViewById(R.id.ec_union));
		
		try {
			// Only broadcasts from senders holding the application's broadcast permission are
			// delivered, and a null scheduler runs onReceive on the main thread.
			registerReceiver(mPush, new IntentFilter(PUSH_NEW_ACTION), WiseSiteApplication.BROADCAST_PERMISSION, null);
			// The new-push marker shows the static flag; the receiver keeps it in step.
			if(PushService.HAVINGNEW){
				findViewById(R.id.push_new).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.push_new).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exception is swallowed, so a receiver that was never registered, because
		// registration threw in onCreate, does not stop destruction.
		try {
			unregisterReceiver(mPush);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		Intent intent=null;
		switch (id) {
		case R.id.ec_member:
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("toMemberCenter", true);
			break;
		case R.id.ec_about:
			intent = new Intent(this, AboutActivity.class);
			break;
		case R.id.ec_microblog:
			intent = new Intent(this, MicroBlogActivity.class);
			break;
		case R.id.ec_feedback:
			intent = new Intent(this,FeedBackActivity.class);
			break;
		case R.id.ec_notification:
			intent = new Intent(this, NotificationActivity.class);
			// Opening the push screen clears the shared unread flag, hides the badge and tells
			// the other screens that show it.
			PushService.HAVINGNEW = false;
			findViewById(R.id.push_new).setVisibility(View.GONE);
			sendBroadcast(new Intent(PUSH_NEW_ACTION));
			break;
		case R.id.ec_union:
			intent = new Intent(this, UnionActivity.class);
			break;
		default:
			break;
		}
		
		startActivity(intent);
	}
	
	/**
	 * Sets a tile to a quarter of the display width after 18 pixels of gaps, and makes it 40
	 * pixels taller than it is wide. On a 720-pixel display, (720 - 18) / 4 = 175 by integer
	 * division, so the height is 215. The view must already have layout params, which holds for
	 * views inflated inside a parent.
	 */
	public static void measureSize(Context context,View v) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (w - 6 * 3) / 4;
		lp.height = lp.width + 40;
		v.requestLayout();
	}
	/**
	 * Reads the shared flag again rather than the intent, so any sender, including this screen's
	 * own notification click, only asks for a redraw.
	 */
	private BroadcastReceiver mPush = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(PushService.HAVINGNEW){
				findViewById(R.id.push_new).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.push_new).setVisibility(View.GONE);
			}
		}
	};
}
