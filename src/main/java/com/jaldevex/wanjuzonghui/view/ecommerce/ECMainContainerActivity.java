/*
 * Hosts a bottom bar of six tabs and shows each tab's activity inside one frame, using the
 * ActivityGroup's local activity manager. On create it reads the shared home data. If that data is
 * present, initIndexer inflates the layout, labels the tabs from the data and selects the home
 * tab, or shows only an exit dialog when the device is offline. Tab clicks and four broadcast
 * actions both go through selectTab. selectTab restyles the old and new tab through
 * setDrawableById and then swaps the frame's content in showTabContent. The back-key prompt and
 * the load-failure prompt share one dialog field.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.utils.Util;

/**
 * 电商主页面
 */
public class ECMainContainerActivity extends ActivityGroup{
	/**
	 * Frame that holds the decor view of the current tab activity; it is assigned only in the
	 * online branch of initIndexer, and showTabContent relies on that branch having run.
	 */
	private FrameLayout mContainer;
    /**
     * Home data taken from the application; it is read in onCreate and again in initIndexer, and
     * it supplies the tab titles and ids.
     */
    private HomeResult home;
    /**
     * Tab currently highlighted. It starts at the home tab, so the first selectTab both resets and
     * re-highlights it, and it is updated only after the new content is shown.
     */
    private int mSelectedTabId = R.id.tab_home;
    /**
     * One dialog instance serves both prompts: whichever of the back-key or load-failure dialog is
     * built first stays in this field and is the one shown afterwards.
     */
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the application holds no home data, no layout is set and no receiver is registered;
        // onDestroy tolerates that.
        home = WiseSiteApplication.getContext().getHomeResult();
        if (home != null) {
            initIndexer();
            
            try{
                IntentFilter filter = new IntentFilter("sw.login");
    	        filter.addAction("main_catalog");
    	        filter.addAction("main_info");
    	        filter.addAction("main_lbs");
    	        filter.addAction("main_shop");
    	        // Only senders holding the application's broadcast permission can deliver these
    	        // actions; for "sw.login" the receiver only reveals the tab container.
    	        registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
            }catch (Exception e){
            	Log.e("container", e.toString());
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key reach here, so the isShowing check skips
        // a second show call; the event is still passed on to super afterwards.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (mDialog == null) {
                mDialog = showDialog(true, this.getString(R.string.shortcut_notify),
                        this.getString(R.string.exit_review), null, this.getString(R.string.cancel), null,
                        this.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends the whole process rather than only finishing this activity,
                                // so the embedded tab activities end with it.
                                Runtime.getRuntime().exit(0);
                            }
                        });
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 创建提示对话框（isCenter未使用），只创建不显示
     */
    public Dialog showDialog(boolean isCenter, String title, String msg,
            View contentView, String cancelbtnName,
            DialogInterface.OnClickListener cancelbtnListener, String okbtnName,
            DialogInterface.OnClickListener okbtnListener) {
    	// Each part is added only when its argument is non-null, so a null button name leaves that
    	// button out; the load-failure prompt relies on this to offer only a negative Exit button.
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
        // Dismissing before the window goes away avoids a leaked-window error when the activity is
        // destroyed with the prompt open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // unregisterReceiver throws when the receiver was never registered, which happens when
        // onCreate found no home data, so the exception is ignored.
        try{
            unregisterReceiver(mBroadcastReceiver);
        }catch (Exception e) {
        }
    }
    
    private void initIndexer() {
        setContentView(R.layout.ec_main_container);
        // Reads the home data again from the application rather than reusing the value from
        // onCreate.
        home = WiseSiteApplication.getContext().getHomeResult();
        if (home != null) {
        	// Tabs are built only when the device is online; otherwise the user's only way forward
        	// is the failure dialog's Exit button.
        	if (home != null && Util.isOnline(this)) {
                loadTab(home);
                mContainer = (FrameLayout) findViewById(R.id.container);
                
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
                // With the field's starting value this highlights the home tab and loads the
                // activity picked by the ecmodel extra.
                selectTab(mSelectedTabId);
            } else {
        		if (mDialog == null) {
                    mDialog = showDialog(true, this.getString(R.string.shortcut_notify),
                            this.getString(R.string.load_failed), null, this.getString(R.string.exit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Runtime.getRuntime().exit(0);
                                }
                            }, null, null);
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            } 
        }
    }
    
    /**
     * The old tab is reset before the new one is highlighted. When both ids are the same, as on
     * the first call, this order leaves the tab highlighted, while the reverse order would leave
     * it drawn as normal. The intent from the reset call is discarded.
     */
    private void selectTab(int tabId) {
        setDrawableById(mSelectedTabId, true);
        Intent intent = setDrawableById(tabId, false);
        showTabContent(String.valueOf(tabId), intent);
        mSelectedTabId = tabId;
    }
    
    /**
     * Variant used for broadcasts: the caller's intent, which already carries the broadcast's
     * extras, is shown instead of the one setDrawableById builds.
     */
    private void selectTab(int tabId, Intent intent) {
        setDrawableById(mSelectedTabId, true);
        setDrawableById(tabId, false);
        showTabContent(String.valueOf(tabId), intent);
        mSelectedTabId = tabId;
    }
    
    
    /**
     * Switches the tab's top icon and text color between normal and selected, and returns a fresh
     * intent for that tab's activity whatever isNormal is. An id outside the six tabs returns null
     * without touching any view.
     */
    private Intent setDrawableById(int tabId, boolean isNormal) {
    	TextView tab = (TextView) findViewById(tabId);
        Intent intent = null;
        
        int normalColor = getResources().getColor(R.color.tab_normal_text);
        int selectedColor = getResources().getColor(R.color.ec_tab_selected_text);
        
        switch (tabId) {
        case R.id.tab_home:
        	if (isNormal) {
        		tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_home_normal), null, null);
                tab.setTextColor(normalColor);
        	} else {
        		tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_home_selected), null, null);
                tab.setTextColor(selectedColor);
        	}
        	
        	// The home activity depends on this container's own launch extra ecmodel: 5, 7 and 8
        	// each pick a class. Any other value, including a missing extra read as 0, leaves the
        	// intent null, so showTabContent leaves the frame unchanged.
        	if(getIntent().getIntExtra("ecmodel", 0) == 5){
        		intent = new Intent(this, HomeActivity.class);
        	}else if(getIntent().getIntExtra("ecmodel", 0) == 7){
        		intent = new Intent(this, HomeActivty_NewOne.class);
        	}else if(getIntent().getIntExtra("ecmodel", 0) == 8){
        		intent = new Intent(this, HomeActivty_NewTwo.class);	
        	}
            break;
        case R.id.tab_catalog:
        	// Every tab except home makes the tab container visible; the home case leaves its
        	// visibility as it is.
        	findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
            
        	if (isNormal) {
        		tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ec_catalog_normal), null, null);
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
        default:
        	break;
        }
        
        return intent;
    }
    
    private void loadTab(HomeResult home) {
    	// Each tab label comes from one section of the home data: home from the page, catalog from
    	// supply and demand, info from news, and lbs, shop and more from the sections of those
    	// names. The section id is kept as an Integer tag on the tab.
    	if (home != null) {
        	((TextView)findViewById(R.id.tab_home)).setText(home.getPage().getTitle());
    		((TextView)findViewById(R.id.tab_home)).setTag(Integer.valueOf(home.getPage().getId()));
        	
        	((TextView)findViewById(R.id.tab_catalog)).setText(home.getSupplyDemand().getTitle());
    		((TextView)findViewById(R.id.tab_catalog)).setTag(Integer.valueOf(home.getSupplyDemand().getId()));
        	
        	((TextView)findViewById(R.id.tab_lbs)).setText(home.getLbs().getTitle());
    		((TextView)findViewById(R.id.tab_lbs)).setTag(Integer.valueOf(home.getLbs().getId()));
        	
        	((TextView)findViewById(R.id.tab_shop)).setText(home.getShop().getTitle());
    		((TextView)findViewById(R.id.tab_shop)).setTag(Integer.valueOf(home.getShop().getId()));
        	
        	((TextView)findViewById(R.id.tab_info)).setText(home.getNews().getTitle());
    		((TextView)findViewById(R.id.tab_info)).setTag(Integer.valueOf(home.getNews().getId()));
        	
    		((TextView)findViewById(R.id.tab_more)).setText(home.getMore().getTitle());
    		((TextView)findViewById(R.id.tab_more)).setTag(Integer.valueOf(home.getMore().getId()));
        }
    }
    
    /**
     * The tab's resource id, as a string, is the key in the local activity manager, so each tab's
     * embedded activity is tracked under its own key.
     */
    private void showTabContent(String id, Intent intent) {
        if (intent != null) {
            try {
                Window localWindow = getLocalActivityManager().startActivity(id, intent);
                // A kept tab activity gets the new intent too, so a jump's extras reach it.
                getLocalActivityManager().getActivity(id).setIntent(intent);
                // The frame shows one tab at a time: old content is removed before the chosen
                // activity's decor view is added.
                mContainer.removeAllViews();
                mContainer.addView(localWindow.getDecorView());
            } catch (Exception e) {
                // A failure is only logged, and the caller still records the tab as selected.
                Log.w("MainIndexActivity", null, e);
            }
        }
    }
    
    /**
     * Receives the tab-jump broadcasts registered in onCreate; it is registered without a handler,
     * so it runs on the main thread and can touch views directly.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Revealed for every registered action, including "sw.login", before the action is
            // matched.
            findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
            if ("main_catalog".equals(action)) {
            	// The broadcast intent itself is retargeted to the tab's activity class, so its
            	// extras reach that activity through showTabContent.
            	intent.setClass(ECMainContainerActivity.this, CatalogActivity.class);
            	selectTab(R.id.tab_catalog, intent);
            } else if ("main_info".equals(action)) {
            	intent.setClass(ECMainContainerActivity.this, InfoActivity.class);
            	selectTab(R.id.tab_info, intent);
            } else if ("main_lbs".equals(action)) {
            	intent.setClass(ECMainContainerActivity.this, LbsActivity.class);
            	selectTab(R.id.tab_lbs, intent);
            } else if ("main_shop".equals(action)) {
            	intent.setClass(ECMainContainerActivity.this, ShopActivity.class);
            	selectTab(R.id.tab_shop, intent);
            }
        }
    };
	
}
