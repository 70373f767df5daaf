/*
 * Shows the shop categories from the cached home result in a horizontal Gallery, with a list of
 * shops for the selected category below it. The optional extras "levels" and "detailId" choose the
 * first category and can open one shop's detail at once. Tapping a category reports a "flowcount"
 * statistic, reloads the list and moves the highlight. A "main_shop" broadcast re-runs init while
 * the activity is alive. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ShopActivity extends Activity {

	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private NavGalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_shop);

		init();
		
		IntentFilter filter = new IntentFilter("main_shop");
		// Only senders holding the app's broadcast permission can reach this receiver.
		registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("main_shop".equals(action)) {
				init();
			}
			// For an ordered broadcast, aborting stops it from reaching lower-priority receivers.
			abortBroadcast();
		}
	};
	
	private void init() {
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		if(home != null) {
			items = home.getShop().getMenus();
			// With no home result or no menus, the gallery and list are left unset.
			if(items==null || items.isEmpty()) return;
			ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("levels");
			int detailId = getIntent().getIntExtra("detailId", 0);
			if(levels == null || levels.isEmpty()){
				initGallery(items, 0);
				updateListView(items.get(0).getId());
			} else {
				// Only the first entry of "levels" is used, as the category id. findIndexById
				// turns that id into the gallery position to highlight.
				int infoId = levels.get(0);
				int index = home.getShop().findIndexById(infoId);
				initGallery(items, index);
				updateListView(infoId);
				// A detailId of 0 means no shop should be opened. Any other value opens that
				// shop's detail on top of this screen.
				if(detailId != 0) {
					Intent intent = new Intent(this, ECShopsDetailsActivity.class);
					intent.putExtra("intent.id", detailId);
					startActivity(intent);
				}
			}
			
		}
	}
	
	private void updateListView(int typeId) {
		ListView list = (ListView) findViewById(R.id.shop_list);
		if(list!=null) {
			// A new adapter is made on every call, filtered by typeId. This replaces the previous
			// category's list.
			ECInfoListAdatper infoAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this);
			infoAdapter.setListView(list);
			infoAdapter.setTypeId(typeId);
			infoAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopItem item = (ShopItem) v.getTag();
					if(item != null) {
						Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				}
			});
			infoAdapter.loadData();
		}
	}
	
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {
		@Override
		public Integer parseJson(String jsonString) throws Exception {
			JSONObject object = new JSONObject(jsonString);
			// The server's "flag" field becomes the action result.
			return object.getInt("flag");
		}
	};
	/**
	 * Sends the category's parent id, its id and its title, plus a phone type of 1 and the
	 * device's local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public void uploadCount(String tabId, int titleId ,String titleName) {
		mCountAction.addJsonParam("ParentId", tabId);
		mCountAction.addJsonParam("TitleId", titleId);
		mCountAction.addJsonParam("TitleName", titleName);
		mCountAction.addJsonParam("PhoneType", 1);
		mCountAction.addJsonParam("IpAddress", "");
		mCountAction.addJsonParam("areaname", "");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCountAction.addJsonParam("createdate", sdf.format(new Date()));
		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}
	
	private void initGallery(final ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		Gallery gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(items, this);
		gallery.setAdapter(adapter);
		// The selected position is set before notifying, so the redraw highlights it.
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// For example, tapping position 2 reports items[2]'s parent id, id and title, and
				// then loads shops for items[2]'s id.
				uploadCount(items.get(pos).getParentId(), items.get(pos).getId(), items.get(pos).getTitle());
				updateListView(items.get(pos).getId());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
			}
		});
	}

};
