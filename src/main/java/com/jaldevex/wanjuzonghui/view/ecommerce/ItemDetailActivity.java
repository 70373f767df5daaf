/*
 * Reads the goods from the intent and shows them with a quantity that starts at 1. In the same
 * onCreate it submits the attribute request, whose answer fills the fee line and unlocks OK for
 * buying. OK then either hands the goods, a JSON line and the total to the address screen, or
 * posts an add-cart request that finishes the screen when the server accepts it.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.protocol.action.AddCartAction;
import com.jaldevex.wanjuzonghui.protocol.action.GoodsAttrAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.AddCartResult;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.GoodsAttrResult;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the quantity of the "goods" extra and asks its attributes (the shipping fee, kept in
 * WiseSiteApplication for the address screen). With "type" "buy" it goes on to
 * ReceiveAddressActivity; with "cart" it adds the goods to the logged-in user's cart.
 */
public class ItemDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "goods" extra and used without a null check, so the extra is required.
	 */
	private BussnissItem mGoods;
	/**
	 * True only for type "buy"; any other or missing type means adding to the cart.
	 */
	private boolean mBuy;
	private int mCount = 1;
	private View mOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_item_detail);
		mGoods = (BussnissItem) getIntent().getSerializableExtra("goods");
		mBuy = "buy".equals(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.ec_title)).setText(mBuy ? R.string.buy_now : R.string.add_cart);
		((TextView) findViewById(R.id.item_title)).setText(mGoods.title);
		((TextView) findViewById(R.id.item_price)).setText(mGoods.price);
		if (mGoods.iconURL != null && mGoods.iconURL.length > 0) {
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(mGoods.iconURL[0], (ImageView) findViewById(R.id.item_image)));
		}
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.item_minus).setOnClickListener(this);
		findViewById(R.id.item_plus).setOnClickListener(this);
		mOk = findViewById(R.id.item_ok);
		mOk.setOnClickListener(this);
		// The address screen reads the fee of these goods, so buying waits for their attributes.
		mOk.setEnabled(!mBuy);
		// Clears any attributes left from earlier goods, so the address screen cannot read a stale
		// fee before this request answers.
		WiseSiteApplication.getContext().setGoodsAttrResult(null);
		showCount();
		GoodsAttrAction action = new GoodsAttrAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "GetGoodsAttr");
		action.addJsonParam("goodsid", mGoods.id);
		action.setActionListener(new SoapAction.ActionListener<GoodsAttrResult>() {

			@Override
			public void onSucceed(GoodsAttrResult result) {
				// A refused request shows the server's message and, when buying, leaves OK
				// disabled.
				if (!result.isSuccess()) {
					Util.toast(ItemDetailActivity.this, result.getMsg());
					return;
				}
				WiseSiteApplication.getContext().setGoodsAttrResult(result);
				((TextView) findViewById(R.id.item_fee)).setText(getString(R.string.shipping_fee, result.getFee()));
				mOk.setEnabled(true);
			}

			@Override
			public void onError(int resultCode) {
				// Connection errors also leave OK disabled in buy mode; nothing here retries the
				// request.
				Util.toast(ItemDetailActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void showCount() {
		((TextView) findViewById(R.id.item_count)).setText(String.valueOf(mCount));
		((TextView) findViewById(R.id.item_total)).setText(getString(R.string.goods_total, amount()));
	}

	/** The goods' price times the quantity, or the price as written when it is no number. */
	private String amount() {
		try {
			// Locale.US keeps a dot as the decimal mark; price "12.5" with quantity 3 gives
			// "37.50".
			return String.format(Locale.US, "%.2f", Double.parseDouble(mGoods.price) * mCount);
		} catch (NumberFormatException e) {
			// A price that is not a number is shown as written, not multiplied.
			return mGoods.price;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.item_minus:
			// The quantity never drops below 1; plus has no upper bound.
			if (mCount > 1) {
				mCount--;
				showCount();
			}
			break;
		case R.id.item_plus:
			mCount++;
			showCount();
			break;
		case R.id.item_ok:
			if (mBuy) {
				buy();
			} else {
				addCart();
			}
			break;
		}
	}

	private void buy() {
		JSONArray goodsJson = new JSONArray();
		try {
			// A one-element array such as [{"goodsid":…,"title":…,"price":"12.5","number":3}],
			// passed on as a string extra.
			goodsJson.put(new JSONObject().put("goodsid", mGoods.id).put("title", mGoods.title)
					.put("price", mGoods.price).put("number", mCount));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ReceiveAddressActivity.class);
		intent.putExtra("type", "buy");
		intent.putExtra("goods", mGoods);
		intent.putExtra("goodsJson", goodsJson.toString());
		// The total is the same string shown on this screen.
		intent.putExtra("goodsAmount", amount());
		startActivity(intent);
	}

	private void addCart() {
		LoginResult user = (LoginResult) DataCache.getInstance().get("isLogined");
		// When nobody is logged in, the login screen opens on top and this screen stays, so the
		// user returns to it.
		if (user == null || user.id == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Disabled while the request is in flight so repeated taps don't add the goods again;
		// failure and error re-enable it.
		mOk.setEnabled(false);
		AddCartAction action = new AddCartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "AddCart");
		action.addJsonParam("userid", user.id);
		action.addJsonParam("goodsid", mGoods.id);
		action.addJsonParam("number", mCount);
		action.setActionListener(new SoapAction.ActionListener<AddCartResult>() {

			@Override
			public void onSucceed(AddCartResult result) {
				Util.toast(ItemDetailActivity.this, result.getMsg());
				if (result.isSuccess()) {
					// Success closes the screen after the server's message is toasted.
					finish();
				} else {
					mOk.setEnabled(true);
				}
			}

			@Override
			public void onError(int resultCode) {
				mOk.setEnabled(true);
				Util.toast(ItemDetailActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
