/*
 * Shows the news section's menus as a horizontal gallery, with a list below it for the selected
 * menu, using the home result held by the application. init builds both views and reads intent
 * extras that can preselect a menu and open one detail page. It runs in onCreate and again on each
 * "main_info" broadcast. Tapping a gallery entry reports the choice through the shared count
 * action, reloads the list and moves the highlight.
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
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class InfoActivity extends Activity {
	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private NavGalleryAdapter adapter;
	private Gallery gallery;
	/**
	 * One action instance is reused for every count upload; its result is the integer "flag" of
	 * the response, and getInt throws when that key is missing.
	 */
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {

		@Override
		public Integer parseJson(String response) throws Exception {
			JSONObject ret = new JSONObject(response);

			return ret.getInt("flag");
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("main_info".equals(action))
			{
				init();
			}
			// Every broadcast this receiver gets is aborted, so an ordered "main_info" broadcast
			// is not passed on to lower-priority receivers.
			abortBroadcast();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_info);
		init();
		
		IntentFilter iFilter = new IntentFilter("main_info");
		// Only senders holding the application's broadcast permission can reach the receiver;
		// onDestroy unregisters it to pair with this call.
		registerReceiver(mBroadcastReceiver, iFilter, WiseSiteApplication.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private void init()
	{
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		if (home == null)
		{
			return;
		}
		items = home.getNews().getMenus();
		if(items==null||items.isEmpty()){
			return;
		}
		// Only the first type-1 menu is dropped, and from the list object getMenus returned, not a
		// copy. The loop breaks right after remove so the iterator is never advanced over the
		// changed list.
		for(HomeItem.MenuItem t:items){
			if(t.getType()==1){

				items.remove(t);
				break;
			}
		}
		ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("levels");
		int infoId = getIntent().getIntExtra("detailId", 0);
		// No level path was given, so the first menu is selected and listed. Removing the type-1
		// entry can empty the list, which then lists nothing, as when there are no menus.
		if (levels == null || levels.isEmpty()) {
			initGallery(items, 0);
			if (!items.isEmpty()) {
				updateListView(items.get(0).getId());
			}
			return;
		}
		
		
		// Only the first level is used: its id picks the highlighted gallery position and the list
		// contents. findIndexById runs on the same trimmed menus, so the position matches the
		// indexes of items.
		int id = levels.get(0);
		int pos = home.getNews().findIndexById(id);
		
		initGallery(items, pos);
		updateListView(id);
		// detailId defaults to 0, meaning no detail page; otherwise that page opens on top of the
		// list just set up.
		if (infoId != 0)
		{
			Intent intent = new Intent(this, ECInfoDetailsActivity.class);
			intent.putExtra("intent.id", infoId);
			startActivity(intent);
		}
	}
	
	/**
	 * A new adapter is built on each call, so switching menus replaces the previous one; nothing
	 * happens if the layout has no info_list.
	 */
	private void updateListView(int id) {
		ListView lv = (ListView) findViewById(R.id.info_list);
		if (lv != null) {
			ECInfoListAdatper listAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, this);
			listAdapter.setListView(lv);
			listAdapter.setTypeId(id);
			listAdapter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InfoItem info = (InfoItem) v.getTag();
					if (info != null) {
						Intent intent = new Intent(InfoActivity.this.getApplicationContext(),
								ECInfoDetailsActivity.class);
						intent.putExtra("info.entry", info);
						InfoActivity.this.startActivity(intent);
					}
				}
			});

			listAdapter.loadData();
		}
	}
	/**
	 * PhoneType is always 1 and IpAddress and areaname are sent empty; createdate is the device's
	 * current local time in the pattern yyyy-MM-dd HH:mm:ss.
	 */
	public void uploadCount(String parentId, int titleId, String titleName) {
		mCountAction.addJsonParam("ParentId", parentId);
		mCountAction.addJsonParam("TitleId", titleId);
		mCountAction.addJsonParam("TitleName", titleName);
		mCountAction.addJsonParam("PhoneType", 1);
		mCountAction.addJsonParam("IpAddress", "");
		mCountAction.addJsonParam("areaname", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCountAction.addJsonParam("createdate", sdf.format(new Date()));
		
		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}
	private void initGallery(final ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		gallery = (Gallery) findViewById(R.id.nav_gallery);

		adapter = new NavGalleryAdapter(items, this);
		gallery.setAdapter(adapter);
		adapter.setSelectedPos(selectedPos);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long rowId) {
				InfoActivity.this.uploadCount(items.get(position).getParentId(), items.get(position).getId(), items.get(position).getTitle());
				updateListView(items.get(position).getId());
				adapter.setSelectedPos(position);
				adapter.notifyDataSetChanged();
			}
		});
		
	}
}
