/*
 * Shows a list of location-service categories from the server, a rotating ad banner taken from the
 * application's home result, and the current city found by Baidu location. onCreate starts the map
 * manager, then init builds the location client, the list click handler and a loading dialog. Only
 * when a home result exists does onCreate go on to register the "main_lbs" receiver and set up the
 * ads, the category list, the city picker and search. Each location fix stores startPoint and
 * shows the city; a handler message then drops the listener. The cityId chosen at start or in the
 * picker is passed to each shops screen opened from here.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.AdvListAdapter;
import com.jaldevex.wanjuzonghui.protocol.action.LbsAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.protocol.result.AdvResult;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.LbsResult;
import com.jaldevex.wanjuzonghui.utils.CycledThread;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活便利
 * 
 * */
public class LbsActivity extends Activity {
	protected AdvResult adResult;
	private HomeResult home;
	/**
	 * Replaced by each successful category load; the item click handler looks rows up here by
	 * position, so it must hold the list the adapter shows.
	 */
	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
	private ListView listview;
	private LocationClient mLocationClient;

	private View smallAd;
	private ArrayList<Adv> advs; 
	/**
	 * Its first entry, if any, is a category id; after each category load the shops screen for the
	 * matching category opens on its own. Set from the starting intent and from the broadcast.
	 */
	private ArrayList<Integer> levels;
	
	private BMapManager mapManager;

	private ProgressDialog mProgressDialog;
	
	
	/**
	 * Starts empty; init fills it from the intent or the default, and onActivityResult replaces it
	 * with the picked city's id.
	 */
	private String cityId = "";
	
	protected AdvListAdapter mAdvAdapter;
	protected CycledThread mSlidAdvThread;
	
	/**
	 * On action main_lbs it takes new levels from the intent and reloads the categories, which may
	 * open a shops screen.
	 */
	private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){  
		@Override  
    	public void onReceive(Context context, Intent intent) {  
      		String action = intent.getAction();  
      		if("main_lbs".equals(action)){
          		levels = intent.getIntegerArrayListExtra("levels");
          		setListEvent();
            }
      		abortBroadcast();	//终止向下广播
    	}  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapManager = WiseSiteApplication.getContext().getBMapMan();

		// When the application holds no manager it creates one, but mapManager stays null here, so
		// onPause and onDestroy leave that one alone.
		if (mapManager == null) {
			WiseSiteApplication.getContext().initMapManager();
		} else {
			if(mapManager.start()){
				mapManager.start();
			}
		}
		this.setContentView(R.layout.ec_main_lbs);
		init();
		if (home == null)
			return;
		IntentFilter filter = new IntentFilter("main_lbs");
		// Registered only when home is set; onDestroy unregisters it under the same check, so
		// register and unregister stay paired.
		registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);

		//网络广告
		initSmallAdv();
		setListEvent();
		setSelectCityEvent();
		setSearchEvent();
	}

	private void init() {
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home != null) {
			// Everything in init runs only when the application already holds a HomeResult. If it
			// is null, mLocationClient and listview stay null, onCreate sets up nothing more, and
			// onResume, onPause and onDestroy leave the client alone.
			mLocationClient = new LocationClient(WiseSiteApplication.getContext());
			mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
			LocationClientOption option = new LocationClientOption();
			option.setPriority(2); // 设置定位优先级
			option.setAddrType("all"); // 返回的定位结果包含地址信息
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
			option.setScanSpan(500); // 设置发起定位请求的间隔时间为500ms
			option.disableCache(true); // 禁止启用缓存定位
			option.setPoiExtraInfo(true);
			// This call comes after the 500 ms one, so 3000 ms is the span the client receives.
			option.setScanSpan(3000);

			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(BDListener);
			if (mLocationClient != null && !mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			// Asks for a first fix at once through the handler, which calls requestLocation.
			stopReqCityHandler.sendEmptyMessage(LOCATION);
			
			// setSearchEvent later puts a listener with the same action on this view, replacing
			// this one.
			findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LbsActivity.this,com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity.class);
					startActivity(intent);
				}
			});
			
			
			levels = getIntent().getIntegerArrayListExtra("levels");
			cityId = getIntent().getStringExtra("cityId");
			// When the intent has no city id, the fixed default 440300 is used; onActivityResult
			// applies the same default.
			if(Util.isEmpty(cityId))
				cityId ="440300";
			listview = (ListView) this.findViewById(R.id.listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					LbsItem item = items.get(position);
					Intent i = new Intent(LbsActivity.this, LbsShopsActivity.class);
					i.putExtra("cityId", cityId);
					i.putExtra("cityName",item.getName());
					i.putExtra("lbsTypeId", item.getId());
					// startPoint stays null until the first fix. It holds micro-degrees, so
					// dividing by 1,000,000 gives degrees, e.g. 22543099 becomes 22.543099.
					if(startPoint != null){
						i.putExtra("longitude", startPoint.getLongitudeE6()/1000000.0);
						i.putExtra("latitude", startPoint.getLatitudeE6()/1000000.0);
					}
					
					startActivity(i);
				}
			});
			// The dialog is dismissed after 5 seconds whether or not the list has loaded; any
			// exception from dismiss is swallowed.
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						mProgressDialog.dismiss();
					}catch(Exception ex){
						
					}
				}
			}, 5000);
		}
	}

	@Override
	protected void onResume() {
		// A set home means init created the client; this restarts it after onPause stopped it.
		if (home != null && mLocationClient.isStarted() == false) {
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mapManager != null) {
			mapManager.stop();
		}
		if (home != null) {
			mLocationClient.stop();
		}

		super.onPause();
	}

	private GeoPoint startPoint;
	/**
	 * Receives fixes until a non-empty city arrives; that posts GETCITY_RESULT, whose handler
	 * unregisters this listener, so later fixes no longer change startPoint or the label.
	 */
	BDLocationListener BDListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation loc) {
		}

		@Override
		public void onReceiveLocation(BDLocation result) {
			// Degrees become integer micro-degrees for GeoPoint, e.g. latitude 22.543099 becomes
			// 22543099.
			startPoint = new GeoPoint((int) (result.getLatitude() * 1e6),
					(int) (result.getLongitude() * 1e6));
			String cur_city = result.getCity();
			TextView tvCity = (TextView) findViewById(R.id.lbs_city);
			// The label is written even when the city is null or empty; only a non-empty name
			// stops the listener.
			tvCity.setText(cur_city);
			if (cur_city != null && !cur_city.equals(""))
				stopReqCityHandler.sendEmptyMessage(GETCITY_RESULT);
		}
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1: {
			if (intent == null) { 
				// Request code 1 is the city picker started in setSelectCityEvent. If the picker
				// is cancelled without a result intent, the city id and its label stay as they were.
				break;
			} else {
				// A returned intent always replaces cityId; the label keeps its old text when no
				// name comes back.
				cityId = intent.getStringExtra("cityId");
				
				if(TextUtils.isEmpty(cityId)){
					cityId = "440300";
				}
				String cityname = intent.getStringExtra("cityName");
				if(!Util.isEmpty(cityname))
					((TextView)findViewById(R.id.lbs_city)).setText(cityname);
				
			}
			break;
		}

		default:
			break;
		}

	}
	
	 /**
	  * Position of the next ad in advs for the banner rotation.
	  */
	 protected int index = 0;
	 /**
	  * Gives the adapter the home result's LBS ads. When there is at least one ad and the banner
	  * view exists, it shows the banner, starts the rotation and makes the banner open the ad's
	  * url in the web view screen.
	  */
	 private void initSmallAdv() {
		smallAd = findViewById(R.id.adv_small);

		mAdvAdapter = new AdvListAdapter(this);
		
		View.OnClickListener adClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The rotation sets the tag only for an ad whose bitmap is loaded, so a click
					// before that finds no tag and does nothing.
					Adv ad = (Adv) v.getTag();
					if(ad !=null && ad.url !=null){
						Intent intent = new Intent(LbsActivity.this, WebViewActivity.class);
						intent.putExtra("url", ad.url);
						intent.putExtra("title", ad.title);
						startActivity(intent);
					}
				} catch (Exception ex) {

				}
			}
		};
		
		mAdvAdapter.setAdClick(adClick);
		// onCreate calls this only when init found a home result.
		advs = home.getLbs().getAdvs();
		
		if(advs!=null && advs.size()!=0){
			mAdvAdapter.setList(advs);
		}

		if (advs != null && advs.size() != 0  && smallAd != null) {
			smallAd.setVisibility(View.VISIBLE);
			startAutoSlidAdv();
			smallAd.setOnClickListener(adClick);
		}
	}
	
	/**
	 * Creates and starts the rotation thread only once. Each run posts to the UI thread, shows the
	 * ad at index if its bitmap is loaded, then moves index on and wraps at the end; with 3 ads
	 * index goes 0, 1, 2, 0. An ad without a bitmap leaves the banner showing the previous one.
	 */
	protected void startAutoSlidAdv(){
		if(mSlidAdvThread == null){

			mSlidAdvThread = new CycledThread(new Runnable() {
				
				@Override
				public void run() {

					LbsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
			              	try {
								if(advs !=null && advs.size()>0){
									Adv adv = advs.get(index++);
									if(adv.bitmap != null){
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if(index >=advs.size()){
										index = 0;
									}
								}
			              	} catch (Exception e) {
								e.printStackTrace();
							}
			            }
					});
				}
			}, 6000);
			mSlidAdvThread.start();
		}
	}

	private void setListEvent() {
		// Sends the LbsType request. On a non-empty result it sets a new adapter on the list, and
		// if levels is not empty it opens the shops screen for each category whose id equals
		// levels.get(0). An error changes nothing on screen.
		LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON , "LbsType");
		lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>() {
			@Override
			public void onSucceed(LbsResult result) {
				items = result.getItems();
				if (items != null && !items.isEmpty()) {
					ListAdapter adapter = new ListAdapter(items, LbsActivity.this);
					listview.setAdapter(adapter);
				
					if (levels != null && !levels.isEmpty()) {
						for (LbsItem i : items) {
							if (i.getId() == levels.get(0)) {
								Intent intent = new Intent(LbsActivity.this,LbsShopsActivity.class);
								intent.putExtra("cityId",cityId);
								intent.putExtra("cityName",i.getName());
								intent.putExtra("lbsTypeId", i.getId());
								startActivity(intent);
							}
						}
					}
				}
			}

			@Override
			public void onError(int resultCode) {
				
			}
		});
		ProtocolManager.getProtocolManager().submitAction(lbsAction);
		
	}

	private void setSelectCityEvent() {
		findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LbsActivity.this, LbsAreaActivity.class);
				// onActivityResult reads the picked city only for request code 1.
				startActivityForResult(i, 1);
			}
		});
	}
	
	
	private void setSearchEvent(){
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this,com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Inflates a new row for each position showing the category name and description; getItemId is
	 * the position itself.
	 */
	class ListAdapter extends BaseAdapter {
		private List<LbsItem> items;
		private Context context;

		public ListAdapter(ArrayList<LbsItem> items, Context context) {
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
			LbsItem item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ec_lbs_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.lbs_type);
			TextView desc = (TextView) view.findViewById(R.id.lbs_desc);
			name.setText(item.getName());
			desc.setText(item.getDesc());
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// The home checks match init and onCreate, so the location client and the receiver are
		// released only if they were set up.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		if (home != null) {
			mLocationClient.unRegisterLocationListener(BDListener);
			mLocationClient.stop(); 
			unregisterReceiver(mBroadcastReceiver);
		}
		// Stops the banner rotation if initSmallAdv started one.
		if (mSlidAdvThread != null)
			mSlidAdvThread.stop();

		super.onDestroy();
	}

	private final int GETCITY_RESULT = 100;
	private final int LOCATION = 101;
	/**
	 * LOCATION asks the client for a fix and GETCITY_RESULT removes the location listener. Both
	 * cases use mLocationClient, which init creates before it posts LOCATION.
	 */
	private Handler stopReqCityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCITY_RESULT:
				mLocationClient.unRegisterLocationListener(BDListener);
				break;
			case LOCATION:
				mLocationClient.requestLocation();
				break;
			default:
				break;
			}
		}
	};
}
