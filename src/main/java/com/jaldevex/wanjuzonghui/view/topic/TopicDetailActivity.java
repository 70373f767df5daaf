/*
 * Shows one topic's items in a ViewFlow, fetched from the server by id when the screen opens. init
 * reads the id, mapping and theme name passed by TopicActivity, shows a loading dialog and submits
 * the request; the success callback builds the adapter from the returned topics. A receiver
 * registered for "topic_detail_finish" closes the screen from outside, and onDestroy dismisses the
 * dialog and unregisters it.
 */
package com.jaldevex.wanjuzonghui.view.topic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.action.TopicAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.TopicInResult;
import com.jaldevex.wanjuzonghui.protocol.result.TopicItem;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class TopicDetailActivity extends Activity implements View.OnClickListener {
    protected Gallery gallery;
    /**
     * Topics given to the adapter; replaced by the request result, which gets one extra item
     * appended.
     */
    private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
    private ProgressDialog mProgressDialog;
    /**
     * Mapping from the launching intent, handed to the adapter once topics arrive.
     */
    private TopicItem.Mapping mapping ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);
        init();
        IntentFilter filter = new IntentFilter("topic_detail_finish");
        // Only senders holding the application's broadcast permission can close this screen.
        registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("topic_detail_finish".equals(action)) {
                finish();
            }
            
            // The more page sends the finish unordered, so every open detail screen finishes;
            // abortBroadcast only applies to an ordered broadcast.
            if (isOrderedBroadcast()) abortBroadcast();// 防止广播继续传递
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mProgressDialog is set in init, which onCreate always calls, so it is not null here.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
        }
    }
    private void init() {
        findViewById(R.id.ec_back).setOnClickListener(this);
        // A missing topicId defaults to 0, which is still sent as the request id.
        final int topicId = getIntent().getIntExtra("topicId", 0);
        mapping = (TopicItem.Mapping) getIntent().getSerializableExtra("mapping"); 
        final String themeName = getIntent().getStringExtra("themeName");
        ((TextView)findViewById(R.id.ec_title)).setText(themeName);
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        // The dialog closes itself after 10000 ms even without an answer.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                try{
                    mProgressDialog.dismiss();
                }catch(Exception e){}
            }}, 10000);
        TopicAction action = new TopicAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"GetSpecialTopic");
        action.addJsonParam("id", topicId);
        action.setActionListener(new SoapAction.ActionListener<TopicInResult>(){
            @Override
            public void onSucceed(TopicInResult obj) {
                if (mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                topics = obj.getTopics();
                // An extra TopicItem built with -1 is appended after the returned topics, so the
                // adapter receives one more entry than the result held.
                topics.add(new TopicItem(-1));
                ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
                TopicDetailAdapter adapter= new TopicDetailAdapter(TopicDetailActivity.this,themeName);
                viewFlow.setAdapter(adapter);
                adapter.setList(topics);
                adapter.setMapping(mapping);
            }

            @Override
            public void onError(int error) {
                // On failure only the dialog is closed; the flow gets no adapter and stays empty.
                if (mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }});
        ProtocolManager.getProtocolManager().submitAction(action);
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        // The back view simply finishes this screen.
        case R.id.ec_back:
            finish();
            break;
        }
    }
}
