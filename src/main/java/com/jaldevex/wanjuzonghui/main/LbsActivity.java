/*
 * Shows location-based service categories: when the application has a home result, it starts the
 * location client, which fills the city label and records the current point, and it requests the
 * category list from the server. Tapping a category opens LbsShopsActivity with the city id, the
 * category, and the coordinates once a fix exists. A "main_lbs" broadcast carrying levels reloads
 * the list and opens the category whose id matches the first level. A small ad banner cycles
 * through the home result's ads every six seconds. The lifecycle methods start and stop the
 * location client and release the map manager, the ad thread and the receiver.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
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
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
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
import com.jaldevex.wanjuzonghui.view.ecommerce.LbsAreaActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LbsItem;
import com.jaldevex.wanjuzonghui.view.ecommerce.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * LBS
 */
public class LbsActivity extends Activity {
	private Location location;
	private ListView listview;
	private HomeResult home;
	private BMapManager mapManager;
	/**
	 * The current point in microdegrees, set by the location listener and null until the first
	 * fix.
	 */
	private GeoPoint startPoint;
	private View smallAd;
	private ArrayList<LbsItem> items;
	private ProgressDialog mProgressDialog;
	/**
	 * City sent to the shops screen, replaced from the launching intent, the city picker, or
	 * "440300" when either gives an empty value.
	 */
	private String cityId;
	/**
	 * Category ids from an intent; only the first element is compared against the list.
	 */
	private ArrayList<Integer> levels;
	
	public LbsActivity() {
		cityId = "";
		items = new ArrayList<LbsItem>();
	}
	/**
	 * 接收 main_lbs 广播后重新加载列表
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("main_lbs".equals(action)) {
				// The levels from the broadcast replace the current ones, and then the category
				// list is requested again so the matching category can open.
				levels = intent.getIntegerArrayListExtra("levels");
				setListEvent();
			}
			// abortBroadcast keeps lower-priority receivers from getting an ordered broadcast.
			abortBroadcast();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapManager = WiseSiteApplication.getContext().getBMapMan();
		// Asks the application to set up the map manager when it has none yet.
		if (null == mapManager) {
			WiseSiteApplication.getContext().initMapManager();
		}
		setContentView(R.layout.main_lbs);
		init();
		// With no home result, init built nothing, so registration, the ad and the list are all
		// skipped.
		if (null == home) {
			return;
		}
		// 注册Receiver
		IntentFilter filter = new IntentFilter("main_lbs");
		// The receiver is registered only under the same home condition that onDestroy uses to
		// unregister it.
		registerReceiver(mBroadcastReceiver, filter, WiseSiteApplication.BROADCAST_PERMISSION, null);
		initSmallAdv();
		setListEvent();
		setSelectCityEvent();
		setSearchEvent();
	}


	private void init() {
		home = WiseSiteApplication.getContext().getHomeResult();
		// With no home result the location client is never built, onCreate sets up nothing more,
		// and onResume, onPause and onDestroy leave the client alone.
		if (null != home) {
		

			// 声明LocationClient类
			mLocationClient = new LocationClient(WiseSiteApplication.getContext());
			mLocationClient.setAK("YOUR_BAIDU_AK");
			// 配置定位SDK参数
			LocationClientOption option = new LocationClientOption();


			option.setPriority(2); // 设置定位模式
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
			option.setScanSpan(500);// 设置发起定位请求的间隔时间为500ms
			option.disableCache(true); // 禁止启用缓存定位
			option.setPoiExtraInfo(true); // 允许获取更多地址信息
			// This later call overrides the 500 ms span set above, so location requests repeat
			// every 3000 ms.
			option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
			mLocationClient.setLocOption(option);
			// 注册监听函数
			mLocationClient.registerLocationListener(BDListener);
			if (null != mLocationClient && false == mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			// The LOCATION message makes the handler call requestLocation on the main thread.
			stopReqCityHandler.sendEmptyMessage(LOCATION);
			findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LbsActivity.this,SearchActivity.class);
					startActivity(intent);
				}
			});

			// Categories to open automatically and the starting city both come from the launching
			// intent.
			levels = getIntent().getIntegerArrayListExtra("levels");
			cityId = getIntent().getStringExtra("cityId");
			if (Util.isEmpty(cityId)) {
				cityId = "440300";
			}
			listview = (ListView) findViewById(R.id.listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Reads the activity's items field, which setListEvent replaces with the same
					// list the adapter was built from, so positions line up.
					LbsItem item = items.get(pos);
					Intent i = new Intent(LbsActivity.this, LbsShopsActivity.class);
					i.putExtra("cityId", cityId);
					i.putExtra("cityName", item.getName());
					i.putExtra("lbsTypeId", item.getId());
					if (null != startPoint) {
						// Converts microdegrees back to degrees, for example 22543000 becomes
						// 22.543.
						i.putExtra("longitude", startPoint.getLongitudeE6() / 1E6);
						i.putExtra("latitude", startPoint.getLatitudeE6() / 1E6);
					}
					startActivity(i);
				}

			});

			// The loading dialog closes after 5 seconds whether or not the list has arrived, and
			// any exception from dismiss is ignored.
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception ex) {
					}
				}
			}, 5000);
		}
	}

	@Override
	protected void onResume() {
		// The client is restarted only if init created it, which requires a home result.
		if (null != home && false == mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (null != mapManager) {
			mapManager.stop();
		}
		if (null != home) {
			mLocationClient.stop();
		}
		super.onPause();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 1 comes from the select-city button; a cancelled pick (null intent) keeps
		// the city chosen before.
		case 1:
			// Request code 1 comes from the select-city button, and a cancelled pick returns a
			// null intent that leaves the earlier city in place.
			if(null == intent){
				break;
			}
			cityId = intent.getStringExtra("cityId");
			if (TextUtils.isEmpty(cityId)) {
				cityId = "440300";
			}
			String cityName = intent.getStringExtra("cityName");
			// The label changes only when the picker returned a non-empty name.
			if (false == Util.isEmpty(cityName)) {
				((TextView) findViewById(R.id.lbs_city)).setText(cityName);
			}
			break;
		}
	}

	protected AdvListAdapter mAdvAdapter;
	/**
	 * Position of the next ad to show, which wraps back to 0 after the last one.
	 */
	protected int index = 0;
	protected CycledThread mSlidAdvThread;
	protected AdvResult adResult;
	private ArrayList<Adv> advs;

	/*
	 * 轮循切换广告
	 */
	private void initSmallAdv() {
		smallAd = findViewById(R.id.adv_small);
		mAdvAdapter = new AdvListAdapter(this);
		View.OnClickListener adClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The tag is the ad currently shown, set by the slide thread, so a tap before
					// the first image is shown finds null and does nothing.
					Adv ad = (Adv) v.getTag();
					if (null != ad && null != ad.url) {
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

		// Only a non-empty ad list is given to the adapter, and only then is the banner shown and
		// cycling started.
		if(null != advs && 0 != advs.size()){
			mAdvAdapter.setList(advs);
		}

		if (null != advs && 0 != advs.size() && null != smallAd) {

			smallAd.setVisibility(View.VISIBLE);

			this.startAutoSlidAdv();
			smallAd.setOnClickListener(adClick);
		}
	}

	/**
	 * 切换时间为6秒钟
	 */
	protected void startAutoSlidAdv() {
		// Only one slide thread is ever created, so repeated calls do nothing.
		if (null == mSlidAdvThread) {
			// The Runnable is the repeated task and 6000 is the period in milliseconds that
			// CycledThread is given.
			mSlidAdvThread = new CycledThread(new Runnable() {
				@Override
				public void run() {
					// runOnUiThread makes the view change on the main thread whatever thread
					// CycledThread runs this on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (advs != null && advs.size() > 0) {
									// With three ads this shows 0, 1, 2 and then resets index to
									// 0. An ad without a bitmap still uses up its turn, so the
									// previous image stays shown.
									Adv adv = advs.get(index++);
									if (adv.bitmap != null) {
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if (index >= advs.size()) {
										index = 0;
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				}
			}, 6000);

			mSlidAdvThread.start();
		}
	}

	private void setListEvent() {
		// Each call submits a fresh "LbsType" request, and its success callback rebuilds the
		// adapter.
		final LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsType");

		lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>() {
			public void onSucceed(LbsResult result) {
				// The server list replaces the field that the item click handler reads.
				items = result.getItems();
				if (null != items && !items.isEmpty()) {
					ListAdapter adapter = new ListAdapter(items, LbsActivity.this);
					listview.setAdapter(adapter);
					
					
					// Every item whose id equals the first level opens a shops screen, without
					// coordinates, unlike a tap on a row.
					if (null != levels && !levels.isEmpty()) {
						
						for(LbsItem item : items){
							if(item.getId() == levels.get(0)){
								Intent intent = new Intent(LbsActivity.this, LbsShopsActivity.class);
								intent.putExtra("cityId", cityId);
								intent.putExtra("cityName", item.getName());
								intent.putExtra("lbsTypeId", item.getId());
								startActivity(intent);
							}
						}
						
					}
					
				}
			}

			// Errors are ignored, and the list keeps whatever it showed before.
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
				// Request code 1 is what onActivityResult checks to read the picked city.
				startActivityForResult(i, 1);
			}
		});
	}

	private void setSearchEvent() {
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 退出去时关闭一些资源
	 */
	@Override
	protected void onDestroy() {
		if (null != mapManager) {
			mapManager.destroy();
			mapManager = null;
		}
		// Only an activity that found a home result created the client and registered the
		// receiver, so only then are they released.
		if (null != home) {
			mLocationClient.unRegisterLocationListener(BDListener);
			mLocationClient.stop();
			unregisterReceiver(mBroadcastReceiver);
		}
		if (null != mSlidAdvThread) {
			mSlidAdvThread.stop();
		}
		super.onDestroy();
	}
	
	
	/*
	 * 接收百度定位 并且停止获取位置
	 */
	private final int GETCITY_RESULT = 100;
	/**
	 * Message codes for stopReqCityHandler: LOCATION asks for a fix, and GETCITY_RESULT stops
	 * listening.
	 */
	private final int LOCATION = 101;
	private LocationClient mLocationClient;
	/**
	 * The handler is created with the activity, on the main thread, so its messages are handled
	 * there.
	 */
	private Handler stopReqCityHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION:
				mLocationClient.requestLocation();
				break;
			case GETCITY_RESULT:
				// After a city is known, the listener is removed, so later fixes no longer move
				// startPoint or the label, while the client keeps running until onPause.
				mLocationClient.unRegisterLocationListener(BDListener);
				break;
			}
		};
	};
	/**
	 * 接收百度传回的定位信息
	 */
	BDLocationListener BDListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation result) {
			
			// Degrees are turned into truncated microdegrees, for example 22.5431237 becomes
			// 22543123.
			startPoint = new GeoPoint((int)(result.getLatitude() * 1e6),(int)(result.getLongitude() * 1e6));
			String city = result.getCity();
			((TextView)findViewById(R.id.lbs_city)).setText(city);
			// The label is set even to a null or empty city, but only a non-empty city stops
			// further updates.
			if (city != null && !city.equals("")) {
				stopReqCityHandler.sendEmptyMessage(GETCITY_RESULT);
			}
			
		}

		@Override
		public void onReceivePoi(BDLocation result) {
		}

	};

	/**
	 * Category rows show a name and a description.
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
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated for each call, and the recycled view passed in is not
			// used.
			View view = li.inflate(R.layout.ec_lbs_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.lbs_type);
			TextView desc = (TextView) view.findViewById(R.id.lbs_desc);
			name.setText(item.getName());
			desc.setText(item.getDesc());
			return view;
		}

	}
}
