/*
 * Builds the home indexer screen once the application's shared model result is available, either
 * at once in onCreate or later through an observer that the application calls when the model is
 * ready. The initShortcut override fills four shortcut tiles from the tab item's shortcut list and
 * makes this activity their click listener. onClick then switches the indexer bar, sends a named
 * broadcast, hides the small ad, or opens search, depending on which view was tapped.
 */
package com.jaldevex.wanjuzonghui.main;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.result.ModelResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShutcutEntry;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import java.util.List;

/**
 * mTabItem, indexerBar and stopAutoSlidAdv used below come from ThemeBaseActivity.
 */
public class IndexerActivity extends ThemeBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_indexer);
		// A null result means the model has not loaded yet, so the UI is built from the observer
		// instead.
		ModelResult mr = WiseSiteApplication.getContext().getModelResult();
		if (mr != null) {
			initUI(mr);
		} else {
			// The observer is registered under this class's name, and its onChanged reads the
			// model again because the value read in onCreate was null.
			WiseSiteApplication.getContext().setOnModelReady(IndexerActivity.class.getName(),
					new DataSetObserver() {
						@Override
						public void onChanged() {
							ModelResult mr = WiseSiteApplication.getContext().getModelResult();
							initUI(mr);
						}
					});
		}
	}

	/***
	 * 初始化模块的快捷性内容
	 */
	@Override
	protected void initShortcut(ModelResult result) {
		// Shortcut positions are fixed: 0 is news, 1 is supply and demand, 2 is products and 3 is
		// shops. When a tile's view exists, the list must hold that index, or get throws
		// IndexOutOfBoundsException.
		List<ShutcutEntry> shortcutList = mTabItem.shotcutList;
		// 新资讯
		View newInfo = findViewById(R.id.new_info);
		// Each tile is optional in the layout, and a missing view skips that tile entirely,
		// including its click listener.
		if (null != newInfo) {
			newInfo.setOnClickListener(this);
			if (null != findViewById(R.id.new_info_text)) {
				((TextView) findViewById(R.id.new_info_text)).setText(shortcutList.get(0).title);
			}
			// The icon is loaded only when the entry has a URI; otherwise the image from the
			// layout stays.
			if (null != findViewById(R.id.new_info_icon) && shortcutList.get(0).iconURI != null) {
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(shortcutList.get(0).iconURI,
								(ImageView) findViewById(R.id.new_info_icon)));
			}
		}

		// 新产品
		View newProduct = findViewById(R.id.new_product);
		if (null != newProduct) {
			newProduct.setOnClickListener(this);
			if (null != findViewById(R.id.new_product_text)) {
				((TextView) findViewById(R.id.new_product_text)).setText(shortcutList.get(2).title);
			}
			if (null != findViewById(R.id.new_product_icon) && shortcutList.get(2).iconURI != null) {
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(shortcutList.get(2).iconURI,
								(ImageView) findViewById(R.id.new_product_icon)));
			}

		}
		// 新供求
		View newBuy = findViewById(R.id.new_buy);
		if (null != newBuy) {
			newBuy.setOnClickListener(this);
			if (null != findViewById(R.id.new_buy_text)) {
				((TextView) findViewById(R.id.new_buy_text)).setText(shortcutList.get(1).title);
			}
			if (null != findViewById(R.id.new_buy_icon) && shortcutList.get(1).iconURI != null) {
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(shortcutList.get(1).iconURI,
								(ImageView) findViewById(R.id.new_buy_icon)));
			}

		}
		// 新店铺
		View newShop = findViewById(R.id.new_shop);
		if (null != newShop) {
			newShop.setOnClickListener(this);
			if (null != findViewById(R.id.new_shop_text)) {
				((TextView) findViewById(R.id.new_shop_text)).setText(shortcutList.get(3).title);
			}
			if (null != findViewById(R.id.new_shop_icon) && shortcutList.get(3).iconURI != null) {
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(shortcutList.get(3).iconURI,
								(ImageView) findViewById(R.id.new_shop_icon)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 新资讯
		case R.id.new_info:
			// News switches the indexer bar to tab 1 inside this screen instead of broadcasting.
			indexerBar.toIndex(1);
			break;
		// 新供求
		case R.id.new_buy:
			// 发送广播
			Intent intent = new Intent("sw.buy");
			// Supply and demand, products and shops each send a plain broadcast with their own
			// action string, and the screen change happens in whatever receiver handles it.
			sendBroadcast(intent);
			break;
		// 新产品
		case R.id.new_product:
			sendBroadcast(new Intent("sw.sale"));
			break;
		case R.id.new_shop:
			sendBroadcast(new Intent("sw.shop"));
			break;
		// 关闭
		case R.id.close_adv_small:
			// Closing the small ad hides its container and stops the slide timer, so the hidden
			// view no longer gets image updates.
			findViewById(R.id.adv_small).setVisibility(View.GONE);
			stopAutoSlidAdv();
			break;
		case R.id.search_input:
			Intent i = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(i);
			break;
		// 发送登录广播
		case R.id.login_btn:
			// This reuses the intent variable declared in the new_buy case, because all cases of a
			// switch share one scope.
			intent = new Intent("sw.login");
			sendBroadcast(intent);
			break;
		}
	}

}
