/*
 * Browses the supply-demand menu tree from the app's HomeResult. Top-level menus sit in a
 * horizontal gallery, and the chosen menu's children fill a list. A list row with children expands
 * to show its own children in a small gallery. Choosing a leaf row, or an entry in that row
 * gallery, opens CatalogGoodsActivity. A path of ids in the "levels" extra can preselect menus and
 * open the goods screen directly. A "main_catalog" broadcast rebuilds the screen through init, and
 * the expanded row lives in the activity's selectedPos field, which ListAdapter reads and writes
 * while it draws rows.
 */
package com.jaldevex.wanjuzonghui.main;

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
import com.jaldevex.wanjuzonghui.view.ecommerce.NavGalleryAdapter;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.view.ecommerce.HomeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CatalogActivity extends Activity {
	
	private NavGalleryAdapter adapter;
	private ListAdapter listAdapter;
	private HomeResult home;
	private ArrayList<HomeItem.MenuItem> menus;
	/**
	 * Replaced by init when the path reaches the second or third level; otherwise these stay
	 * empty.
	 */
	private ArrayList<HomeItem.MenuItem> level2Menus = new ArrayList<HomeItem.MenuItem>();
	private ArrayList<HomeItem.MenuItem> level3Menus = new ArrayList<HomeItem.MenuItem>();
	/**
	 * The id path taken from the intent. It is passed on unchanged to goods screens opened by init
	 * and by leaf list rows.
	 */
	private ArrayList<Integer> levels;
	private int detailId = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_catalog);
		
		init();
		
		IntentFilter filter = new IntentFilter("main_catalog");
		// Only senders holding the app's broadcast permission reach this receiver. It is
		// unregistered in onDestroy to match.
		registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * "levels" is a path of menu ids, from the first level down. With no path, or an unknown
	 * first id, the first menu is selected. With a path, the matching submenu is selected, and
	 * with three or more ids the goods screen for a known third-level id opens at once.
	 */
	private void init() {
		home = WiseSiteApplication.getContext().getHomeResult();
		// With no home result, or no menus, the screen is left empty.
		if (null != home) {
			menus = home.getSupplyDemand().getMenus();
			if (null != menus && !menus.isEmpty()) {
				levels = getIntent().getIntegerArrayListExtra("levels");
				detailId = getIntent().getIntExtra("detailId", 0);
				if (null == levels || levels.isEmpty()) {
					initGallery(menus, 0);
				} else {
					int indexLevel1 = home.getSupplyDemand().findIndexById(levels.get(0));
					if (indexLevel1 != -1) {
						initGallery(menus, indexLevel1);
					} else {
						
						// An unknown first-level id selects the first menu, as with no path, and
						// the rest of the path is not followed.
						initGallery(menus, 0);
					}
					if(indexLevel1 != -1 && levels.size()>=2){
					    int indexLevel2 = menus.get(indexLevel1).findIndexById(levels.get(1));
					    if (indexLevel2 != -1) {
						    // Lists the second-level menus with the path's row expanded. This
						    // replaces the list that initGallery just built with no row expanded.
						    level2Menus = menus.get(indexLevel1).getSub();
						    updateListView(level2Menus, indexLevel2);
						    if (levels.size() >= 3) {
						    	
								level3Menus = level2Menus.get(indexLevel2).getSub();
								// An unknown third-level id opens no goods screen.
								int indexLevel3 = level2Menus.get(indexLevel2).findIndexById(levels.get(2));
	
								if (indexLevel3 != -1) {
									Intent i = new Intent(this, CatalogGoodsActivity.class);
									i.putExtra("level3Id", levels.get(2));
									i.putExtra("level3Name", level3Menus.get(indexLevel3).getTitle());
									i.putExtra("levels", levels);
									i.putExtra("detailId", detailId);
									startActivity(i);
								}
							}
					     }
					}
				}
			}
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("main_catalog".equals(action)){
				init();
			}
            // Called for any received intent. On an ordered broadcast it stops delivery to
            // lower-priority receivers.
            abortBroadcast();
		}
	};
	
	/**
	 * Reports a top-level menu tap to the "flowcount" service. It sends the menu's parent id, id
	 * and title, phone type 1, a blank IP and area, and the current local time as yyyy-MM-dd
	 * HH:mm:ss. The same mCountAction instance is reused for every report.
	 */
	public void uploadCount(String tabId, int titleId, String titleName) {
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
	
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {

		@Override
		public Integer parseJson(String json) throws Exception {
			JSONObject obj = new JSONObject(json);
			// The reply's "flag" field is the result. A missing field makes getInt throw, which
			// parseJson declares.
			return obj.getInt("flag");
			}
	};
	
	/**
	 * Each call builds a new adapter and click listener. selectedPos is the menu that is
	 * highlighted and whose children fill the list.
	 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> menus, int selectedPos) {
		Gallery gallery = (Gallery)findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(menus, this);
		gallery.setAdapter(adapter);
		
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// A tap reports the menu, highlights it and lists its children with no row
				// expanded.
				uploadCount(menus.get(pos).getParentId(), menus.get(pos).getId(), menus.get(pos).getTitle());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				updateListView(menus.get(pos).getSub(), -1);
			}
		});
		
		// Initial fill. menus.get needs a valid index, which init supplies by passing 0 or an
		// index it found.
		updateListView(menus.get(selectedPos).getSub(), -1);
	}


	private void updateListView(ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		ListView list = (ListView) findViewById(R.id.catalog_list);
		// A fresh adapter is created on each call, so the previous list's rows are dropped.
		listAdapter = new ListAdapter(this);
		listAdapter.setItems(items);
		list.setAdapter(listAdapter);
		// A new list starts with the given row expanded, or none for -1.
		listAdapter.setSelectedPos(selectedPos);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping anywhere on a row expands it, and tapping it again keeps it expanded.
				// For a leaf row, the redraw opens the goods screen through selectItem.
				listAdapter.setSelectedPos(position);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Shared between ListAdapter and the row rendering: -1 means no row is expanded. selectItem
	 * resets it to -1 after it opens a row with no children.
	 */
	private int selectedPos = -1;
	
	private void selectItem(HomeItem.MenuItem item, View v, int position) {
		// Lays a full-size tinted view over the row's FrameLayout to mark it as selected. Rows are
		// inflated anew on each draw, so these overlays do not pile up.
		TextView textView = new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
		((FrameLayout)v.findViewById(R.id.layout)).addView(textView);
		
		// A row with children expands into a class gallery with a down arrow. A leaf row opens the
		// goods screen with the current path and detail id.
		if (null != item.getSub() && !item.getSub().isEmpty()) {
			showClasses(item, v, position);
			v.findViewById(R.id.select_icon).setBackgroundResource(R.drawable.ec_catalog_list_down);
		} else {
			
			v.findViewById(R.id.select_icon).setVisibility(View.INVISIBLE);
			Intent i = new Intent(this, CatalogGoodsActivity.class);
			i.putExtra("level3Id", item.getId());
			i.putExtra("level3Name", item.getTitle());
			i.putExtra("levels", levels);
			i.putExtra("detailId", detailId);
			startActivity(i);
			// This selection applies to one render only, so the goods screen opens once; the next
			// notifyDataSetChanged draws every row unselected unless a row is set again.
			selectedPos = -1;
		}
		v.setPadding(3, 3, 3, 3);
	}
	
	/**
	 * The collapsed look is an up arrow, a white background and a hidden class gallery.
	 */
	private void unselectedItem(View v) {
		v.findViewById(R.id.select_icon).setBackgroundResource(R.drawable.ec_catalog_list_up);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		v.findViewById(R.id.class_gallery).setVisibility(View.GONE);
	}

	private void showClasses(HomeItem.MenuItem item, View v, final int pos) {
		final ArrayList<HomeItem.MenuItem> items = item.getSub();
		Gallery gallery = (Gallery)v.findViewById(R.id.class_gallery);
		final GalleryAdapter classAdapter = new GalleryAdapter(items, this);
		gallery.setAdapter(classAdapter);
		classAdapter.notifyDataSetChanged();
		// Entries here open the goods screen with only an id and a title. With no "levels" extra,
		// that screen shows its list without jumping to a details screen.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				classAdapter.notifyDataSetChanged();
				Intent i = new Intent(CatalogActivity.this, CatalogGoodsActivity.class);
				i.putExtra("level3Id", items.get(pos).getId());
				i.putExtra("level3Name", items.get(pos).getTitle());
				startActivity(i);
			}
		});
	}
	
	/**
	 * Feeds the class gallery inside an expanded row. Every view is inflated anew, and an item's
	 * id is its position.
	 */
	class GalleryAdapter extends BaseAdapter {
		private List<HomeItem.MenuItem> items;
		private Context context;
		
		public GalleryAdapter(ArrayList<HomeItem.MenuItem> items, Context context) {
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
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ec_class_list_item, null);
			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(item.getTitle());
			return view;
		}
		
	}
	
	/**
	 * Row adapter for the catalog list. setItems must run before the list queries it, since
	 * getCount reads the item list.
	 */
	class ListAdapter extends BaseAdapter {
		private List<HomeItem.MenuItem> items;
		private Context context;
		
		public ListAdapter(Context context) {
			this.context = context;
		}
		
		public void setItems(ArrayList<HomeItem.MenuItem> items) {
			this.items = items;
		}
		
		/**
		 * Writes the activity-level selectedPos, so the value is shared with the row click
		 * handlers and selectItem.
		 */
		public void setSelectedPos(int pos) {
			selectedPos = pos;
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
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call instead of reusing v, so each row starts with no
			// overlay and no expanded gallery.
			final View view = inflater.inflate(R.layout.ec_catalog_list_item, null);
			final ImageView image = (ImageView)view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getPic(), image));
			Util.measureSize(inflater.getContext(), image);
			
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(item.getTitle());
			// The info text is set only for a non-empty subtitle; otherwise the layout's own text
			// stays.
			if (!TextUtils.isEmpty(item.getSubTitle())) {
				final TextView info = (TextView)view.findViewById(R.id.info);
				info.setText(item.getSubTitle());
			}
			if (null != item.getSub() && !item.getSub().isEmpty()) {
				// The arrow panel toggles the row: tapping the expanded row collapses the list to
				// -1, and tapping any other row expands that row.
				view.findViewById(R.id.select_icon_panel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position == selectedPos) {
							listAdapter.setSelectedPos(-1);
						} else {
							listAdapter.setSelectedPos(position);
						}
						listAdapter.notifyDataSetChanged();
					}
				});
			} else {
				view.findViewById(R.id.select_icon_panel).setVisibility(View.INVISIBLE);
			}
			
			// Drawing the selected row runs selectItem, which starts the goods screen for a leaf
			// row; this is how a row tap opens it.
			if (selectedPos == position) {
				selectItem(item, view, position);
			} else {
				unselectedItem(view);
			}
			
			return view;
		}
		
	}

}
