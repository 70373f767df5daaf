/*
 * Shows the more menu, where each entry opens its own screen, and a new-push badge driven by the
 * static PushService.HAVINGNEW flag. A receiver on PUSH_NEW_ACTION refreshes the badge while the
 * menu is alive. Opening the push screen clears the flag and broadcasts that action, so this badge
 * and MainIndexActivity's more-tab icon update together.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.view.ecommerce.LoginActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.AboutActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.FeedBackActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.NotificationActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.UnionActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.MicroBlogActivity;
import com.jaldevex.wanjuzonghui.push.PushService;

/**
 * Description：更多页面
 */
public class MoreActivity extends Activity implements View.OnClickListener {

    /**
     * Broadcast whenever the push flag may have changed; MainIndexActivity listens for it as well.
     */
    public static final String PUSH_NEW_ACTION = "push.news.action";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_more);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.tab_more_text));
        // Shown as a tab inside MainIndexActivity, so the back button in the title bar is hidden.
        findViewById(R.id.title_back).setVisibility(View.GONE);

        findViewById(R.id.member_center).setOnClickListener(this);
        findViewById(R.id.about_US).setOnClickListener(this);
        findViewById(R.id.weibo_setting).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.push).setOnClickListener(this);
        findViewById(R.id.union).setOnClickListener(this);
        try{
            // The badge is set in the same try block after registration, so a failure to register
            // also skips setting the badge, and the exception is ignored.
            this.registerReceiver(mPush, new IntentFilter(PUSH_NEW_ACTION), WiseSiteApplication.BROADCAST_PERMISSION, null);
            if(PushService.HAVINGNEW){
                findViewById(R.id.push_new).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.push_new).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver mPush = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the flag again on each broadcast, including the one this activity sends
            // itself.
            if(PushService.HAVINGNEW){
                findViewById(R.id.push_new).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.push_new).setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Ignores the exception thrown when the receiver was never registered.
            this.unregisterReceiver(mPush);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        switch (id) {
            case R.id.member_center:
                intent = new Intent(MoreActivity.this, LoginActivity.class);
                // The member entry reuses LoginActivity and passes toMemberCenter as true.
                intent.putExtra("toMemberCenter",true);
                break;
            case R.id.about_US:
                intent = new Intent(MoreActivity.this, AboutActivity.class);
                break;
            case R.id.weibo_setting:
                intent = new Intent(MoreActivity.this, MicroBlogActivity.class);
                break;
            case R.id.feedback:
                intent = new Intent(MoreActivity.this, FeedBackActivity.class);
                break;
            case R.id.push:
                intent = new Intent(MoreActivity.this, NotificationActivity.class);
                // Opening the push screen clears the shared unread flag and hides the badge here
                // and on the main tab icon.
                PushService.HAVINGNEW = false;
                findViewById(R.id.push_new).setVisibility(View.GONE);
                sendBroadcast(new Intent(PUSH_NEW_ACTION));
                break;
            case R.id.union:
                intent = new Intent(MoreActivity.this, UnionActivity.class);
                break;
        }
        // The intent chosen by the switch is started here, after any push-flag update.
        startActivity(intent);
    }
}
