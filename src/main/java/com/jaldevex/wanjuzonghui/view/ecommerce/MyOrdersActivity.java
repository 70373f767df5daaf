/*
 * Lists the signed-in user's orders in two tabs, type 1 in topay_listview and type 2 in
 * complete_listview, and reloads a tab from the server through an OrderLists action each time it
 * is tapped. getOrderList shows the shared progress dialog and submits the request. On reply it
 * builds a CompleteOrderAdapter and wires the row clicks. Tapping a row opens OrderDetailActivity
 * with the order and its type. Long-pressing a type 1 row reveals a delete button that sends
 * DelOrder and then reloads that tab. Without a cached login, the screen hands over to
 * LoginActivity and closes.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.buy.OrderDetail;
import com.jaldevex.wanjuzonghui.protocol.action.CompleteOrderAction;
import com.jaldevex.wanjuzonghui.protocol.action.DelCartItemAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.CompleteOrderResult;
import com.jaldevex.wanjuzonghui.protocol.result.DelCartResult;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyOrdersActivity extends Activity implements View.OnClickListener {

	private LoginResult loginResult;
	/**
	 * Created lazily by showProgress and reused by every request. Reply callbacks dismiss it, and
	 * it already exists by then because showProgress runs before each submitAction.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_my_orders);
		init();
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrdersActivity.this.onBackPressed();
			}
		});
		((TextView) findViewById(R.id.ec_title)).setText(R.string.my_orders);
	}

	private void init() {
		loginResult = (LoginResult) DataCache.getInstance().get("isLogined");
		// A missing cache entry or an id of 0 both count as not logged in.
		if (loginResult == null || loginResult.id == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			findViewById(R.id.topay).setOnClickListener(this);
			findViewById(R.id.completed).setOnClickListener(this);
			// Only the to-pay tab loads on entry; the completed tab loads the first time it is
			// tapped.
			getOrderList(loginResult.id,1,R.id.topay_listview);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab tap shows its own list, hides the other, swaps the two header shades and
		// fetches again, so a tab shows freshly loaded data rather than a kept list.
		switch (v.getId()) {
		case R.id.topay:
			findViewById(R.id.topay_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.complete_listview).setVisibility(View.GONE);
			findViewById(R.id.topay).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.completed).setBackgroundColor(Color.parseColor("#a6aeb3"));
			getOrderList( loginResult.id, 1,R.id.topay_listview);
			break;
		case R.id.completed:
			findViewById(R.id.complete_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.topay_listview).setVisibility(View.GONE);
			findViewById(R.id.completed).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.topay).setBackgroundColor(Color.parseColor("#a6aeb3"));
			getOrderList(loginResult.id, 2,R.id.complete_listview);
			break;
		}
	}

	

	/**
	 * userId, type and resId are final so the nested listeners can use them, and the delete path
	 * calls back into this method with the same three values to reload the tab.
	 */
	private void getOrderList(final int userId, final int type ,final int resId) {
		CompleteOrderAction listAction = new CompleteOrderAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "OrderLists");
		listAction.addJsonParam("userid", userId);
		listAction.addJsonParam("type", type);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(listAction);
		listAction
				.setActionListener(new SoapAction.ActionListener<CompleteOrderResult>() {

					@Override
					public void onSucceed(CompleteOrderResult result) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// On a failed result the list is left alone, so any adapter from an
						// earlier load stays in place.
						if (result.isSuccess()) {
							final ArrayList<OrderDetail> orders = result.getOrders();
							CompleteOrderAdapter adapter = new CompleteOrderAdapter(
									orders, MyOrdersActivity.this);
							ListView listview = (ListView) MyOrdersActivity.this
									.findViewById(resId);
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> av, View v,
										int pos, long id) {
									OrderDetail order = orders.get(pos);
									Intent intent = new Intent(
											MyOrdersActivity.this,
											OrderDetailActivity.class);
									intent.putExtra("order", order);
									// Any type other than 1 is passed on as 2.
									if(type == 1){
										intent.putExtra("type", 1);
									}else{
										intent.putExtra("type", 2);
									}
									MyOrdersActivity.this.startActivity(intent);
								}
							});
							// Only type 1 rows get the long-press delete; type 2 rows only open
							// their detail.
							if (type == 1) {
								listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

									@Override
									public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos,
											long id) {
										Button del = (Button) v.findViewById(R.id.order_del_item);
										del.setVisibility(View.VISIBLE);
										del.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												showProgress();
												// DelOrder takes an array of order ids, and here it
												// carries one: the id of the pressed row.
												JSONArray orderIds = new JSONArray();
												OrderDetail orderDetail = orders.get(pos);
												orderIds.put(orderDetail.getOrderId());
												DelCartItemAction action = new DelCartItemAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "DelOrder");
												action.addJsonParam("orderid", orderIds);
												ProtocolManager.getProtocolManager().submitAction(action);
												action.setActionListener(new SoapAction.ActionListener<DelCartResult>() {

													@Override
													public void onSucceed(DelCartResult result) {
														if (mProgressDialog.isShowing()) {
															mProgressDialog.dismiss();
														}
														Util.toast(MyOrdersActivity.this, result.isSuccess() ? getString(R.string.del_success) : result.getMsg());
														// The reply reloads the same tab, which rebuilds the
														// adapter and clears the delete button.
														getOrderList(userId, type, resId);
													}

													@Override
													public void onError(int resultCode) {
														if (mProgressDialog.isShowing()) {
															mProgressDialog.dismiss();
														}
														Toast.makeText(MyOrdersActivity.this,
																R.string.connection_timeout, Toast.LENGTH_LONG)
																.show();
													}
												});
											}
										});
										// Consuming the long press keeps the normal click from
										// opening the detail over the delete button.
										return true;
									}
								});
							}
							listview.setAdapter(adapter);
						}
					}

					@Override
					public void onError(int resultCode) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(MyOrdersActivity.this, "连接超时",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	class CompleteOrderAdapter extends BaseAdapter {
		private List<OrderDetail> orders;
		private Context context;
		private LayoutInflater inflater;

		public CompleteOrderAdapter(ArrayList<OrderDetail> orders,
				Context context) {
			this.orders = orders;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderDetail order = orders.get(position);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.my_orders_item, null);

			TextView title = (TextView) view.findViewById(R.id.order_title);
			TextView sum = ((TextView) view.findViewById(R.id.order_sum));
			TextView orderNo = (TextView) view.findViewById(R.id.order_number);
			TextView date = (TextView) view.findViewById(R.id.order_date);
			TextView count = (TextView) view
					.findViewById(R.id.order_goods_count);

			title.setText(order.getTitle());
			sum.setText(order.getOrderTotal());
			orderNo.setText(order.getOrderNo());
			date.setText(order.getAddTime());
			count.setText(order.getGoodsCount());

			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			// The loader fetches the picture by URL into this row's icon view.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(order.getPictureUrl(), icon));

			return view;

		}

	}

	/**
	 * Shows the dialog, creating it on first use, and posts a dismissal six seconds later so it
	 * closes even if no reply comes. The try ignores a dismissal that fails after the window is
	 * gone.
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.loading));
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}
}
