/*
 * Shows one shop's detail screen. The shop comes from the "info.entry" intent extra, or is fetched
 * by the "intent.id" extra through a ShopListAction, and bindData then fills the text, logo, image
 * carousel and level badge. onClick sends taps to dialing, the web view, the map, collecting
 * (which needs a login), sharing, and the switch between the about panel and the sale list. mItem
 * is shared by all of these and stays null until the shop is known, so each handler that reads it
 * checks for null first.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.SupplyImageAdapter;
import com.jaldevex.wanjuzonghui.detail.DetailShareActivity;
import com.jaldevex.wanjuzonghui.model.MapActivity;
import com.jaldevex.wanjuzonghui.protocol.action.ShopListAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItemsResult;
import com.jaldevex.wanjuzonghui.utils.CollectorUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.widget.HeadlineScrollView;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ECShopsDetailsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The list views and adapters stay null until loadBusinessData first builds them for their
	 * type; that null check is what stops a repeated tab tap from creating a second adapter.
	 */
	private PullRefenceList mSaleListView;
	private PullRefenceList mBuyListView;
	private ECBusinessAdapter mSaleBusinessAdapter;
	private ECBusinessAdapter mBuyBusinessAdapter;
	/**
	 * Looked up inside imagePanel at creation and again in bindData; the share handler reads its
	 * adapter, which is only set when at least one image passed the length filter.
	 */
	private ViewFlow mViewFlow;
	private View imagePanel;
	private HeadlineScrollView about;
	
	/**
	 * 商家的数据实体
	 */
	private ShopItem mItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_shops_details_activity);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		imagePanel=findViewById(R.id.image_panel);
		mViewFlow=(ViewFlow)imagePanel.findViewById(R.id.view_flow);
		about=(HeadlineScrollView)findViewById(R.id.about);
		
		findViewById(R.id.phone_txt_layout).setOnClickListener(this);
		findViewById(R.id.website_layout).setOnClickListener(this);
		findViewById(R.id.shop_range_layout).setOnClickListener(this);
		findViewById(R.id.about_txt).setOnClickListener(this);
		findViewById(R.id.my_product_txt).setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.title_share).setOnClickListener(this);
		findViewById(R.id.title_collect).setOnClickListener(this);
		TextView title=(TextView)findViewById(R.id.ec_title);
		title.setText(getString(R.string.shop_text));
		// A shop passed in directly skips the network request; "info.entry" is also the key this
		// screen uses when it opens ECSupplyDetailsActivity for a list row.
		mItem = (ShopItem) getIntent().getSerializableExtra("info.entry");
		if (mItem == null) {
			// When the extra is missing the request is still sent, with -1 as the shop id.
			final int id=getIntent().getIntExtra("intent.id", -1);
			ShopListAction action = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "shopinfo");
			action.addJsonParam("shopid", id);
			action.moveToFristPage();
			action.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {

				@Override
				public void onSucceed(ShopItemsResult result) {
					// Only the first returned shop is used; an empty list or an error shows the
					// same toast and leaves mItem null, so the null-guarded click handlers do
					// nothing.
					if(result.list.size() > 0) {
						mItem=result.list.get(0);
						bindData(mItem);
					} else {
						Toast.makeText(ECShopsDetailsActivity.this, "没有找到商铺", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(int resultCode) {
					Toast.makeText(ECShopsDetailsActivity.this, "没有找到商铺", Toast.LENGTH_SHORT).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		} else {
			bindData(mItem);
		}
	}
	
	/**
	 * Fills the views from result, but the badge reads mItem; both callers set mItem to the same
	 * object beforehand, so the two agree.
	 */
	private void bindData(ShopItem result) {
		((TextView) findViewById(R.id.shop_name)).setText(result.shopName);//商铺名.
		((TextView) findViewById(R.id.shop_range)).setText(result.address);//地址.
		((TextView) findViewById(R.id.phone_txt)).setText(result.phone);//手机号.
		((TextView) findViewById(R.id.website_txt)).setText(result.website);// 网址.
		((TextView) findViewById(R.id.shop_snipping)).setText(result.description);//简介.
		
		ImageView mainImage = (ImageView) findViewById(R.id.shops_img);
		// Appending "" turns a null logo URL into the string "null" instead of passing null to the
		// loader.
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(result.logoImageUrl+"",mainImage));
		ImageView vip = (ImageView) findViewById(R.id.shops_vip_img);// vip,
		Util.measureSize(this, mainImage);// 商家的logo.
		
		//加载图片.
		if (result.imageUrls != null && result.imageUrls.length > 0) {//数据有效.
			if (result.imageUrls[0].length() <= 5)//首项过短时不显示图片.
				;
			else {
				final ArrayList<String> list=new ArrayList<String>();
				for(String url:result.imageUrls)
				    if(url.length()>5)
				        list.add(url);
				// Scrolling of the surrounding about view is switched off for the swiped view
				// while a swipe runs and switched back on when it finishes.
				ViewFlow.OnScrollListener onScrollListener=new ViewFlow.OnScrollListener() {

					@Override
					public void onStartScroll(View v) {
						about.setScrollDisable(v, true);
					}

					@Override
					public void onScrollFinish(View v) {
						about.setScrollDisable(null, false);
					}
				};
				
				// The panel is made visible only here, so without usable images it keeps the
				// visibility set in the layout.
				imagePanel.setVisibility(View.VISIBLE);
				mViewFlow = (ViewFlow) findViewById(R.id.view_flow);
				CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);// 添加底部的小圆点.
				indic.setVisibility(View.VISIBLE);
				mViewFlow.setFlowIndicator(indic);
				SupplyImageAdapter adapter = new SupplyImageAdapter(this);
				adapter.setList(list);
				mViewFlow.setAdapter(adapter);
				mViewFlow.setOnScrollListener(mOnScrollListener);
				mViewFlow.setOnScrollListener(onScrollListener);
			}
		}
		
		// 加载vip类型.
		if (mItem.level == 2) {// 银质.
			vip.setBackgroundResource(R.drawable.ec_shop_silver);
		} else if (mItem.level == 3) {// 金质
			vip.setBackgroundResource(R.drawable.ec_shop_golden);
		} else if (mItem.level == 4) {// 钻质
			vip.setBackgroundResource(R.drawable.ec_shop_diamond);
		}
		
		mItem = result;							
	}

	/**
	 * Both callbacks are empty.
	 */
	private ViewFlow.OnScrollListener mOnScrollListener=new ViewFlow.OnScrollListener() {
		
		@Override
		public void onStartScroll(View fouceView) {
		}
		
		@Override
		public void onScrollFinish(View fouceView) {
		}
	};
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// One Intent is shared by all cases; each case fills in only the action or class and the
		// extras it needs.
		Intent intent=new Intent();
		switch(id) {
		case R.id.phone_txt_layout:
			intent.setAction(Intent.ACTION_DIAL);  
			// Dials whatever text phone_txt currently shows, which is the layout's text if
			// bindData has not run yet.
			intent.setData(Uri.parse("tel:"+((TextView)findViewById(R.id.phone_txt)).getText().toString()));  
			startActivity(intent); 
			break;
		case R.id.website_layout:
			if (mItem != null) {
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("url", mItem.website);
				intent.putExtra("title", mItem.shopName);
				startActivity(intent);
			}
			break;
		// The selected tab gets the darker #77848c and the other tab #a6aeb3; the buy list is
		// hidden under both tabs.
		case R.id.about_txt:
			findViewById(R.id.about).setVisibility(View.VISIBLE);
			findViewById(R.id.sale_list).setVisibility(View.GONE);
			findViewById(R.id.buy_list).setVisibility(View.GONE);
			findViewById(R.id.about_txt).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.my_product_txt).setBackgroundColor(Color.parseColor("#a6aeb3"));
			break;
		case R.id.my_product_txt:
			findViewById(R.id.sale_list).setVisibility(View.VISIBLE);
			findViewById(R.id.about).setVisibility(View.GONE);
			findViewById(R.id.buy_list).setVisibility(View.GONE);
			findViewById(R.id.my_product_txt).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.about_txt).setBackgroundColor(Color.parseColor("#a6aeb3"));
			// The sale list is requested on every tap, but it is built and loaded only on the
			// first tap that happens after mItem is known.
			loadBusinessData(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE);
			break;
		case R.id.ec_back:
			finish();
			break;
		case R.id.shop_range_layout:
			if (mItem != null) {
				// A missing address shows a toast, and the break leaves the switch before the map
				// is opened.
				if(mItem.address==null){
					Toast.makeText(ECShopsDetailsActivity.this, "没有关于这个商家的地址", Toast.LENGTH_SHORT).show();
					break;
				}
				//跳转到地图.
				intent.setClass(getApplicationContext(), MapActivity.class);
				intent.putExtra("intent.title", mItem.shopName);
				// These extra keys must match the ones MapActivity reads; the latitude key uses
				// the "info." prefix while the others use "intent.".
				intent.putExtra("info.lat", mItem.latitude);
				intent.putExtra("intent.lon", mItem.longitude);
				intent.putExtra("intent.addr", mItem.address);
				intent.putExtra("intent.addr", mItem.address);
				intent.putExtra("intent.titlecolor", "red");
				startActivity(intent);
			}
			break;
		case R.id.title_collect:
			if(mItem != null) {
			    // Login state is read from DataCache under "isLogined"; when it is absent the
			    // login screen opens and nothing is uploaded.
			    LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
				if (lr == null) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.shopId, 4, lr.id, mItem.userId), this);
			}
			break;
		case R.id.title_share:
			if (mItem != null) {
				intent.setClass(this, DetailShareActivity.class);
				intent.putExtra("intent.title.s", mItem.shopName);
				// The share text joins address, phone and at most the first 50 characters of the
				// description; a 120-character description is cut to 50, a 30-character one is
				// kept whole.
				intent.putExtra("intent.content.s", mItem.address+"   "+mItem.phone+"   "+mItem.description.substring(0, mItem.description.length()>50?50:mItem.description.length()));
				SupplyImageAdapter adapter=(SupplyImageAdapter)mViewFlow.getAdapter();
				// The first carousel image is attached only when the carousel has an adapter
				// holding at least one image.
				if(adapter!=null&&adapter.imageList!=null&&adapter.imageList.size()>0)
					intent.putExtra("intent.image.s", adapter.imageList.get(0));//引导图.
				startActivity(intent);
			}
			break;
		}
	}
	
	private void loadBusinessData(ECBusinessAdapter.BUSINESS_TYPE type) {
		// Nothing is built while mItem is null, and because the list view is still null in that
		// case, a later call after the shop arrives will build it.
		if (mItem != null)
			switch (type) {
			case SALE_TYPE:
				// The adapter gets member id, stype 0, first page and shop id before loadData
				// starts the request.
				if (mSaleListView == null) {
					mSaleListView = (PullRefenceList) findViewById(R.id.sale_list);
					mSaleBusinessAdapter = new ECBusinessAdapter(type, this);
					mSaleBusinessAdapter.setListView(mSaleListView);
					mSaleBusinessAdapter.setMemberID(mItem.userId);
					mSaleBusinessAdapter.setStype(0);
					mSaleBusinessAdapter.moveToFristPage();
					mSaleBusinessAdapter.setShopId(mItem.shopId);
					mSaleBusinessAdapter.loadData();
					mSaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The tapped entry is read from the row view's tag rather than from
							// the position, so rows without a tag open nothing.
							BussnissItem bussItem = (BussnissItem) view.getTag();
							if (bussItem != null) {
								Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
								intent.putExtra("info.entry", bussItem);
								startActivity(intent);
							}
							
						}
					});
				}
				break;
			case BUY_TYPE:
				// Same setup as the sale branch, bound to the buy_list view with a BUY_TYPE
				// adapter.
				if (mBuyListView == null) {
					mBuyListView = (PullRefenceList) findViewById(R.id.buy_list);
					mBuyBusinessAdapter = new ECBusinessAdapter(type, this);
					mBuyBusinessAdapter.setListView(mBuyListView);
					mBuyBusinessAdapter.setMemberID(mItem.userId);
					mBuyBusinessAdapter.setStype(0);
					mBuyBusinessAdapter.moveToFristPage();
					mBuyBusinessAdapter.setShopId(mItem.shopId);
					mBuyBusinessAdapter.loadData();
					mBuyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							BussnissItem bussItem = (BussnissItem) view.getTag();
							if (bussItem != null) {
								Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
								intent.putExtra("info.entry", bussItem);
								startActivity(intent);
							}
							
						}
					});
				}
				break;
			default:
				break;
			}
		
	}


}
