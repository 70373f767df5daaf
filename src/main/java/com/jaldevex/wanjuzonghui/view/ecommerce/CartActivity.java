/*
 * Checks for a login kept in DataCache, then fetches the cart from the server on every onResume.
 * Row choice lives in a set of cart ids that the adapter reads back when it draws each check box.
 * Delete and settle both do nothing but toast when nothing is chosen, and delete reloads the cart
 * once the server answers.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.action.CartAction;
import com.jaldevex.wanjuzonghui.protocol.action.DelCartItemAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CartResult;
import com.jaldevex.wanjuzonghui.protocol.result.DelCartResult;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * The logged-in user's cart. Tapping a row chooses it; the chosen rows are deleted, or go on to
 * ReceiveAddressActivity (type "cart", their ids as "orders") to become one order. The cart is
 * loaded again on each return.
 */
public class CartActivity extends Activity implements View.OnClickListener {

	/**
	 * The logged-in user from DataCache; null or id 0 means nobody is logged in.
	 */
	private LoginResult mUser;
	private ArrayList<CartResult.CartItem> mItems = new ArrayList<CartResult.CartItem>();
	/**
	 * Cart ids of the chosen rows, keyed by carId rather than by position; emptied on every
	 * reload, since the rows may have changed.
	 */
	private HashSet<Integer> mChosen = new HashSet<Integer>();
	private CartAdapter mAdapter = new CartAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_cart);
		mUser = (LoginResult) DataCache.getInstance().get("isLogined");
		// Without a user the login screen opens and this one finishes before any listener is set,
		// so mUser is never null past this point.
		if (mUser == null || mUser.id == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.cart_del).setOnClickListener(this);
		findViewById(R.id.cart_settle).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.cart_list);
		list.setEmptyView(findViewById(R.id.cart_empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer carId = mItems.get(position).carId;
				// Toggles the choice: remove returns false when the id was absent, and the id is
				// then added; tapping the row of id 5 twice leaves the set without it.
				if (!mChosen.remove(carId)) {
					mChosen.add(carId);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A finishing activity (no login in onCreate) skips loadCart, which would read the null
		// mUser.
		if (!isFinishing()) {
			loadCart();
		}
	}

	private void loadCart() {
		CartAction action = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarList");
		action.setAccountID("1260");
		action.setUserID(String.valueOf(mUser.id));
		action.setActionListener(new SoapAction.ActionListener<CartResult>() {

			@Override
			public void onSucceed(CartResult result) {
				// The fetched list replaces the old one wholesale.
				mItems = result.getItems();
				mChosen.clear();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int resultCode) {
				Util.toast(CartActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.cart_del:
			if (mChosen.isEmpty()) {
				Util.toast(this, R.string.cart_choose);
				break;
			}
			DelCartItemAction action = new DelCartItemAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "DelCart");
			// The chosen ids go as one JSON array, e.g. {3, 7} becomes [3,7] in the set's
			// iteration order.
			action.addJsonParam("carid", new JSONArray(mChosen));
			action.setUserID(String.valueOf(mUser.id));
			action.setActionListener(new SoapAction.ActionListener<DelCartResult>() {

				@Override
				public void onSucceed(DelCartResult result) {
					Util.toast(CartActivity.this, result.isSuccess() ? getString(R.string.del_success) : result.getMsg());
					// Reloaded whether or not the delete succeeded, so the list shows the server's
					// state.
					loadCart();
				}

				@Override
				public void onError(int resultCode) {
					Util.toast(CartActivity.this, R.string.connection_timeout);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
			break;
		case R.id.cart_settle:
			if (mChosen.isEmpty()) {
				Util.toast(this, R.string.cart_choose);
				break;
			}
			Intent intent = new Intent(this, ReceiveAddressActivity.class);
			intent.putExtra("type", "cart");
			// A new HashSet copy is sent, separate from mChosen, which the next reload clears.
			intent.putExtra("orders", new HashSet<Integer>(mChosen));
			startActivity(intent);
			break;
		}
	}

	class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one, and inflates ec_cart_item only otherwise.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.ec_cart_item, parent, false);
			CartResult.CartItem item = mItems.get(position);
			((CheckBox) view.findViewById(R.id.cart_check)).setChecked(mChosen.contains(item.carId));
			((TextView) view.findViewById(R.id.cart_title)).setText(item.title);
			((TextView) view.findViewById(R.id.cart_price)).setText(item.price + " × " + item.number);
			// Rows are recycled, so DisplayImage records this URL as the view's latest request; a
			// slower load for the row's previous item is then not shown.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.pic, (ImageView) view.findViewById(R.id.icon_image)));
			return view;
		}
	}
}
