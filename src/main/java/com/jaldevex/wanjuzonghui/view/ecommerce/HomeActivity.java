/*
 * Builds the e-commerce home screen from the HomeResult held by WiseSiteApplication. onCreate sets
 * the layout, findViews picks up the four VIP badges, and init wires the search bar and sizes
 * icons; then initShortcut and loadHeadlineDate fill the shortcut tiles, banner carousel, featured
 * shops and headline list. Network data arrives through SoapAction listeners submitted to
 * ProtocolManager, and the banner result is cached under "AdvResult" so a failed request can
 * replay it. The first banner result is kept in adResult and starts a single CycledThread that
 * rotates the carousel and the small ad until onDestroy stops it.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class HomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Home data read from WiseSiteApplication in init; when it is null, onCreate skips the
	 * shortcut, banner and headline setup.
	 */
	private HomeResult home;

	private ListView headlineList;

	protected TextView adText;

	protected ViewFlow adViewFlow;
	protected HeadlineScrollView headlineScroll;
	protected IndexerBarGallery indexerBar;
	/**
	 * Rotation timer shared by the banner carousel and the small ad; startAutoSlidAdv creates it
	 * at most once and onDestroy stops it.
	 */
	protected CycledThread mSlidAdvThread;
	/**
	 * Next position in adResult.smallAd to display; each timer tick advances it and wraps it back
	 * to 0 at the list size.
	 */
	protected int index = 0;

	/**
	 * First banner result received; later successes do not replace it, so the timer reads this
	 * list and is started only once.
	 */
	protected AdvResult adResult;

	protected TabItem mTabItem;

	protected AdvListAdapter mAdvAdapter;

	protected ModelResult result;

	protected ViewFlow shopViewFlow;

	/**
	 * Badge views for shop slots 1 to 4, filled by findViews and passed to setLevImg by
	 * initAdvShops with the matching slot's level.
	 */
	private ImageView imv_shop1; // VIP1,2,3,4
	private ImageView imv_shop2;
	private ImageView imv_shop3;
	private ImageView imv_shop4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews and init, because both look up views by id.
		setContentView(R.layout.ec_main_home);
		findViews();
		init();
		// initShortcut and loadHeadlineDate dereference home, so init must run first to fetch it
		// from the application; without one they are skipped, as init skips its own part.
		if (home == null)
			return;
		initShortcut(home);
		loadHeadlineDate();
	}

	/**
	 * Loads the home data and, only when the device is online, attaches the search click and sizes
	 * the shortcut and shop icons through Util.measureSize.
	 */
	private void init() {
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home != null) {
			if (Util.isOnline(this)) {
				findViewById(R.id.title_search).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HomeActivity.this,
										SearchActivity.class);
								startActivity(intent);
							}
						});

				// Shortcut tiles may be missing from the layout, so each icon is sized only if its
				// container exists; the four shop icons below are sized without that check.
				View newInfo = findViewById(R.id.new_info);
				if (newInfo != null) {
					Util.measureSize(this, findViewById(R.id.new_info_icon));
				}
				View newBuy = findViewById(R.id.new_buy);
				if (newBuy != null) {
					Util.measureSize(this, findViewById(R.id.new_buy_icon));
				}
				View newProduct = findViewById(R.id.new_product);
				if (newProduct != null) {
					Util.measureSize(this,
							findViewById(R.id.new_product_icon));
				}
				View newShop = findViewById(R.id.new_shop);
				if (newShop != null) {
					Util.measureSize(this, findViewById(R.id.new_shop_icon));
				}

				Util.measureSize(this, findViewById(R.id.shop1_icon));
				Util.measureSize(this, findViewById(R.id.shop2_icon));
				Util.measureSize(this, findViewById(R.id.shop3_icon));
				Util.measureSize(this, findViewById(R.id.shop4_icon));
			}
		}

	}

	/**
	 * Sets up the banner carousel, the featured shops and the headline list; it reads
	 * home.getNews(), so it must run only after init has found a non-null home.
	 */
	public void loadHeadlineDate() {
		headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);

		// Copies the title of the banner that has just scrolled into view into adText, ignoring
		// banners without data or title.
		ViewFlow.ViewSwitchListener switchListener = new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				if (view != null) {
					View v = view.findViewById(R.id.image);
					if (v instanceof AdvView) {
						AdvView adv = (AdvView) v;
						if (adv.getData() != null && adv.getData().title != null)
							adText.setText(adv.getData().title);
					}
				}
			}
		};

		// Passes the swiping view and true to headlineScroll when a banner swipe starts and clears
		// it with null and false when it ends, so the outer scroll view is told about drags inside
		// the carousel.
		ViewFlow.OnScrollListener onScrollListener = new ViewFlow.OnScrollListener() {

			@Override
			public void onStartScroll(View v) {
				if (headlineScroll != null)
					headlineScroll.setScrollDisable(v, true);
			}

			@Override
			public void onScrollFinish(View v) {
				if (headlineScroll != null)
					headlineScroll.setScrollDisable(null, false);
			}
		};

		adViewFlow = (ViewFlow) findViewById(R.id.viewflow);

		// Looked up before the banner request is sent, because both the success callback and the
		// timer use it.
		smallAd = findViewById(R.id.adv_small);

		if (adViewFlow != null) {
			mAdvAdapter = new AdvListAdapter(HomeActivity.this);
			adViewFlow.setAdapter(mAdvAdapter);

			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

			adViewFlow.setFlowIndicator(indic);
			adText = (TextView) findViewById(R.id.ad_text);

			adViewFlow.setOnScrollListener(onScrollListener);
			adViewFlow.setOnViewSwitchListener(switchListener);

			// One listener serves the carousel items (through the adapter) and the small ad: it
			// reads the Adv from the view tag and opens WebViewActivity with its url and title.
			// Tags without a url are ignored, and any exception, such as a tag that is not an Adv,
			// is only logged.
			final View.OnClickListener adClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Adv ad = (Adv) v.getTag();

						if (ad != null && ad.url != null) {
							Intent intent = new Intent(HomeActivity.this,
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

			final BannerAction bannerAction = new BannerAction();
			bannerAction.setActionListener(new SoapAction.ActionListener<AdvResult>() {
				@Override
				public void onSucceed(AdvResult result) {
					// save the advresult
					AdvSuperResult r = new AdvSuperResult();
					// Copies the result into an AdvSuperResult and stores it in FileCache under
					// "AdvResult", which onError reads back when the request fails.
					r.advToSuper(result);

					FileCache.getInstance().put("AdvResult", r,
							true);

					// An empty or missing banner list leaves the adapter and adText unchanged.
					if (result.list != null && result.list.size() != 0) {
						mAdvAdapter.setList(result.list);
						adText.setText(result.list.get(0).title);
					}

					if (adResult == null) {
						adResult = result;

						startAutoSlidAdv();
					}
					// The small ad is shown only when the result carries small ads and the layout
					// has the view; the second startAutoSlidAdv call does nothing if the timer
					// already exists.
					if (result.smallAd == null || result.smallAd.size() == 0)
						;
					else if (smallAd != null) {
						smallAd.setVisibility(View.VISIBLE);
						startAutoSlidAdv();
						smallAd.setOnClickListener(adClick);
					}
				}

				// For any error code, rebuilds an AdvResult from the cached copy and sends it
				// through onSucceed, so the screen fills exactly as on success and the cache is
				// written again. With no cached copy, the banners stay empty.
				@Override
				public void onError(int resultCode) {
					// load from cache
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

		}// end of adv banners

		// Featured shops are requested only when the layout contains their container.
		if (findViewById(R.id.adv_shops) != null) {
			initAdvShops();
		}

		// The headline list is filtered by the id of the first news menu; an empty menu list makes
		// get(0) throw IndexOutOfBoundsException.
		int typeId = home.getNews().getMenus().get(0).getId();

		headlineList = (ListView) findViewById(R.id.headline_list);
		if (headlineList != null) {
			// The adapter receives its list view, type id and click listener before loadData is
			// called.
			ECInfoListAdatper headline = new ECInfoListAdatper(
					ECInfoListAdatper.ITEM_TYPE.INFO_HEADLINE_TYPE,
					HomeActivity.this);
			headline.setListView(headlineList);
			headline.setTypeId(typeId);
			headline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens ECInfoDetailsActivity with the tapped InfoItem under "info.entry"; a
					// view with no tag does nothing.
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

	private View smallAd;

	/**
	 * Each tick is posted to the UI thread because it changes views. Example with three small ads
	 * and four banners: the small ad shows ads 0, 1, 2, 0, while the carousel moves 0, 1, 2, 3,
	 * then back to 0.
	 */
	protected void startAutoSlidAdv() {
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (smallAd != null && adResult != null
										&& adResult.smallAd != null
										&& adResult.smallAd.size() > 0) {

									// Reads at index and then increments it; an ad whose bitmap is
									// still null is skipped for display but still advances the
									// rotation.
									Adv adv = adResult.smallAd.get(index++);

									if (adv.bitmap != null) {
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);

									}

									// Wraps after the last ad: with three small ads, index reaches
									// 3 after showing ad 2 and is reset to 0.
									if (index >= adResult.smallAd.size())
										index = 0;
								}

								if (adResult.list != null
										&& adResult.list.size() > 0) {
									// On the last banner it jumps back to position 0 with
									// setSelection; otherwise it scrolls one screen forward.
									if (adViewFlow.getSelectedItemPosition() == adResult.list
											.size() - 1) {
										adViewFlow.setSelection(0);
									} else {
										adViewFlow.snapToNextScreen();
									}
								}

							} catch (Exception e) {
								// Any failure inside a tick is printed and the timer keeps
								// running.
								e.printStackTrace();
							}
						}

					});

				}
			}, 5000);
			mSlidAdvThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps it from posting further ticks to the views of a destroyed
		// activity.
		if (mSlidAdvThread != null)
			mSlidAdvThread.stop();
		super.onDestroy();
	}

	/**
	 * 初始化快捷方式：新闻，买卖，产品，商家
	 * 
	 * @param home
	 */
	protected void initShortcut(final HomeResult home) {
		// Needs at least four shortcuts, since tiles 0 to 3 read fixed indexes; with fewer, no
		// tile gets a listener, title or icon.
		final ArrayList<HomeItem.ShortcutItem> items = home.getNews().getShortcuts();
		if (items == null || items.size() < 4) {
			return;
		}

		// Each tile is wired only when it exists in the layout; its tap hands the matching
		// shortcut's mapping to mappingJump.
		View newInfo = findViewById(R.id.new_info);
		if (newInfo != null) {
			newInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mappingJump(items.get(0).getMapping());
				}
			});
			if (findViewById(R.id.new_info_text) != null) {
				((TextView) findViewById(R.id.new_info_text)).setText(items
						.get(0).getTitle());
			}
			if (findViewById(R.id.new_info_icon) != null) {
				if (items.get(0).getImageUrl() != null) {
					// The icon is loaded only when the shortcut has an image URL, otherwise the
					// layout's own image stays.
					ImageLoader.getInstance().DisplayImage(
							new ImageLoader.Imager(items.get(0).getImageUrl(),
									(ImageView) findViewById(R.id.new_info_icon)));
				}
			}
		}

		View newBuy = findViewById(R.id.new_buy);
		if (newBuy != null) {
			newBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mappingJump(items.get(1).getMapping());
				}
			});
			if (findViewById(R.id.new_buy_text) != null) {
				((TextView) findViewById(R.id.new_buy_text)).setText(items
						.get(1).getTitle());
			}
			if (findViewById(R.id.new_buy_icon) != null) {
				if (items.get(1).getImageUrl() != null) {
					ImageLoader
							.getInstance()
							.DisplayImage(
									new ImageLoader.Imager(items.get(1)
											.getImageUrl(),
											(ImageView) findViewById(R.id.new_buy_icon)));
				}
			}
		}
		View newProduct = findViewById(R.id.new_product);
		if (newProduct != null) {
			newProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mappingJump(items.get(2).getMapping());

				}
			});
			if (findViewById(R.id.new_product_text) != null) {
				((TextView) findViewById(R.id.new_product_text)).setText(items
						.get(2).getTitle());
			}
			if (findViewById(R.id.new_product_icon) != null) {
				if (items.get(2).getImageUrl() != null) {
					ImageLoader.getInstance().DisplayImage(
							new ImageLoader.Imager(items.get(2).getImageUrl(),
									(ImageView) findViewById(R.id.new_product_icon)));
				}
			}
		}
		View newShop = findViewById(R.id.new_shop);
		if (newShop != null) {
			newShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mappingJump(items.get(3).getMapping());
				}
			});
			if (findViewById(R.id.new_shop_text) != null) {
				((TextView) findViewById(R.id.new_shop_text)).setText(items
						.get(3).getTitle());
			}
			if (findViewById(R.id.new_shop_icon) != null) {
				if (items.get(3).getImageUrl() != null) {
					ImageLoader.getInstance().DisplayImage(
							new ImageLoader.Imager(items.get(3).getImageUrl(),
									(ImageView) findViewById(R.id.new_shop_icon)));
				}
			}
		}
	}

	/**
	 * Requests the "shopinfo" list with top=1 and page=1 and fills up to four shop slots from the
	 * reply.
	 */
	private void initAdvShops() {
		// get adv shops
		ShopListAction mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"shopinfo");
		mShopAction.addJsonParam("top", "1");
		mShopAction.addJsonParam("page", "1");
		mShopAction.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {
			@Override
			public void onSucceed(ShopItemsResult result) {
				if (result != null) {
					// Fills one slot per returned shop in order. With two shops, slots 1 and 2 get
					// name, logo, badge and click, while slots 3 and 4 become INVISIBLE and keep
					// their space in the layout.
					int num = result.list.size();
					if (num >= 1) {
						final ShopItem item = result.list.get(0);
						ImageView image = (ImageView) findViewById(R.id.shop1_icon);
						((TextView) findViewById(R.id.shop1_text))
								.setText(item.shopName);

						ImageLoader.getInstance()
								.DisplayImage(
										new ImageLoader.Imager(item.logoImageUrl,
												image));
						// Shows the badge for this shop's level; the tap below opens
						// ECShopsDetailsActivity with the ShopItem under "info.entry".
						setLevImg(imv_shop1, item.level);
						findViewById(R.id.shop1).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getApplicationContext(),
												ECShopsDetailsActivity.class);
										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								});
					} else
						findViewById(R.id.shop1).setVisibility(View.INVISIBLE);

					if (num >= 2) {
						final ShopItem item = result.list.get(1);
						ImageView image = (ImageView) findViewById(R.id.shop2_icon);
						((TextView) findViewById(R.id.shop2_text))
								.setText(item.shopName);

						ImageLoader.getInstance()
								.DisplayImage(
										new ImageLoader.Imager(item.logoImageUrl,
												image));
						setLevImg(imv_shop2, item.level);
						findViewById(R.id.shop2).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getApplicationContext(),
												ECShopsDetailsActivity.class);
										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								});
					} else
						findViewById(R.id.shop2).setVisibility(View.INVISIBLE);

					if (num >= 3) {
						final ShopItem item = result.list.get(2);
						ImageView image = (ImageView) findViewById(R.id.shop3_icon);
						((TextView) findViewById(R.id.shop3_text))
								.setText(item.shopName);

						ImageLoader.getInstance()
								.DisplayImage(
										new ImageLoader.Imager(item.logoImageUrl,
												image));
						setLevImg(imv_shop3, item.level);
						findViewById(R.id.shop3).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getApplicationContext(),
												ECShopsDetailsActivity.class);
										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								});
					} else
						findViewById(R.id.shop3).setVisibility(View.INVISIBLE);

					if (num >= 4) {
						final ShopItem item = result.list.get(3);
						ImageView image = (ImageView) findViewById(R.id.shop4_icon);
						((TextView) findViewById(R.id.shop4_text))
								.setText(item.shopName);

						ImageLoader.getInstance()
								.DisplayImage(
										new ImageLoader.Imager(item.logoImageUrl,
												image));
						setLevImg(imv_shop4, item.level);
						findViewById(R.id.shop4).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getApplicationContext(),
												ECShopsDetailsActivity.class);
										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								});
					} else
						findViewById(R.id.shop4).setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onError(int resultCode) {
				// Failures are only logged, so the shop slots keep what the layout shows by
				// default.
				Log.w("ShopItemsResult", "resultCode" + resultCode);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mShopAction);
	}

	/**
	 * 根据映射类型发送对应的跳转广播
	 * 
	 * @param map
	 */

	private void mappingJump(HomeItem.ShortcutItem.Mapping map) {
		// Converts a shortcut mapping into a broadcast. A null mapping or empty type sends
		// nothing, and a type outside the four handled ones is ignored.
		if (map == null) {
			return;
		} else {
			String type = map.getType();
			int detailId = 0;
			// The mapping title becomes detailId only if it is all digits, so "12" gives 12 and
			// "abc" leaves 0; a digit string beyond int range makes Integer.valueOf throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(map.getTitle())
					&& TextUtils.isDigitsOnly(map.getTitle())) {
				detailId = Integer.valueOf(map.getTitle());
			}
			ArrayList<Integer> levels = map.getKey();
			if (Util.isEmpty(type)) {
				return;
			} else {
				// Case-insensitive type to action: supply_demand to main_catalog, news to
				// main_info, lbs to main_lbs, shop to main_shop, each carrying the key list as
				// "levels" plus detailId.
				if (type.equalsIgnoreCase("supply_demand")) {
					Intent i = new Intent("main_catalog");
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					HomeActivity.this.sendBroadcast(i);
				} else if (type.equalsIgnoreCase("news")) {
					Intent i = new Intent("main_info");
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					HomeActivity.this.sendBroadcast(i);
				} else if (type.equalsIgnoreCase("lbs")) {
					Intent i = new Intent("main_lbs");
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					HomeActivity.this.sendBroadcast(i);
				} else if (type.equalsIgnoreCase("shop")) {
					Intent i = new Intent("main_shop");
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					HomeActivity.this.sendBroadcast(i);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only title_search is handled; it opens SearchActivity, the same as the listener attached
		// in init.
		switch (v.getId()) {
		case R.id.title_search:
			Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Must run after setContentView; a badge id missing from the layout leaves that field null.
	 */
	private void findViews() {
		imv_shop1 = (ImageView) findViewById(R.id.vip_level1);
		imv_shop2 = (ImageView) findViewById(R.id.vip_level2);
		imv_shop3 = (ImageView) findViewById(R.id.vip_level3);
		imv_shop4 = (ImageView) findViewById(R.id.vip_level4);
	}

	// set vip
	private void setLevImg(ImageView imageView, int lev) {
		// Level 1 hides the badge, levels 2 to 4 show the silver, golden or diamond background,
		// and any other value leaves the view as it is.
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
