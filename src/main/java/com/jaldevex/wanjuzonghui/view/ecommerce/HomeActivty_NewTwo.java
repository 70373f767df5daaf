/*
 * An Android home screen that assembles a rotating banner, a small rotating ad, four shortcut
 * tiles, up to four shop tiles and a headline list from the home result held by the application.
 * onCreate inflates the layout, caches the shop level badges and reads the home result, then wires
 * shortcuts and loads the headline section only when that result exists. Banner and shop data come
 * from actions submitted to ProtocolManager. A successful banner response is cached in FileCache
 * under "AdvResult", and that cached copy is replayed when a later request fails. A CycledThread
 * built with a 5000 period advances the banner and the small ad on the UI thread until onDestroy
 * stops it.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.AdvListAdapter;
import com.jaldevex.wanjuzonghui.protocol.action.BannerAction;
import com.jaldevex.wanjuzonghui.protocol.action.ShopListAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.protocol.result.AdvResult;
import com.jaldevex.wanjuzonghui.protocol.result.AdvSuperResult;
import com.jaldevex.wanjuzonghui.protocol.result.HomeResult;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.TabItem;
import com.jaldevex.wanjuzonghui.utils.CycledThread;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Log;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.widget.AdvView;
import com.jaldevex.wanjuzonghui.widget.HeadlineScrollView;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class HomeActivty_NewTwo extends Activity  implements OnClickListener {

	protected ModelResult result;

	protected ViewFlow shopViewFlow;
	protected ViewFlow adViewFlow;

	protected AdvListAdapter mAdvAdapter;
	/**
	 * Banner result captured on the first successful (or cache-replayed) load only; the slide
	 * thread reads it on every tick, so later responses do not change what the small ad rotates
	 * through.
	 */
	protected AdvResult adResult;
	protected TextView adText;

	/**
	 * Position in adResult.smallAd of the next small ad to show; the slide thread wraps it back to
	 * 0.
	 */
	protected int index = 0;
	/**
	 * Created at most once by startAutoSlidAdv and stopped in onDestroy.
	 */
	protected CycledThread mSlidAdvThread;

	protected HeadlineScrollView headlineScroll;
	
	protected TabItem mTabItem;
	protected IndexerBarGallery indexerBar;
	
	private ListView headlineList;

	/**
	 * Taken from the application in init; while null, onCreate skips the shortcut and headline
	 * setup.
	 */
	private HomeResult home;

	// 广告
	private View smallAd;

	/**
	 * Level badge views for shop tiles 1 to 4, looked up in findViews before any shop response can
	 * arrive.
	 */
	private ImageView imv_shop1 ,imv_shop2,imv_shop3 , imv_shop4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_home_3);

		// Badge views must be found before loadHeadlineDate can start the shop request whose
		// callback passes them to setLevImg.
		findViews();
		init();
		// Runs after init() so home is already read from the application; initShortcut and
		// loadHeadlineDate dereference home, so without a home result neither runs.
		if (home == null)
			return;
		initShortcut(home);
		loadHeadlineDate();

	}

	private void init(){
		home = WiseSiteApplication.getContext().getHomeResult();
		
		// The search button gets its listener only when a home result exists and the device is
		// online; otherwise tapping it does nothing here.
		if (home != null && Util.isOnline(this)) {
			/**
			 * 搜索
			 */
			this.findViewById(R.id.title_search).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(HomeActivty_NewTwo.this,
									SearchActivity.class);
							startActivity(intent);
						}
					});

		
		}
	}

	public void loadHeadlineDate() {
		headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);

		// When the banner settles on a page, its caption becomes that page's AdvView title; pages
		// without an AdvView or title leave the caption unchanged.
		ViewFlow.ViewSwitchListener switchListener = new ViewFlow.ViewSwitchListener() {

			public void onSwitched(View view, int position) {
				if (view != null) {
					View v = view.findViewById(R.id.image);
					if (v instanceof AdvView) {
						AdvView adv = (AdvView) v;
						if (adv.getData() != null
								&& adv.getData().title != null) {
							adText.setText(adv.getData().title);
						}
					}
				}
			}
		};

		// The swiping view is handed to headlineScroll when a banner drag starts and released with
		// null when it finishes.
		ViewFlow.OnScrollListener onScrollListener = new ViewFlow.OnScrollListener() {

			public void onStartScroll(View view) {
				if (headlineScroll != null) {
					headlineScroll.setScrollDisable(view, true);
				}
			}

			public void onScrollFinish(View view) {
				if (headlineScroll != null) {
					headlineScroll.setScrollDisable(null, false);
				}
			}
		};

		adViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		smallAd = findViewById(R.id.adv_small);
		if (adViewFlow != null) {
			mAdvAdapter = new AdvListAdapter(this);
			adViewFlow.setAdapter(mAdvAdapter);

			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			adViewFlow.setFlowIndicator(indic);

			adText = (TextView) findViewById(R.id.ad_text);

			adViewFlow.setOnScrollListener(onScrollListener);
			adViewFlow.setOnViewSwitchListener(switchListener);

			// Shared by banner pages and the small ad view; both carry their Adv as the view tag,
			// and a tag that is not an Adv is caught and logged.
			OnClickListener adClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Adv ad = (Adv) v.getTag();
						if (ad != null && ad.url != null) {
							Intent intent = new Intent(
									HomeActivty_NewTwo.this,
									WebViewActivity.class);
							intent.putExtra("url", ad.url);
							intent.putExtra("title", ad.title);
							startActivity(intent);
						}
					} catch (Exception e) {
						Log.w("ACTION_VIEW", "", e);
					}
				}
			};
			mAdvAdapter.setAdClick(adClick);

			/**
			 * 获取广告
			 */
			BannerAction bannerAction = new BannerAction();
			bannerAction
					.setActionListener(new SoapAction.ActionListener<AdvResult>() {

						@Override
						public void onSucceed(AdvResult result) {
							// The response is converted to AdvSuperResult before caching so
							// onError can restore it with the reverse conversion.
							AdvSuperResult r = new AdvSuperResult();
							r.advToSuper(result);
							FileCache.getInstance().put("AdvResult", r, true);
							// update advs
							if (result.list != null && result.list.size() != 0) {
								mAdvAdapter.setList(result.list);
								adText.setText(result.list.get(0).title);
							}

							// auto slid adv
							if (adResult == null) {
								adResult = result;
								startAutoSlidAdv();
							}

							// 小广告轮播
							if (result.smallAd != null
									&& result.smallAd.size() != 0 && smallAd != null) {
								smallAd.setVisibility(View.VISIBLE);
								startAutoSlidAdv();
								smallAd.setOnClickListener(adClick);
							}
						}

						@Override
						public void onError(int resultCode) {
							// With no cached copy the banner stays empty; with one, the cached ads
							// go through onSucceed as if freshly loaded, which also writes them
							// back to the cache.
							AdvSuperResult r = (AdvSuperResult) FileCache
									.getInstance().get("AdvResult");
							if (r != null) {
								AdvResult advs = new AdvResult();
								advs.advToSuper(r);
								onSucceed(advs);
							}
						}
					});

			ProtocolManager.getProtocolManager().submitAction(bannerAction);

		}

		// The shop request is sent only when the layout contains the shop section.
		if(findViewById(R.id.adv_shops) != null){
			initAdvShops();
		}
		
		// Assumes home, its news and at least one menu entry exist; onCreate calls this only with
		// a home result.
		int typeId = home.getNews().getMenus().get(0).getId();
		// The headline adapter loads items of the first menu's type; a tapped item opens details
		// with its InfoItem tag passed as "info.entry".
		headlineList = (ListView) findViewById(R.id.headline_list);
		if (headlineList != null) {
			ECInfoListAdatper headline = new ECInfoListAdatper(
					ECInfoListAdatper.ITEM_TYPE.INFO_HEADLINE_TYPE,
					HomeActivty_NewTwo.this);
			headline.setListView(headlineList);
			headline.setTypeId(typeId);
			headline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InfoItem item = (InfoItem) v.getTag();
					if (item != null) {
						Intent intent = new Intent(getApplicationContext(),
								ECInfoDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				}
			});
			headline.loadData();
		}
	}

	/**
	 * On each tick the small ad shows the entry at index and then wraps, e.g. with 3 small ads
	 * index runs 0, 1, 2 and resets after showing entry 2. The banner moves one screen ahead,
	 * except on its last page (position size - 1) where it returns to position 0. Work is posted
	 * to the UI thread because it touches views, and any exception is caught and printed inside
	 * that runnable.
	 */
	protected void startAutoSlidAdv() {
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (smallAd != null && adResult != null
										&& adResult.smallAd != null
										&& adResult.smallAd.size() > 0) {
									Adv adv = adResult.smallAd.get(index++);
									if (adv.bitmap != null) {
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if (index >= adResult.smallAd.size()) {
										index = 0;
									}
								}
								if (adResult.list != null
										&& adResult.list.size() > 0) {
									if (adViewFlow.getSelectedItemPosition() == adResult.list
											.size() - 1) {
										adViewFlow.setSelection(0);
									} else {
										adViewFlow.snapToNextScreen();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				};
			}, 5000);
			mSlidAdvThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the thread keeps it from posting view updates to a destroyed activity.
		if (mSlidAdvThread != null)
			mSlidAdvThread.stop();
		super.onDestroy();
	}

	/**
	 * 分类显示动作初始化
	 * 
	 */
	protected void initShortcut(final HomeResult home) {
		final ArrayList<HomeItem.ShortcutItem> list = home.getNews()
				.getShortcuts();

		if (list == null || list.size() < 4)
			return;

		View newInfo = findViewById(R.id.new_info);
		if (newInfo != null) {
			newInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mappingJump(list.get(0).getMapping());
				}
			});
			if (findViewById(R.id.new_info_text2) != null) {
				((TextView) findViewById(R.id.new_info_text2)).setText(list
						.get(0).getTitle());
			}
		}
		View newBuy = findViewById(R.id.new_buy);
		if (newBuy != null) {
			newBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mappingJump(list.get(1).getMapping());
				}
			});
			if (findViewById(R.id.new_buy_text2) != null) {
				((TextView) findViewById(R.id.new_buy_text2)).setText(list
						.get(1).getTitle());
			}
		}
		View newProduct = findViewById(R.id.new_product);
		if (newProduct != null) {
			newProduct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mappingJump(list.get(2).getMapping());
				}
			});
			if (findViewById(R.id.new_product_text2) != null) {
				((TextView) findViewById(R.id.new_product_text2)).setText(list
						.get(2).getTitle());
			}
		}
		View newShop = findViewById(R.id.new_shop);
		if (newShop != null) {
			newShop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mappingJump(list.get(3).getMapping());
				}
			});
			if (findViewById(R.id.new_shop_text2) != null) {
				((TextView) findViewById(R.id.new_shop_text2)).setText(list
						.get(3).getTitle());
			}
		}
	}

	/**
	 * Requests the "shopinfo" list with top and page both set to "1". On success the section and
	 * its divider hide when the list is empty, and each slot n of 1 to 4 is filled from list entry
	 * n - 1 when at least n shops arrived, otherwise hidden. For example, 2 shops fill slots 1 and
	 * 2 and hide 3 and 4, while entries past the fourth are ignored. On error only the code is
	 * logged and the tiles keep their inflated state.
	 */
	private void initAdvShops(){
		ShopListAction mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"shopinfo");
		mShopAction.addJsonParam("top", "1");
		mShopAction.addJsonParam("page", "1");
		mShopAction.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {
			@Override
			public void onSucceed(ShopItemsResult result) {
				if (result != null) {
					int num = result.list.size();
					if(num == 0){
						findViewById(R.id.adv_shops).setVisibility(View.GONE);
						findViewById(R.id.ec_main_home3_shop_line).setVisibility(View.GONE);
					}
					
		           if(num >=1){
		        	   final ShopItem item = result.list.get(0);
		        	   ImageView image = (ImageView) findViewById(R.id.shop1_icon);
		        	   ((TextView)findViewById(R.id.shop1_text)).setText(item.shopName);
		        	   ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, image));
		        	   
		        	   setLevImg(imv_shop1,item.level);
		        	   
		        	   findViewById(R.id.shop1).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
								// Each tile's listener captures its own ShopItem and passes it as
								// "info.entry" to the shop details screen.
								intent.putExtra("info.entry", item);
								startActivity(intent);
							}
						});


		           }else{
		        	   findViewById(R.id.shop1).setVisibility(View.GONE);
		           }
		           
		           if(num >=2){
		        	   final ShopItem item = result.list.get(1);
		        	   ImageView image = (ImageView) findViewById(R.id.shop2_icon);
		        	   ((TextView)findViewById(R.id.shop2_text)).setText(item.shopName);
		        	   ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, image));
		        	   
		        	   setLevImg(imv_shop2,item.level);
		        	   
		        	   findViewById(R.id.shop2).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
								intent.putExtra("info.entry", item);
								startActivity(intent);
							}
						});
		           
		           }else{
		        	   findViewById(R.id.shop2).setVisibility(View.GONE);
		           }
		        		   
		           if(num >=3){
		        	   final ShopItem item = result.list.get(2);
		        	   ImageView image = (ImageView) findViewById(R.id.shop3_icon);
		        	   ((TextView)findViewById(R.id.shop3_text)).setText(item.shopName);
		        	   ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, image));

		        	  setLevImg(imv_shop3,item.level);
		        	  
		        	   findViewById(R.id.shop3).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
								intent.putExtra("info.entry", item);
								startActivity(intent);
							}
						});
		           }else{
		        	   findViewById(R.id.shop3).setVisibility(View.GONE);
		           }
		           
		           if(num >=4){
		        	   final ShopItem item = result.list.get(3);
		        	   ImageView image = (ImageView) findViewById(R.id.shop4_icon);
		        	   ((TextView)findViewById(R.id.shop4_text)).setText(item.shopName);
		        	   ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, image));

		        	   setLevImg(imv_shop4,item.level);
		        	   
		        	   findViewById(R.id.shop4).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
								intent.putExtra("info.entry", item);
								startActivity(intent);
							}
						});
		           }else{
		        	   findViewById(R.id.shop4).setVisibility(View.GONE);
		           }
				}
			}
			
			@Override
			public void onError(int resultCode) {
				Log.w("ShopItemsResult", "resultCode"+resultCode);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mShopAction);
	}
	
	/**
	 * detailId comes from the mapping title only when it is non-empty and all digits, e.g. "12"
	 * gives 12 and "a1" stays 0; an all-digit title beyond int range makes Integer.valueOf throw.
	 * The type picks one of four broadcast actions, matched ignoring case, each carrying the
	 * mapping's key list as "levels" and detailId. A null mapping, an empty type or any other type
	 * sends nothing.
	 */
	private void mappingJump(HomeItem.ShortcutItem.Mapping map) {
		String type;
		int detailId = 0;
		ArrayList<Integer> levels;
		if (map != null) {
			type = map.getType();
			if (!TextUtils.isEmpty(map.getTitle())
					&& TextUtils.isDigitsOnly(map.getTitle()))
				detailId = Integer.valueOf(map.getTitle());
			levels = map.getKey();
			if (!Util.isEmpty(type)) {
				if (type.equalsIgnoreCase("supply_demand")) {
					Intent intent = new Intent("main_catalog");
					intent.putIntegerArrayListExtra("levels", levels);
					intent.putExtra("detailId", detailId);
					sendBroadcast(intent);
				} else if (type.equalsIgnoreCase("news")) {
					Intent intent = new Intent("main_info");
					intent.putIntegerArrayListExtra("levels", levels);
					intent.putExtra("detailId", detailId);
					sendBroadcast(intent);
				} else if (type.equalsIgnoreCase("lbs")) {
					Intent intent = new Intent("main_lbs");
					intent.putIntegerArrayListExtra("levels", levels);
					intent.putExtra("detailId", detailId);
					sendBroadcast(intent);
				} else if (type.equalsIgnoreCase("shop")) {
					Intent intent = new Intent("main_shop");
					intent.putIntegerArrayListExtra("levels", levels);
					intent.putExtra("detailId", detailId);
					sendBroadcast(intent);
				}
			}

		}

	}

	/**
	 * Opens search for the title_search id and ignores every other view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_search:
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Level 1 hides the badge, levels 2, 3 and 4 show silver, golden and diamond backgrounds, and
	 * any other value leaves the badge as it was.
	 */
	private void setLevImg(ImageView imageView, int lev){
		switch (lev) {
		case 1:
			imageView.setVisibility(View.GONE);
			break;
		case 2:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.ec_shop_silver);
			break;
		case 3:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.ec_shop_golden);
			break;
		case 4:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.ec_shop_diamond);
			break;
		default:
			break;
		}
		
		
	}
	
	private void findViews(){
		imv_shop1 = (ImageView)findViewById(R.id.ec_home2_shop_level1);
		imv_shop2 = (ImageView)findViewById(R.id.ec_home2_shop_level2);
		imv_shop3 = (ImageView)findViewById(R.id.ec_home2_shop_level3);
		imv_shop4 = (ImageView)findViewById(R.id.ec_home2_shop_level4);
	}
}
