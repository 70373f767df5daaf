/*
 * Hosts the main screen: a bottom row of six tab views, each of which embeds one activity in a
 * frame through the activity group's local activity manager. onCreate requests the home result;
 * once it arrives, from the server or from the file cache, initIndexer inflates the tab layout and
 * requests the result again to fill the tab titles and show the selected tab. Tab clicks and the
 * four tab broadcasts both end in selectTab, which repaints the old and new tab and swaps the
 * embedded activity's window into the container. mSelectedTabId is the shared record of which tab
 * is current.
 */
package com.jaldevex.wanjuzonghui.view.topic;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.action.HomeAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.view.ecommerce.CatalogActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.InfoActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LbsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.MoreActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.ShopActivity;

/**
 * 底部标签主页面
 */
public class MainContainerActivity extends ActivityGroup {
    /**
     * Exit confirmation dialog, built on the first back key and reused afterwards.
     */
    private Dialog mDialog;
    /**
     * Id of the current tab view; it starts at home, so the first selectTab call repaints home as
     * normal and then at once as selected.
     */
    private int mSelectedTabId = R.id.tab_home;
    /**
     * Frame holding the decor view of the embedded tab activity; null until initIndexer runs.
     */
    private FrameLayout mContainer;
    /**
     * Loading dialog shown by initIndexer until the second home request answers or 10 seconds
     * pass.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast receiver is registered after the request is submitted. A tab broadcast
        // that arrives before initIndexer runs finds no tab_container and is ignored.
        loadHomeResult();
        
        // A failed registration is only logged, so the screen still works but receives no tab
        // broadcasts; onDestroy copes with the missing registration.
        try {
            // 注册特定action的广播
            IntentFilter filter = new IntentFilter("sw.login");
            filter.addAction("main_catalog");
            filter.addAction("main_info");
            filter.addAction("main_lbs");
            filter.addAction("main_shop");
            // Only senders holding the application's broadcast permission can reach the receiver.
            registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
        } catch (Exception err) {
            Log.e("container", err.toString());
        }
    }

    /**
     * Fetches the home result; both the fresh and the cached path call initIndexer, so the
     * activity has no layout until one of them succeeds. If the request fails and the cache holds
     * nothing under "HomeAction", nothing is shown.
     */
    private void loadHomeResult() {
        HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"gettype");
        action.setActionListener(new SoapAction.ActionListener<HomeResult>(){
            @Override
            public void onSucceed(HomeResult obj) {
                // The result is cached under "HomeAction" so a later failed request can fall back
                // to it, and put on the application object where TopicActivity reads it.
                FileCache.getInstance().put("HomeAction", obj, true);
                WiseSiteApplication.getContext().setHomeResult(obj);
                initIndexer();
            }

            @Override
            public void onError(int error) {
                // A cached result goes through onSucceed, so it is cached again and builds the tab
                // layout just as a fresh one would.
                HomeResult result = (HomeResult)FileCache.getInstance().get("HomeAction");
                if (result != null){
                    onSucceed(result);
                }
            }});
        ProtocolManager.getProtocolManager().submitAction(action);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the back key is intercepted; every other key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog is built once and kept in mDialog; later back keys only show it again.
            if (mDialog == null) {
                mDialog = showDialog(true, getString(R.string.shortcut_notify), getString(R.string.exit_review), null, getString(R.string.cancel), null,
                        getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming ends the whole process with status 0 rather than
                                // finishing this activity; the cancel button has no listener, so
                                // it just closes the dialog.
                                Runtime.getRuntime().exit(0);
                            }
                        });
            }
            // The isShowing check keeps a second key event, such as the release after the press,
            // from calling show again.
            if (!mDialog.isShowing())
                mDialog.show();
        }
        // The event is still passed on after the dialog is shown.
        return super.dispatchKeyEvent(event);
    }
    

    /**
     * Builds, but does not show, an alert dialog; each null argument leaves out the matching
     * title, message, button or custom view, and the caller shows the returned dialog.
     */
    public Dialog showDialog(boolean isCenter,String title, String msg, View contentView, String cancelbtnName,
            DialogInterface.OnClickListener cancelbtnListener, String okbtnName, DialogInterface.OnClickListener okbtnListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }

        if (cancelbtnName != null) {
            builder.setNegativeButton(cancelbtnName, cancelbtnListener);
        }
        if (okbtnName != null) {
            builder.setPositiveButton(okbtnName, okbtnListener);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }
        return builder.create();
    }
    
    /**
     * Switches tabs on request from other screens: each of the four main_ actions maps to one tab
     * and its activity class.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (findViewById(R.id.tab_container) == null) {
                // No tab layout yet (no result so far): there is no tab to switch to.
                return;
            }
            // Any received action, "sw.login" included, makes the tab container visible; only the
            // four tab actions also switch tabs.
            findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
            if ("main_catalog".equals(action)){
                // The received intent itself is redirected to the tab's activity class, so its
                // extras reach that activity.
                intent.setClass(MainContainerActivity.this, CatalogActivity.class);
                selectTab(R.id.tab_catalog,intent);
            }else if ("main_info".equals(action)){
                intent.setClass(MainContainerActivity.this, InfoActivity.class);
                selectTab(R.id.tab_info,intent);
            }else if ("main_lbs".equals(action)){
                intent.setClass(MainContainerActivity.this, LbsActivity.class);
                selectTab(R.id.tab_lbs,intent);
            }else if ("main_shop".equals(action)){
                intent.setClass(MainContainerActivity.this, ShopActivity.class);
                selectTab(R.id.tab_shop,intent);
            }
        }
    };
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both dialogs are dismissed here so neither window outlives the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // unregisterReceiver throws when the receiver was never registered, as happens if
        // registration in onCreate failed, so the error is ignored.
        try{
            unregisterReceiver(mBroadcastReceiver);
        }catch(Exception e){}
    }

    /**
     * Builds the tab screen and requests the home result a second time; it runs on each fresh or
     * cached result from loadHomeResult. The content view must be set first, since every
     * findViewById below, and those in selectTab and loadTab, look inside ec_main_container.
     */
    private void initIndexer() {
        setContentView(R.layout.ec_main_container);
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        // The loading dialog closes itself after 10000 ms even if no answer comes; the dismiss
        // error is swallowed in case the window is already gone.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                try{
                    mProgressDialog.dismiss();
                }catch(Exception e){}
            }}, 10000);
        HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"gettype");
        action.setActionListener(new SoapAction.ActionListener<HomeResult>(){
            @Override
            public void onSucceed(HomeResult obj) {
                if (mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                // Order matters: tab titles are filled and the application result updated before
                // selectTab embeds the current tab's activity, which reads that result.
                FileCache.getInstance().put("HomeAction", obj, true);
                loadTab(obj);
                WiseSiteApplication.getContext().setHomeResult(obj);
                selectTab(mSelectedTabId);
            }

            @Override
            public void onError(int error) {
                if (mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                // On failure the cached copy, if any, is used through onSucceed; with no cache the
                // tabs keep their layout titles and no tab content is shown.
                HomeResult result = (HomeResult)FileCache.getInstance().get("HomeAction");
                if (result != null){
                    onSucceed(result);
                }
            }});
        
        ProtocolManager.getProtocolManager().submitAction(action);
        // mContainer is looked up here, before any tab can be selected, because showTabContent
        // adds the tab window to it.
        mContainer = (FrameLayout)findViewById(R.id.container);
        // Each tab view's own id is the tab id, so one listener serves all six tabs.
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        };
        findViewById(R.id.tab_home).setOnClickListener(tabClick);
        findViewById(R.id.tab_catalog).setOnClickListener(tabClick);
        findViewById(R.id.tab_lbs).setOnClickListener(tabClick);
        findViewById(R.id.tab_shop).setOnClickListener(tabClick);
        findViewById(R.id.tab_info).setOnClickListener(tabClick);
        findViewById(R.id.tab_more).setOnClickListener(tabClick);
    }

    /**
     * Repaints the previous tab as normal and the new one as selected, then shows the default
     * intent that setDrawableById returns for the new tab. The id string is the resource id in
     * decimal, so each tab has a single entry in the local activity manager. For example, choosing
     * catalog while home is current gives home ec_home_normal, catalog ec_catalog_selected, and
     * starts CatalogActivity under catalog's id string.
     */
    private void selectTab(int tabId) {
        setDrawableById(mSelectedTabId, true);
        showTabContent(tabId + "", setDrawableById(tabId, false));
        // The current tab is recorded only after the switch, so the next call knows which tab to
        // repaint as normal.
        mSelectedTabId = tabId;
    }
    
    /**
     * Same as selectTab(int), but shows the given broadcast intent; the default intent returned by
     * setDrawableById is dropped.
     */
    private void selectTab(int tabId,Intent intent) {
        setDrawableById(mSelectedTabId, true);
        setDrawableById(tabId, false);
        showTabContent(tabId + "", intent);
        mSelectedTabId = tabId;
    }

    /**
     * Sets a tab's top drawable and text color to the normal or selected look and returns a new
     * intent for the activity that tab shows. An id outside the six tabs changes nothing and
     * returns null, which showTabContent ignores.
     */
    private Intent setDrawableById(int tabId, boolean isNormal) {
        TextView tab = (TextView) findViewById(tabId);
        Intent intent = null;
        int normalColor =getResources().getColor(R.color.tab_normal_text);
        int selectedColor = getResources().getColor(R.color.ec_tab_selected_text);
        switch (tabId) {
            case R.id.tab_home:
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ec_home_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_home_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, TopicActivity.class);
                break;
            case R.id.tab_catalog:
                // Every tab but home makes the tab container visible, whether it is being selected
                // or deselected.
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.ec_catalog_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_catalog_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, CatalogActivity.class);
                break;
            case R.id.tab_lbs:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_lbs_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_lbs_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, LbsActivity.class);
                break;
            case R.id.tab_shop:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_shop_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_shop_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, ShopActivity.class);
                break;
            case R.id.tab_info:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_info_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_info_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, InfoActivity.class);
                break;
            case R.id.tab_more:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_more_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_more_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, MoreActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Copies each tab's title and id from the matching section of the home result onto the six tab
     * views; a null result leaves the layout's titles as they are.
     */
    private void loadTab(HomeResult home) {
        if (home != null) {
            ((TextView)findViewById(R.id.tab_home)).setText(home.getTopic().getTitle());
            ((TextView)findViewById(R.id.tab_home)).setTag(home.getTopic().getId());
            
            ((TextView)findViewById(R.id.tab_catalog)).setText(home.getSupplyDemand().getTitle());
            ((TextView)findViewById(R.id.tab_catalog)).setTag(home.getSupplyDemand().getId());
            
            ((TextView)findViewById(R.id.tab_lbs)).setText(home.getLbs().getTitle());
            ((TextView)findViewById(R.id.tab_lbs)).setTag(home.getLbs().getId());
            
            ((TextView)findViewById(R.id.tab_shop)).setText(home.getShop().getTitle());
            ((TextView)findViewById(R.id.tab_shop)).setTag(home.getShop().getId());
            
            ((TextView)findViewById(R.id.tab_info)).setText(home.getNews().getTitle());
            ((TextView)findViewById(R.id.tab_info)).setTag(home.getNews().getId());
            
            ((TextView)findViewById(R.id.tab_more)).setText(home.getMore().getTitle());
            ((TextView)findViewById(R.id.tab_more)).setTag(home.getMore().getId());
        }
    }

    /**
     * Starts or reuses the embedded activity kept under id and puts its window's decor view into
     * the container; a null intent does nothing, and any exception is logged, not rethrown.
     */
    private void showTabContent(String id, Intent intent) {
        if (intent != null) {
            try {
                Window localWindow = getLocalActivityManager().startActivity(id, intent);
                // A kept tab activity gets the new intent too, so a jump's extras reach it.
                getLocalActivityManager().getActivity(id).setIntent(intent);
                // Removing the old window first keeps only one tab's content in the frame.
                mContainer.removeAllViews();
                mContainer.addView(localWindow.getDecorView());
            } catch (Exception err) {
                Log.w("MainIndexActivity", null, err);
            }
        }
    }
}
