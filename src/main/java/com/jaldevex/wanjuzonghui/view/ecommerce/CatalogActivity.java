/*
 * Shows a three-level menu tree from the application's cached home result: a horizontal gallery of
 * level-1 menus, a list of the chosen menu's children, and a gallery of level-3 children inside an
 * expanded list row. init reads the tree plus an optional "levels" id path and "detailId" from the
 * launching intent, preselects the matching gallery and list positions, and may open
 * CatalogGoodsActivity at once. Tapping a leaf row or a level-3 entry opens CatalogGoodsActivity
 * with that item's id and title. A "main_catalog" broadcast reruns init, and each level-1 tap also
 * submits a "flowcount" request.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CatalogActivity extends Activity{
	private HomeResult home;
	/**
	 * Top-level menus from the home result; reassigned on every init.
	 */
	private ArrayList<HomeItem.MenuItem> menus;
	/**
	 * Children of the level-1 and level-2 items matched by the intent's id path; only init fills
	 * them.
	 */
	private ArrayList<HomeItem.MenuItem> level2Menus = new ArrayList<HomeItem.MenuItem>();
	private ArrayList<HomeItem.MenuItem> level3Menus = new ArrayList<HomeItem.MenuItem>();
	private ListAdapter listAdapter;
	
	/**
	 * Id path from the intent, or null when absent; forwarded unchanged to the goods screen.
	 */
	private ArrayList<Integer> levels ;
	/**
	 * Item id from the intent; 0 when the extra is missing.
	 */
	private int detailId  ;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_catalog);
		
		init();
		
		//定制广播接收器
		IntentFilter filter = new IntentFilter("main_catalog");
		
		// Only senders holding the application permission reach this receiver; the registration
		// must be undone in onDestroy or the receiver leaks with the activity.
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
			if("main_catalog".equals(action)){
				init();
			}
			// Stops an ordered broadcast here so receivers of lower priority don't get it.
			abortBroadcast();
		}
	};
	
	/**
	 * Does nothing when the home result is null or has no menus, so the screen keeps its previous
	 * state. Example: levels [5, 12], where 5 is level-1 index 2 and 12 is index 1 of its
	 * children: the gallery selects 2, the list shows that menu's children with row 1 selected,
	 * and the goods screen opens with level3Id 12.
	 */
	private void init(){
		home = WiseSiteApplication.getContext().getHomeResult();
		
		if(home != null){
			//已经取得数据
			menus = home.getSupplyDemand().getMenus();
			if(menus != null && !menus.isEmpty()){
				//返回UI要用的数据
				levels = this.getIntent().getIntegerArrayListExtra("levels");
				detailId  = this.getIntent().getIntExtra("detailId", 0) ;
				
				if(levels != null && !levels.isEmpty() ){
					// 根据分类Id，直接去相应的列表页面
					int indexLevel1 = home.getSupplyDemand().findIndexById(levels.get(0));
					if(indexLevel1 != -1){
						initGallery(menus, indexLevel1);
					}else{
						// An unknown level-1 id selects the first menu, as when no path is given,
						// and the rest of the path is not followed.
						initGallery(menus, 0);
					}
					
					// Following the path needs a known level-1 id and at least two ids.
					if(indexLevel1 != -1 && levels.size() >= 2){
						int indexLevel2 = menus.get(indexLevel1).findIndexById(levels.get(1));
						if(indexLevel2 != -1){
							//点击事件的替换,直接跳转
							level2Menus = menus.get(indexLevel1).getSub();		
							
							// Replaces the list that initGallery just built, this time with a
							// preselected row; that row is drawn through selectItem.
							updateListView(level2Menus, indexLevel2);
							if(levels.size() >= 3 ){
								// Path of three or more ids: the third id is looked up among the
								// level-2 item's children, and its title and id are forwarded to
								// the goods screen. An unknown third id opens no goods screen.
								level3Menus = level2Menus.get(indexLevel2).getSub();
																
								//选中第3级
								int indexLevel3 = level2Menus.get(indexLevel2).findIndexById(levels.get(2));
								if(indexLevel3 != -1){
									Intent i = new Intent(this, CatalogGoodsActivity.class);
									i.putExtra("level3Id", levels.get(2));
									i.putExtra("level3Name", level3Menus.get(indexLevel3).getTitle());
									i.putExtra("levels", levels);
									i.putExtra("detailId", detailId);
									startActivity(i);
								}
							}else if(levels.size() == 2){
								Intent i = new Intent(this, CatalogGoodsActivity.class);
								i.putExtra("level3Id", levels.get(1));
								i.putExtra("level3Name", level2Menus.get(indexLevel2).getTitle());
								i.putExtra("levels", levels);
								i.putExtra("detailId", detailId);
								startActivity(i);
							}
						}
						
					}
				}else{
					initGallery(menus, 0);
				}
			}
		}
	}
	
	/**
	 * Builds a new gallery adapter on every call; the click listener uses the menus parameter, not
	 * the field. selectedPos must be a valid index into menus.
	 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> menus, int selectedPos){
		Gallery gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(menus, this);
		gallery.setAdapter(adapter);
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The tap is reported to the server before the selection changes.
				uploadCount(menus.get(pos).getParentId(), menus.get(pos).getId(), menus.get(pos).getTitle());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				
				// A newly chosen level-1 menu shows its children with no row selected.
				updateListView(menus.get(pos).getSub(), -1);
			}
		});
		
		updateListView(menus.get(selectedPos).getSub(), -1);
	}
	/**
	 * Set in initGallery and read by the gallery's click listener.
	 */
	private NavGalleryAdapter adapter;
	
	/**
	 * Clears the selected row on return, so redrawing doesn't rerun selectItem, which would reopen
	 * the goods screen for a leaf row. No change notification is sent, so this shows only when
	 * rows are next drawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(listAdapter != null){
			listAdapter.setSelectedPos(-1);
		}
	}
	
	/**
	 * Each call makes a fresh adapter and stores it in listAdapter; the click handlers read that
	 * field, so they always act on the newest adapter. A selectedPos of -1 selects nothing.
	 */
	private void updateListView(ArrayList<HomeItem.MenuItem> items, int selectedPos){
		ListView list = (ListView) findViewById(R.id.catalog_list);
		listAdapter = new ListAdapter(this);
		listAdapter.setItems( items);
		list.setAdapter(listAdapter);
		if(selectedPos != -1){
			listAdapter.setSelectedPos(selectedPos);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The redraw sends the tapped row through selectItem: a leaf opens the goods
				// screen, and a row with children expands.
				listAdapter.setSelectedPos(pos);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Holds at most one selected row, with -1 meaning none; getView expands or marks only that
	 * row.
	 */
	class ListAdapter extends BaseAdapter{
		private List<HomeItem.MenuItem> items;
		private int selectedPos = -1;
		private Context context;
		public ListAdapter(Context context){
			this.context = context;
		}
		public void setItems(ArrayList<HomeItem.MenuItem> items){
			this.items = items;
		}
		
		public void setSelectedPos(int pos){
			this.selectedPos = pos;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final HomeItem.MenuItem item = items.get(position);
			
			// Inflates a new row every time instead of reusing v, because selectItem adds a mask
			// view and padding that a recycled row would keep.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ec_catalog_list_item, null);
			
			ImageView image =(ImageView) view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getPic(), image));
			Util.measureSize(inflater.getContext(), image);
			
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.getTitle());
			
			if(!TextUtils.isEmpty(item.getSubTitle())){
				TextView info = (TextView) view.findViewById(R.id.info);
				info.setText(item.getSubTitle());
			}
			
			// Only rows with children get the arrow panel. Tapping it on the selected row
			// collapses it to -1, and on any other row selects that row.
			if(item.getSub() != null && !item.getSub().isEmpty()){
				view.findViewById(R.id.select_icon_panel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(position == selectedPos){
							listAdapter.setSelectedPos(-1);
						}else{
							listAdapter.setSelectedPos(position);
						}
						listAdapter.notifyDataSetChanged();
					}
				});
			}else{
				view.findViewById(R.id.select_icon_panel).setVisibility(View.INVISIBLE);
			}
			
			// selectItem runs each time the selected row is drawn, not only when it is tapped.
			if(selectedPos == position){
				selectItem(item, view, position);
			}else{
				unselectedItem(view);
			}
			
			return view;
		}
	}
	
	/**
	 * Fills the one shared count action and submits it. createdate is local time, such as
	 * 2000-01-31 13:05:09. PhoneType is always 1, and the address fields are sent empty.
	 */
	public void uploadCount(String tabId, int titleId, String titleName){
		mCountAction.addJsonParam("ParentId", tabId);
		mCountAction.addJsonParam("TitleId", titleId);
		mCountAction.addJsonParam("TitleName", titleName);
		mCountAction.addJsonParam("PhoneType", 1);
		mCountAction.addJsonParam("IpAddress", "");
		mCountAction.addJsonParam("areaname", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCountAction.addJsonParam("createdate", sdf.format(new Date()));
		
		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}
	/**
	 * One action instance serves every gallery tap. It parses the integer "flag" from the JSON
	 * response, but no listener is set here, so this class never reads the parsed value.
	 */
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(
			SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {
		@Override
		public Integer parseJson(String response) throws Exception {
			JSONObject json = new JSONObject(response);
			return json.getInt("flag");
		}
	};
	
	/**
	 * Marks the row by laying a full-size view in the mask_bg color over its FrameLayout. A row
	 * with children shows its level-3 gallery and a down arrow. A leaf row opens the goods screen
	 * with levels and detailId forwarded.
	 */
	private void selectItem(final HomeItem.MenuItem item, View v, final int position) {
		TextView textView = new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
		
		FrameLayout layout = (FrameLayout) v.findViewById(R.id.layout);
		layout.addView(textView);
		if(item.getSub() != null && !item.getSub().isEmpty()){
			showClasses(item, v, position);
			v.findViewById(R.id.select_icon).setBackgroundResource(R.drawable.ec_catalog_list_down);
		}else{
			v.findViewById(R.id.select_icon).setVisibility(View.INVISIBLE);
			//直接点击以后，跳转到列表
			Intent i = new Intent(this, CatalogGoodsActivity.class);
			i.putExtra("level3Id", item.getId());
			i.putExtra("level3Name", item.getTitle());
			i.putExtra("levels", levels);
			i.putExtra("detailId", detailId);
			
			startActivity(i);
		}				
		v.setPadding(3, 3, 3, 3);
	}
	
	/**
	 * Undoes the expanded look: up arrow, white background, level-3 gallery hidden.
	 */
	private void unselectedItem(View v){
		v.findViewById(R.id.select_icon).setBackgroundResource(R.drawable.ec_catalog_list_up);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		v.findViewById(R.id.class_gallery).setVisibility(View.GONE);
	}
	
	/**
	 * Fills the row's level-3 gallery from the item's children; each tap opens the goods screen
	 * for that child.
	 */
	private void showClasses(HomeItem.MenuItem item, View v, int pos){	
		final ArrayList<HomeItem.MenuItem> items = item.getSub();
		
		Gallery gallery = (Gallery) v.findViewById(R.id.class_gallery);
	
		final GalleryAdapter classAdapter = new GalleryAdapter(items, this);
		gallery.setAdapter(classAdapter);
		classAdapter.notifyDataSetChanged();
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				classAdapter.notifyDataSetChanged();
				// Only the id and title are passed, not levels or detailId, so
				// CatalogGoodsActivity opens none of its detail screens.
				Intent i = new Intent(CatalogActivity.this, CatalogGoodsActivity.class);
				i.putExtra("level3Id", items.get(pos).getId());
				i.putExtra("level3Name", items.get(pos).getTitle());
				startActivity(i);
			}
		});
	}

	/**
	 * Level-3 gallery cells show only the title.
	 */
	class GalleryAdapter extends BaseAdapter{
		private List<HomeItem.MenuItem> items;
		private Context context;
		
		public GalleryAdapter(ArrayList<HomeItem.MenuItem> items, Context context){
			this.items = items;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HomeItem.MenuItem item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ec_class_list_item, null);
			
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(item.getTitle());

			return view;
		}
		
	}
}
