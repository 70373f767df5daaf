/*
 * Builds a shopping home screen from home data cached on the application object and from several
 * server requests. onCreate looks up the views, then init reads the home data; only when that data
 * exists does it go on to bind four shortcut entries and call loadHeadlineDate. loadHeadlineDate
 * wires the banner carousel and submits the banner, shop, headline and product requests through
 * ProtocolManager, each with a listener that fills its own part of the screen. The banner listener
 * caches each result in FileCache and replays the cached copy on error, and it starts a
 * five-second timer that cycles the small ad and advances the banner. Parsed products are kept in
 * productList and drawn by productHandler, and the timer started for the banner must be stopped in
 * onDestroy.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.AdvListAdapter;
import com.jaldevex.wanjuzonghui.protocol.action.BannerAction;
import com.jaldevex.wanjuzonghui.protocol.action.RecommendProductAction;
import com.jaldevex.wanjuzonghui.protocol.action.ShopListAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;
import com.jaldevex.wanjuzonghui.protocol.result.AdvResult;
import com.jaldevex.wanjuzonghui.protocol.result.AdvSuperResult;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.OnScrollListener;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

public class HomeActivty_NewOne extends Activity implements OnClickListener {

	/**
	 * Read in init; when null, onCreate stops after init, and loadHeadlineDate takes the headline
	 * type id from its first news menu.
	 */
	private HomeResult home;
	/**
	 * Holds the first banner result received; only the slide timer reads it, for the small ads and
	 * the banner count.
	 */
	protected AdvResult adResult;
	protected ViewFlow adViewFlow;
	protected TextView adText;
	protected AdvListAdapter mAdvAdapter;
	/**
	 * Repeating task created at most once by startAutoSlidAdv and stopped in onDestroy.
	 */
	protected CycledThread mSlidAdvThread;
	protected HeadlineScrollView headlineScroll;

	protected IndexerBarGallery indexerBar;
	protected ViewFlow shopViewFlow;
	protected TabItem mTabItem;
	protected ModelResult result;
	/**
	 * Replaced by each successful parse; productHandler and the three product click listeners
	 * index into it.
	 */
	private ArrayList<BussnissItem> productList;

	/**
	 * Message code sent by parseProductInfo so that productHandler draws the product slots.
	 */
	private final int SHOWIMG = 100;
	private final int SHOWVIDEO = 101;
	private LinearLayout layout_left, layout_mid, layout_right;
	private ImageView imv_shop_left, imv_shop_mid, imv_shop_right;
	private ImageView imv_shop1, imv_shop2, imv_shop3, imv_shop4;
	private TextView tv_shop_left, tv_shop_mid, tv_shop_right;
	private RelativeLayout layout_product;

	private ListView headlineList;
	private LinearLayout layout_shop;

	private View smallAd;
	/**
	 * Position of the next small ad to show; the slide timer wraps it back to 0 when it reaches
	 * the small ad count.
	 */
	protected int index = 0;

	/**
	 * The order matters: views are looked up first, then init loads the home data that
	 * initShortcut and loadHeadlineDate read; without home data neither runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_home_2);
		findViews();
		init();
		if (home == null)
			return;
		initShortcut(home);
		loadHeadlineDate();
	}

	private void init() {
		// home is assigned before the online check, so with cached home data but no connection
		// onCreate still binds the shortcuts and loads headlines; only the search click and the
		// icon sizing are skipped.
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home == null || !Util.isOnline(this))
			return;

		findViewById(R.id.title_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivty_NewOne.this,
								SearchActivity.class);
						startActivity(intent);
					}
				});
		Util.measureSize(this, findViewById(R.id.shop1_icon));
		Util.measureSize(this, findViewById(R.id.shop2_icon));
		Util.measureSize(this, findViewById(R.id.shop3_icon));
		Util.measureSize(this, findViewById(R.id.shop4_icon));
	}

	/**
	 * Expects home to be non-null with at least one news menu. Sets up the banner first, then the
	 * shops if their container exists, then the headline list, and always ends by requesting
	 * products.
	 */
	public void loadHeadlineDate() {

		headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);
		ViewSwitchListener switchListener = new ViewSwitchListener() {

			// Keeps the caption under the banner matching the page now shown, taking the title
			// from the AdvView found in that page.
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

		OnScrollListener onScrollListener = new OnScrollListener() {

			// While the banner is being dragged the enclosing headline scroll view is told to hold
			// still for that view, and onScrollFinish releases it, so the two scrolling parents do
			// not fight over one gesture.
			public void onStartScroll(View v) {
				if (headlineScroll != null)
					headlineScroll.setScrollDisable(v, true);
			}

			public void onScrollFinish(View v) {
				if (headlineScroll != null)
					headlineScroll.setScrollDisable(null, false);
			}
		};

		// [start] adv title
		adViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		smallAd = findViewById(R.id.adv_small);
		if (adViewFlow != null) {
			mAdvAdapter = new AdvListAdapter(this);
			adViewFlow.setAdapter(mAdvAdapter);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			adViewFlow.setFlowIndicator(indic);
			adText = ((TextView) findViewById(R.id.ad_text));
			adViewFlow.setOnScrollListener(onScrollListener);
			adViewFlow.setOnViewSwitchListener(switchListener);
			// Shared by the banner pages, through the adapter, and by the small ad view; it reads
			// the Adv from the clicked view's tag, which for the small ad is set by the slide
			// timer.
			final OnClickListener adClick = new OnClickListener() {

				public void onClick(View v) {
					try {
						Adv ad = (Adv) v.getTag();
						if (ad != null && ad.url != null) {
							Intent intent = new Intent(HomeActivty_NewOne.this,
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
			BannerAction bannerAction = new BannerAction();
			bannerAction
					.setActionListener(new SoapAction.ActionListener<AdvResult>() {

						// Every success is written to the cache under "AdvResult", including
						// results replayed from onError, so the cache always holds the last shown
						// banner data.
						public void onSucceed(AdvResult result) {
							AdvSuperResult r = new AdvSuperResult();
							r.advToSuper(result);
							FileCache.getInstance().put("AdvResult", r, true);
							if (result.list != null
									&& result.list.size() != 0) {
								mAdvAdapter.setList(result.list);
								adText.setText(result.list.get(0).title);
							}
							// Only the first result becomes adResult; later results refresh the
							// adapter and caption but not the data the slide timer reads.
							if (adResult == null) {
								adResult = result;
								startAutoSlidAdv();
							}
							if (result.smallAd != null
									&& result.smallAd.size() != 0
									&& smallAd != null) {
								smallAd.setVisibility(View.VISIBLE);
								// Safe to call even if the timer already started above, because
								// startAutoSlidAdv returns when a timer exists.
								startAutoSlidAdv();
								smallAd.setOnClickListener(adClick);
							}
						}

						public void onError(int resultCode) {
							// fall back to the cached banner result
							AdvSuperResult r = (AdvSuperResult) FileCache
									.getInstance().get("AdvResult");
							// The cached super result is converted back to an AdvResult and sent
							// through onSucceed; when nothing is cached the error is dropped and
							// the banner stays empty.
							if (r != null) {
								AdvResult advs = new AdvResult();
								advs.advToSuper(r);
								onSucceed(advs);
							}
						}
					});

			ProtocolManager.getProtocolManager().submitAction(bannerAction);
		}
		// [end] adv title
		// [start] shop
		if (findViewById(R.id.adv_shops) != null) {
			initAdvShops();
		}
		// [end] shop
		// [start] news
		int typeId = home.getNews().getMenus().get(0).getId();

		headlineList = (ListView) findViewById(R.id.headline_list);
		if (headlineList != null) {
			ECInfoListAdatper headline = new ECInfoListAdatper(
					ECInfoListAdatper.ITEM_TYPE.INFO_HEADLINE_TYPE, this);
			headline.setListView(headlineList);
			headline.setTypeId(typeId);
			headline.setOnClickListener(new OnClickListener() {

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
		// [end] news
		getProductInfo();
	}

	/**
	 * Does nothing if a timer already exists, so the period and task are fixed by the first call.
	 * Each tick hops to the UI thread because it changes views.
	 */
	protected void startAutoSlidAdv() {
		if (mSlidAdvThread != null)
			return;
		// every 5 seconds rotate the small ad and advance the banner
		mSlidAdvThread = new CycledThread(new Runnable() {

			public void run() {
				runOnUiThread(new Runnable() {

					public void run() {
						try {
							if (smallAd != null
									&& adResult != null
									&& adResult.smallAd != null
									&& adResult.smallAd.size() > 0) {
								// With three small ads, index runs 0, 1, 2 and then resets to 0,
								// so the ads cycle in order; an ad with no bitmap is not shown but
								// still uses up its turn.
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
								// On the last banner page the flow jumps back to page 0 instead of
								// snapping forward; with four banners the pages go 0, 1, 2, 3, 0.
								if (adViewFlow.getSelectedItemPosition() == adResult.list
										.size() - 1) {
									adViewFlow.setSelection(0);
								} else {
									adViewFlow.snapToNextScreen();
								}
							}
						} catch (Exception e) {
							// Any exception in a tick is printed and does not leave the runnable.
							e.printStackTrace();
						}
					}
				});
			}
		}, 5000);
		mSlidAdvThread.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the slide timer, if one was started, before the activity is torn down.
		if (mSlidAdvThread != null)
			mSlidAdvThread.stop();
		super.onDestroy();
	}

	/**
	 * Binds the four shortcut entries of the home page.
	 * 
	 * @param home
	 *            home page data
	 */
	protected void initShortcut(HomeResult home) {
		// Requires at least four shortcuts; with fewer, none of the four entries is bound. Entry i
		// from 0 to 3 shows item i's title and passes item i's mapping to mappingJump on click,
		// and entries missing from the layout are skipped.
		final ArrayList<HomeItem.ShortcutItem> items = home.getNews().getShortcuts();
		if (items != null && items.size() >= 4) {
			View newInfo = findViewById(R.id.new_info);
			if (newInfo != null) {
				newInfo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mappingJump(items.get(0).getMapping());
					}
				});
				if (findViewById(R.id.new_info_text) != null) {
					((TextView) findViewById(R.id.new_info_text)).setText(items
							.get(0).getTitle());
				}
			}

			View newBuy = findViewById(R.id.new_buy);
			if (newBuy != null) {
				newBuy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mappingJump(items.get(1).getMapping());
					}
				});

				if (findViewById(R.id.new_buy_text) != null) {
					((TextView) findViewById(R.id.new_buy_text)).setText(items
							.get(1).getTitle());
				}
			}

			View newProduct = findViewById(R.id.new_product);
			if (newProduct != null) {
				newProduct.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mappingJump(items.get(2).getMapping());
					}
				});

				if (findViewById(R.id.new_product_text) != null) {
					((TextView) findViewById(R.id.new_product_text))
							.setText(items.get(2).getTitle());
				}
			}

			View newShop = findViewById(R.id.new_shop);
			if (newShop != null) {
				newShop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mappingJump(items.get(3).getMapping());
					}
				});

				if (findViewById(R.id.new_shop_text) != null) {
					((TextView) findViewById(R.id.new_shop_text)).setText(items
							.get(3).getTitle());
				}
			}
		}

	}

	// [start] shops
	/**
	 * Loads up to four recommended shops.
	 */
	private void initAdvShops() {
		// Asks the "shopinfo" service with top and page both "1". The listener fills four fixed
		// slots, taking slot k from list entry k minus 1.
		ShopListAction mShopAction = new ShopListAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "shopinfo");
		mShopAction.addJsonParam("top", "1");
		mShopAction.addJsonParam("page", "1");
		mShopAction
				.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {

					@Override
					public void onSucceed(ShopItemsResult result) {
						if (result == null)
							return;
						// num drives four separate checks: num = 2 fills slots 1 and 2 and hides
						// slots 3 and 4, while num = 0 hides all four and the whole shop
						// container.
						int num = result.list.size();
						if (num == 0) {
							layout_shop.setVisibility(View.GONE);
						}
						if (num >= 1) {
							// Kept final so the click listener can pass this shop as "info.entry"
							// to ECShopsDetailsActivity.
							final ShopItem item = result.list.get(0);
							ImageView image = (ImageView) findViewById(R.id.shop1_icon);
							((TextView) findViewById(R.id.shop1_text))
									.setText(item.shopName);
							ImageLoader.getInstance().DisplayImage(
									new ImageLoader.Imager(item.logoImageUrl,
											image));
							// The badge beside the icon shows the shop level through setLevImg.
							setLevImg(imv_shop1, item.level);
							findViewById(R.id.shop1).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getApplicationContext(),
													ECShopsDetailsActivity.class);
											intent.putExtra("info.entry", item);
											startActivity(intent);
										}
									});
						} else {
							findViewById(R.id.shop1).setVisibility(View.GONE);
						}
						if (num >= 2) {
							final ShopItem item = result.list.get(1);
							ImageView image = (ImageView) findViewById(R.id.shop2_icon);
							((TextView) findViewById(R.id.shop2_text))
									.setText(item.shopName);
							ImageLoader.getInstance().DisplayImage(
									new ImageLoader.Imager(item.logoImageUrl,
											image));
							setLevImg(imv_shop2, item.level);
							findViewById(R.id.shop2).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getApplicationContext(),
													ECShopsDetailsActivity.class);
											intent.putExtra("info.entry", item);
											startActivity(intent);
										}
									});
						} else {
							findViewById(R.id.shop2).setVisibility(View.GONE);
						}
						if (num >= 3) {
							final ShopItem item = result.list.get(2);
							ImageView image = (ImageView) findViewById(R.id.shop3_icon);
							((TextView) findViewById(R.id.shop3_text))
									.setText(item.shopName);
							ImageLoader.getInstance().DisplayImage(
									new ImageLoader.Imager(item.logoImageUrl,
											image));
							setLevImg(imv_shop3, item.level);
							findViewById(R.id.shop3).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getApplicationContext(),
													ECShopsDetailsActivity.class);
											intent.putExtra("info.entry", item);
											startActivity(intent);
										}
									});
						} else {
							findViewById(R.id.shop3).setVisibility(View.GONE);
						}
						if (num >= 4) {
							final ShopItem item = result.list.get(3);
							ImageView image = (ImageView) findViewById(R.id.shop4_icon);
							((TextView) findViewById(R.id.shop4_text))
									.setText(item.shopName);
							ImageLoader.getInstance().DisplayImage(
									new ImageLoader.Imager(item.logoImageUrl,
											image));
							setLevImg(imv_shop4, item.level);
							findViewById(R.id.shop4).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getApplicationContext(),
													ECShopsDetailsActivity.class);
											intent.putExtra("info.entry", item);
											startActivity(intent);
										}
									});
						} else {
							findViewById(R.id.shop4).setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(int resultCode) {
						// Errors are only logged; the shop slots keep whatever state the layout
						// gave them.
						Log.w("ShopItemsResult", "resultCode" + resultCode);
					}

				});
		ProtocolManager.getProtocolManager().submitAction(mShopAction);

	}

	// [end]

	/**
	 * Broadcasts a jump to the main section named by the mapping type.
	 * 
	 * @param map
	 *            shortcut mapping
	 */
	private void mappingJump(HomeItem.ShortcutItem.Mapping map) {
		// A null mapping does nothing.
		if (map == null)
			return;

		String type = map.getType();// supply_demand, news, lbs, shop
		int detailId = 0;
		// The detail id comes from the mapping title only when that title is non-empty and all
		// digits: "12" gives 12, while "abc" or an empty title leaves 0.
		if (!TextUtils.isEmpty(map.getTitle())
				&& TextUtils.isDigitsOnly(map.getTitle())) {
			detailId = Integer.valueOf(map.getTitle());
		}
		ArrayList<Integer> levels = map.getKey();

		// The type is matched ignoring case: "supply_demand", "news", "lbs" and "shop" broadcast
		// "main_catalog", "main_info", "main_lbs" and "main_shop", each with the same "levels" and
		// "detailId" extras. Any other type sends nothing.
		if (!Util.isEmpty(type)) {
			if (type.equalsIgnoreCase("supply_demand")) {
				Intent i = new Intent("main_catalog");
				i.putIntegerArrayListExtra("levels", levels);
				i.putExtra("detailId", detailId);
				sendBroadcast(i);
			} else if (type.equalsIgnoreCase("news")) {
				Intent i = new Intent("main_info");
				i.putIntegerArrayListExtra("levels", levels);
				i.putExtra("detailId", detailId);
				sendBroadcast(i);
			} else if (type.equalsIgnoreCase("lbs")) {
				Intent i = new Intent("main_lbs");
				i.putIntegerArrayListExtra("levels", levels);
				i.putExtra("detailId", detailId);
				sendBroadcast(i);
			} else if (type.equalsIgnoreCase("shop")) {
				Intent i = new Intent("main_shop");
				i.putIntegerArrayListExtra("levels", levels);
				i.putExtra("detailId", detailId);
				sendBroadcast(i);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Opens search for the title search view; clicks on other ids are ignored.
		switch (v.getId()) {
		case R.id.title_search:
			Intent intent = new Intent(HomeActivty_NewOne.this,
					SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before init and before any request callback, since those read these fields; an id
	 * absent from the layout leaves its field null.
	 */
	private void findViews() {
		imv_shop_left = (ImageView) findViewById(R.id.ec_model2_shop_imvleft);
		imv_shop_mid = (ImageView) findViewById(R.id.ec_model2_shop_imvmid);
		imv_shop_right = (ImageView) findViewById(R.id.ec_model2_shop_imvright);
		tv_shop_left = (TextView) findViewById(R.id.ec_model2_shop_tvleft);
		tv_shop_mid = (TextView) findViewById(R.id.ec_model2_shop_tvmid);
		tv_shop_right = (TextView) findViewById(R.id.ec_model2_shop_tvright);
		layout_left = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutleft);
		layout_mid = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutmid);
		layout_right = (LinearLayout) findViewById(R.id.ec_model2_shop_layoutright);
		layout_product = (RelativeLayout) findViewById(R.id.ec_model2_shop_layout);
		layout_shop = (LinearLayout) findViewById(R.id.adv_shops);
		imv_shop1 = (ImageView) findViewById(R.id.ec_home2_shop_level1);
		imv_shop2 = (ImageView) findViewById(R.id.ec_home2_shop_level2);
		imv_shop3 = (ImageView) findViewById(R.id.ec_home2_shop_level3);
		imv_shop4 = (ImageView) findViewById(R.id.ec_home2_shop_level4);
	}

	/**
	 * Requests the recommended products.
	 */
	private void getProductInfo() {
		// Requests "gqlist" with type 0, stype 0 and ifcommend 1; the raw string reply goes to
		// parseProductInfo and errors are ignored, leaving the product slots as the layout set
		// them.
		RecommendProductAction mAction = new RecommendProductAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "gqlist");
		mAction.addJsonParam("type", 0);
		mAction.addJsonParam("stype", 0);
		mAction.addJsonParam("ifcommend", 1);
		mAction.setActionListener(new SoapAction.ActionListener<String>() {

			public void onSucceed(String result) {
				parseProductInfo(result);
			}

			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	/**
	 * Parses the product list and notifies the handler.
	 * 
	 * @param result
	 */
	private void parseProductInfo(String result) {
        try {
            // The reply must be a JSON array, and each element becomes one BussnissItem in order.
            // On a parse failure the error is printed and no message is sent, so the product slots
            // are not redrawn.
            JSONArray productsJson = new JSONArray(result);
            // A fresh list is assigned on each parse, so click listeners always read the latest
            // products.
            productList = new ArrayList<>();
            productList.clear();
            for(int i = 0 ; i < productsJson.length();i++){
                BussnissItem product = new BussnissItem(productsJson.getJSONObject(i));
                productList.add(product);
            }
            // Drawing is handed to productHandler, which was created with the activity on the main
            // thread and handles the message there, not in the request callback.
            productHandler.sendEmptyMessage(SHOWIMG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Shows one product slot per item, up to three.
	 * 
	 * @param size
	 */
	private void showShopImgview(int size) {
		// Sizes past 3 fill the three slots with the first three products.
		switch (Math.min(size, 3)) {
		// With no products all three slots hide, and the handler also hides the whole product
		// block.
		case 0:
			layout_left.setVisibility(View.GONE);
			layout_mid.setVisibility(View.GONE);
			layout_right.setVisibility(View.GONE);
			break;
		case 1:
			layout_left.setVisibility(View.VISIBLE);
			layout_mid.setVisibility(View.GONE);
			layout_right.setVisibility(View.GONE);
			showTypeImg(imv_shop_left, productList.get(0).getMediaType(),
					productList.get(0), tv_shop_left);
			break;
		case 2:
			layout_left.setVisibility(View.VISIBLE);
			layout_mid.setVisibility(View.VISIBLE);
			layout_right.setVisibility(View.GONE);
			showTypeImg(imv_shop_left, productList.get(0).getMediaType(),
					productList.get(0), tv_shop_left);
			showTypeImg(imv_shop_mid, productList.get(1).getMediaType(),
					productList.get(1), tv_shop_mid);
			break;
		case 3:
			layout_left.setVisibility(View.VISIBLE);
			layout_mid.setVisibility(View.VISIBLE);
			layout_right.setVisibility(View.VISIBLE);
			showTypeImg(imv_shop_left, productList.get(0).getMediaType(),
					productList.get(0), tv_shop_left);
			showTypeImg(imv_shop_mid, productList.get(1).getMediaType(),
					productList.get(1), tv_shop_mid);
			showTypeImg(imv_shop_right, productList.get(2).getMediaType(),
					productList.get(2), tv_shop_right);
			break;

		default:
			break;
		}
		// Click listeners are attached to all three images after every draw, whatever their
		// visibility.
		onclickEvent();
	}
	/**
	 * Handles only SHOWIMG; other message codes are ignored.
	 */
	Handler productHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWIMG:
				// The slots are drawn first, and the product block is hidden only when the list is
				// empty.
				showShopImgview(productList.size());
				if(productList.size()==0)
				{
					layout_product.setVisibility(View.GONE);
				}
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Shows the product image for its media type.
	 * 
	 * @param mediaType
	 */
	private void showTypeImg(ImageView imv, String mediaType,
			BussnissItem shopItem, TextView tv) {
		// Media types "0" and "1" both show the first icon URL, and "2" shows the video preview
		// image; any other value leaves the slot's image and text unchanged.
		if ("0".equals(mediaType)) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager("" + shopItem.iconURL[0], imv));
			Util.measureSize(this, imv);
			tv.setText(shopItem.title);

		} else if ("1".equals(mediaType)) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager("" + shopItem.iconURL[0], imv));
			Util.measureSize(this, imv);
			tv.setText(shopItem.title);
		} else if ("2".equals(mediaType)) {// video: show its preview image
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager("" + shopItem.getVideoImgUrl(), imv));
			Util.measureSize(this, imv);
			tv.setText(shopItem.title);
		}

	}

	/**
	 * Opens the product details on click.
	 */
	private void onclickEvent() {
		// Each image opens ECSupplyDetailsActivity with the product at its slot, 0 for left, 1 for
		// mid and 2 for right, as "info.entry". productList is read at click time, not when the
		// listener is set.
		imv_shop_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),
						ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(0));
				startActivity(intent);
			}
		});

		imv_shop_mid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),
						ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(1));
				startActivity(intent);
			}
		});

		imv_shop_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),
						ECSupplyDetailsActivity.class);
				intent.putExtra("info.entry", productList.get(2));
				startActivity(intent);
			}
		});
	}

	/**
	 * Level 1 hides the badge; levels 2, 3 and 4 show the silver, golden and diamond backgrounds,
	 * and any other level leaves the view as it was.
	 */
	private void setLevImg(ImageView imageView, int lev) {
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
		}

	}

}
