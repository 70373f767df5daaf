/*
 * Shows a loading screen, then 500 ms later requests home data and either hands off to a separate
 * container activity chosen by the theme value or turns itself into a tab frame. In the tab frame,
 * each tab's content is a child activity started through the local activity manager, and its
 * window is placed in a FrameLayout. Tab labels come from a second, model request, and both
 * requests fall back to FileCache entries when they fail. A broadcast receiver, registered with
 * the application's permission, switches tabs, shows or hides the tab bar, opens login, or redraws
 * the more tab's push badge. The handler, the receiver and the tab code share mSelectedTabId and
 * themeId, and the tab code relies on initIndexer having set the tab layout and mContainer.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.LoginActivity;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.view.ecommerce.AboutActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.FeedBackActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.UnionActivity;
import com.jaldevex.wanjuzonghui.protocol.action.HomeAction;
import com.jaldevex.wanjuzonghui.protocol.action.ModelAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.push.PushService;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.wanjuzonghui.view.topic.MainContainerActivity;

/**
 * Description：主框架activity
 */
public class MainIndexActivity extends ActivityGroup {

    /**
     * Id of the tab shown now, and also the key for its embedded activity. It starts as home, so
     * the first loadTab opens the home tab, and each selection first redraws this id as normal.
     */
    private int mSelectedTabId = R.id.tab_home;
    /**
     * Exit confirmation, built on the first back key and reused after that.
     */
    private Dialog mDialog;
    private FrameLayout mContainer;
    private ImageView mImageView;
    /**
     * Message code that onCreate posts with a delay to start the home request.
     */
    private static final int SHOW_INDEXED = 1;
    /**
     * Set from the application's theme string once home data arrives. Values 5 to 8 leave this
     * activity, 0 to 4 pick the home tab's activity, and 4 also makes hide.tabs ignored.
     */
    private int themeId = 0;
    /**
     * Created only when the launch intent has isShowDialog set to true, and dismissed on either
     * result of the home request or in onDestroy.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout has no tab views, so tab lookups return null until initIndexer swaps
        // in the tab layout.
        setContentView(R.layout.activity_loading);
        mImageView = (ImageView) findViewById(R.id.loading_icon);
        mImageView.setImageResource(R.drawable.loading_logo);
        boolean isShowDialog = getIntent().getBooleanExtra("isShowDialog",false);
        if(isShowDialog){
            mProgressDialog = ProgressDialog.show(MainIndexActivity.this,null, getString(R.string.loading));
        }
        // The home request is not sent here but deferred 500 ms through mHandler.
        mHandler.sendEmptyMessageDelayed(SHOW_INDEXED, 500);
        try {
            // Covers tab switching, tab bar visibility, login and the push badge action. The
            // permission argument limits delivery to senders that hold it.
            IntentFilter filter = new IntentFilter("sw.login");
            filter.addAction("sw.product");
            filter.addAction("sw.sale");
            filter.addAction("sw.buy");
            filter.addAction("sw.shop");
            filter.addAction("sw.member");
            filter.addAction("sw.about");
            filter.addAction("sw.more");
            filter.addAction("sw.hot");
            filter.addAction("hide.tabs");
            filter.addAction("show.tabs");
            filter.addAction("sw.feedback");
            filter.addAction(MoreActivity.PUSH_NEW_ACTION);
            // The receiver is registered with a null scheduler, so onReceive runs on the main
            // thread, and it is unregistered in onDestroy.
            MainIndexActivity.this.registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every dispatched back-key event reaches this check, and the event is still passed on to
        // super after the dialog is handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mDialog == null) {
                // Cancel has no listener and just closes the dialog. Sure ends the whole process
                // with exit status 0, not only this activity.
                mDialog = showDialog(true, getString(R.string.shortcut_notify), getString(R.string.exit_review), null, getString(R.string.cancel), null,
                        getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Runtime.getRuntime().exit(0);
                    }
                });
            }
            // Keeps repeated back events from calling show on a dialog that is already visible.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show. Each null text or view
     * argument drops that part; for example, a null contentView and null titles give a message
     * with buttons only.
     */
    public Dialog showDialog(boolean isCenter, String title, String msg, View contentView, String cancelbtnName,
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs so they do not outlive the activity window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // for example when registration in onCreate failed, so the call is wrapped.
            this.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in the tab layout, requests the tab model and wires tab clicks. tab_info is hidden and
     * gets no listener, so it cannot be picked by tapping.
     */
    private void initIndexer() {
        setContentView(R.layout.activity_main_index);
        // The model result supplies the title and id for tab positions 1 to 5 used by loadTab.
        ModelAction modelAction = new ModelAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype");
        modelAction.setActionListener(new SoapAction.ActionListener<ModelResult>() {

            @Override
            public void onSucceed(ModelResult result) {
                // A result is stored in the application and applied at once. A null result instead
                // registers mModelLoaded with the application under this class name, so loadTab
                // runs later from its onChanged.
                if (null != result) {
                    WiseSiteApplication.getContext().setModelResult(result);
                    loadTab(result);
                } else {
                    WiseSiteApplication.getContext().setOnModelReady(MainIndexActivity.class.getName(), mModelLoaded);
                }
            }

            @Override
            public void onError(int resultCode) {

                // On error the cached model under key ModelAction goes through the success path.
                // With no cache nothing more happens here, and the tabs keep the labels from the
                // layout.
                ModelResult result = (ModelResult) FileCache.getInstance().get("ModelAction");
                if (null != result) {
                    onSucceed(result);
                }
            }
        });
        ProtocolManager.getProtocolManager().submitAction(modelAction);
        // Host for the current tab's child activity window; showTabContent replaces its children.
        mContainer = (FrameLayout) findViewById(R.id.container);
        View.OnClickListener tabClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab view's id doubles as its tab id, so the tapped view's id is passed
                // straight to selectTab.
                selectTab(v.getId());
            }
        };
        findViewById(R.id.tab_home).setOnClickListener(tabClick);
        findViewById(R.id.tab_catalog).setOnClickListener(tabClick);
        findViewById(R.id.tab_lbs).setOnClickListener(tabClick);
        findViewById(R.id.tab_shop).setOnClickListener(tabClick);
        findViewById(R.id.tab_info).setVisibility(View.GONE);
        findViewById(R.id.tab_more).setOnClickListener(tabClick);
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_INDEXED) {
                // Home data decides whether this activity stays, so it is fetched before any tab
                // setup.
                HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype");
                action.setActionListener(new SoapAction.ActionListener<HomeResult>() {

                    @Override
                    public void onSucceed(HomeResult result) {
                        // The progress dialog is closed on both success and error, since either
                        // ends the loading phase.
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Saved under key HomeAction so that onError can reuse it on a later
                        // failed launch.
                        FileCache.getInstance().put("HomeAction", result, true);
                        WiseSiteApplication.getContext().setHomeResult(result);
                        String theme = WiseSiteApplication.getContext().getWiseTheme();
                        // Example: theme 6 starts MainContainerActivity and finishes this
                        // activity, while theme 2 calls initIndexer, and the home tab later opens
                        // Theme2Activity.
                        themeId = Integer.valueOf(theme);
                        if (themeId == 5) {
                            Intent intent = new Intent(MainIndexActivity.this, ECMainContainerActivity.class);
                            // Themes 5, 7 and 8 all open ECMainContainerActivity and pass their
                            // own number as the ecmodel extra.
                            intent.putExtra("ecmodel", 5);
                            startActivity(intent);
                            finish();
                        } else if (themeId == 6) {
                            Intent intent = new Intent(MainIndexActivity.this, MainContainerActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (themeId == 7) {
                            Intent intent = new Intent(MainIndexActivity.this, ECMainContainerActivity.class);
                            intent.putExtra("ecmodel", 7);
                            startActivity(intent);
                            finish();
                        } else if (themeId == 8) {
                            Intent intent = new Intent(MainIndexActivity.this, ECMainContainerActivity.class);
                            intent.putExtra("ecmodel", 8);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other theme keeps this activity as the tab host.
                            initIndexer();
                        }

                    }

                    @Override
                    public void onError(int resultCode) {
                        if (null != mProgressDialog && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Without a cached home result there is nothing to show, so the user sees
                        // a timeout toast and the activity closes.
                        HomeResult home = (HomeResult) FileCache.getInstance().get("HomeAction");
                        if (null != home) {
                            onSucceed(home);
                        } else {
                            Util.toast(MainIndexActivity.this, R.string.connection_timeout_exit);
                            finish();
                        }
                    }
                });
                ProtocolManager.getProtocolManager().submitAction(action);

            }
        }
    };

    /**
     * Deferred path for the model: when the request succeeds with null, this observer later reads
     * the model stored in the application and loads the tabs.
     */
    private final DataSetObserver mModelLoaded = new DataSetObserver() {

        @Override
        public void onChanged() {
            ModelResult mr = WiseSiteApplication.getContext().getModelResult();
            loadTab(mr);
        }
    };

    /**
     * Redraws the old tab as normal, then the new one as selected, and uses the intent returned by
     * that second call as content, keyed by the tab id as a string. Example: from home to lbs,
     * home turns normal, lbs is highlighted and LbsActivity is shown.
     */
    private void selectTab(int tabId) {
        setDrawableById(mSelectedTabId, true);
        showTabContent("" + tabId, setDrawableById(tabId, false));
        mSelectedTabId = tabId;
    }

    /**
     * Same redraw, but the caller's intent replaces the tab's default content. For example,
     * sw.feedback shows FeedBackActivity under the more tab's id.
     */
    private void selectTab(int tabId, Intent intent) {
        setDrawableById(mSelectedTabId, true);
        setDrawableById(tabId, false);
        showTabContent("" + tabId, intent);
        mSelectedTabId = tabId;
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action first makes the tab bar visible when it exists, so hide.tabs below
            // hides it again afterwards.
            if(findViewById(R.id.tab_container)!=null) {findViewById(R.id.tab_container).setVisibility(View.VISIBLE);}
            // Login is handled before the layout check, so it works even while the loading layout
            // is shown.
            if("sw.login".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, LoginActivity.class);
                startActivity(inten);
            }else if(findViewById(R.id.tab_container) == null) {
                // Still on the loading layout: there are no tabs to show, hide or switch yet.
            }else if("show.tabs".equals(action)){
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
            }else if("hide.tabs".equals(action)){
                // Theme 4 keeps the tab bar visible even when asked to hide it.
                if(themeId !=4) findViewById(R.id.tab_container).setVisibility(View.GONE);
            }else if("sw.product".equals(action)) {
                // Product and buy both show CatalogActivity on the catalog tab; only buy adds the
                // isInMain extra.
                Intent inten = new Intent(MainIndexActivity.this, CatalogActivity.class);
                selectTab(R.id.tab_catalog, inten);
            }else if("sw.sale".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, LbsActivity.class);
                selectTab(R.id.tab_lbs, inten);
            }else if("sw.hot".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, UnionActivity.class);
                selectTab(R.id.tab_more, inten);
            }else if("sw.feedback".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, FeedBackActivity.class);
                inten.putExtra("isInMain", true);
                selectTab(R.id.tab_more, inten);
            }else if("sw.buy".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, CatalogActivity.class);
                inten.putExtra("isInMain", true);
                selectTab(R.id.tab_catalog, inten);
            }else if("sw.shop".equals(action)) {
                // Shop and more use the default content intent that setDrawableById returns for
                // their tab.
                selectTab(R.id.tab_shop);

            }else if("sw.about".equals(action)) {
                Intent inten = new Intent(MainIndexActivity.this, AboutActivity.class);
                inten.putExtra("isInMain", true);
                selectTab(R.id.tab_more, inten);

            }else if("sw.more".equals(action)) {
                selectTab(R.id.tab_more);

            }else if(MoreActivity.PUSH_NEW_ACTION.equals(action) && findViewById(R.id.tab_more) != null) {
                TextView moreTab = (TextView) findViewById(R.id.tab_more);
                // The icon is drawn normal unless the more tab is the one selected now.
                boolean isNormal = mSelectedTabId != R.id.tab_more ;
                int normalColor = getResources().getColor(R.color.tab_normal_text);
                int selectedColor = getResources().getColor(R.color.tab_selected_text);
                if (isNormal) {
                    if(PushService.HAVINGNEW){
                        moreTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_icon_normal_n), null, null);
                    }else{
                        moreTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_normal), null, null);
                    }

                    moreTab.setTextColor(normalColor);
                } else {
                    if(PushService.HAVINGNEW){
                        moreTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_icon_selected_n), null, null);
                    }else{
                        moreTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_selected), null, null);
                    }
                    moreTab.setTextColor(selectedColor);
                }

            }
        }

    };

    /**
     * Sets a tab's icon and text color and returns that tab's default content intent. The result
     * is null for an unknown id, or for home when themeId is outside 0 to 4. The tab views are
     * used without null checks, so this needs the tab layout from initIndexer.
     */
    private Intent setDrawableById(int tabId, boolean isNormal) {
        TextView tab = (TextView) findViewById(tabId);
        Intent intent = null;
        int normalColor = getResources().getColor(R.color.tab_normal_text);
        int selectedColor = getResources().getColor(R.color.tab_selected_text);
        switch (tabId) {
            case R.id.tab_home:
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                // Home content depends on the theme; an unmatched value leaves the intent null, so
                // showTabContent changes nothing.
                if (themeId == 0) {
                    intent = new Intent(this, IndexerActivity.class);
                } else if (themeId == 1) {
                    intent = new Intent(this, Theme1Activity.class);
                } else if (themeId == 2) {
                    intent = new Intent(this, Theme2Activity.class);
                } else if (themeId == 3) {
                    intent = new Intent(this, Theme3Activity.class);
                } else if (themeId == 4) {
                    intent = new Intent(this, Theme4Activity.class);
                }
                break;
            case R.id.tab_catalog:
                // Every non-home case also makes the tab bar visible again in case hide.tabs had
                // hidden it.
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, CatalogActivity.class);
                break;
            case R.id.tab_lbs:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lbs_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.lbs_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, LbsActivity.class);
                break;
            case R.id.tab_shop:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shop_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shop_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, ShopActivity.class);
                break;
            case R.id.tab_info:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vip_normal), null, null);
                    tab.setTextColor(normalColor);
                } else {
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.vip_selected), null, null);
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, LoginActivity.class);
                break;
            case R.id.tab_more:
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
                if (isNormal) {
                    // The more tab picks a badge icon when PushService.HAVINGNEW is set, in both
                    // its normal and selected forms.
                    if(PushService.HAVINGNEW){
                        tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_icon_normal_n), null, null);
                    }else{
                        tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_normal), null, null);
                    }

                    tab.setTextColor(normalColor);
                } else {
                    if(PushService.HAVINGNEW){
                        tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_icon_selected_n), null, null);
                    }else{
                        tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.more_selected), null, null);
                    }
                    tab.setTextColor(selectedColor);
                }
                intent = new Intent(this, MoreActivity.class);
                break;

            default:
                break;
        }
        return intent;
    }

    /**
     * Tab items are looked up by positions 1 to 5. Each tab gets its title and the item id as its
     * view tag, then the saved tab is redrawn and reloaded, and the more tab shows the push flag.
     */
    private void loadTab(ModelResult mr) {
        if (null != mr) {
            ((TextView) findViewById(R.id.tab_home)).setText(mr.getTabItem(1).title);
            ((TextView) findViewById(R.id.tab_home)).setTag(mr.getTabItem(1).id);
            ((TextView) findViewById(R.id.tab_catalog)).setText(mr.getTabItem(2).title);
            ((TextView) findViewById(R.id.tab_catalog)).setTag(mr.getTabItem(2).id);
            ((TextView) findViewById(R.id.tab_lbs)).setText(mr.getTabItem(3).title);
            ((TextView) findViewById(R.id.tab_lbs)).setTag(mr.getTabItem(3).id);
            ((TextView) findViewById(R.id.tab_shop)).setText(mr.getTabItem(4).title);
            ((TextView) findViewById(R.id.tab_shop)).setTag(mr.getTabItem(4).id);
            ((TextView) findViewById(R.id.tab_more)).setText(mr.getTabItem(5).title);
            ((TextView) findViewById(R.id.tab_more)).setTag(mr.getTabItem(5).id);
            // Calling selectTab with the current id redraws it normal and then selected, so it
            // ends selected and its content starts. On first load this is the home tab.
            selectTab(mSelectedTabId);
            // The more tab is redrawn separately to match its selection state and the push flag.
            setDrawableById(R.id.tab_more, mSelectedTabId != R.id.tab_more);
        }
    }

    /**
     * A null intent leaves the current content as it is.
     */
    private void showTabContent(String id, Intent intent) {
        if (intent != null) {
            try {
                // Child activities are kept by id, so each tab id maps to one embedded activity
                // record. If starting fails, the warning is logged before removeAllViews runs, so
                // the previous content stays.
                final Window localWindow = getLocalActivityManager().startActivity(id, intent);
                mContainer.removeAllViews();
                mContainer.addView(localWindow.getDecorView());
            } catch (Exception e) {
                Log.w("MainIndexActivity", null, e);
            }
        }
    }
}
