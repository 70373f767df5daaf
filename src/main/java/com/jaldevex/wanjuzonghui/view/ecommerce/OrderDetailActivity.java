/*
 * Shows one order passed in through the intent and, when it is incomplete, lets the user go on to
 * pay it. init reads the OrderDetail extra and the type flag, which picks the status label and
 * hides the pay button for completed orders. It must run before the list and pay setup, because
 * both read order. The list shows each goods item with its image. The pay button builds a PayOrder
 * from the order and opens PayWayActivity in its "order" mode with the order id.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.buy.OrderDetail;
import com.jaldevex.wanjuzonghui.buy.PayOrder;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrderDetailActivity extends Activity {

	private OrderDetail order; // 传进来的值

	/**
	 * Values of the "type" extra; any value other than ORDER_COMPLETE is treated as incomplete.
	 */
	private final int ORDER_INCOMPLETE = 1;
	private final int ORDER_COMPLETE = 2;

	private HashSet<Integer> checkedIds = new HashSet<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ec_order_detail);
		init();
		setListviewEvent();
		setPayEvent();
		ImageButton back = (ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView) this.findViewById(R.id.ec_title)).setText(R.string.order_detail);

	}

	private void init() {
		order = (OrderDetail) this.getIntent().getSerializableExtra("order");
		// A missing extra defaults to complete, so the pay button stays hidden unless the caller
		// passes a different value.
		Integer type = this.getIntent().getIntExtra("type", ORDER_COMPLETE);
		if (type == ORDER_COMPLETE) {
			((TextView) this.findViewById(R.id.order_status)).setText("已完成");
			this.findViewById(R.id.pay).setVisibility(View.GONE);
		} else {
			((TextView) this.findViewById(R.id.order_status)).setText("未完成");
		}
		((TextView) this.findViewById(R.id.order_total)).setText(order
				.getOrderTotal());
	}

	private void setListviewEvent() {
		ArrayList<OrderDetail.GoodsDetail> goodsList = order.getGoodsList();
		ListView listview = (ListView) this.findViewById(R.id.listview);
		OrderDetailAdapter adapter = new OrderDetailAdapter(goodsList, this);
		listview.setAdapter(adapter);
	}

	private void setPayEvent() {
		Button pay = (Button) this.findViewById(R.id.pay);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayOrder payOrder = new PayOrder();
				// The cached login result supplies the user id set on the order; with no login, or
				// an id of 0, the id becomes "0".
				LoginResult loginResult = (LoginResult) DataCache.getInstance()
						.get("isLogined");
				if (loginResult != null && loginResult.id != 0) {
					order.setUserId(String.valueOf(loginResult.id));
				} else {
					order.setUserId("0");
				}
				payOrder.setGoodsAmount(order.getOrderTotal());
				payOrder.setShopId(order.getShopId());
				payOrder.setTitle(order.getTitle());
				payOrder.setShopId(order.getShopId());
				Intent intent = new Intent(OrderDetailActivity.this,
						PayWayActivity.class);
				// PayWayActivity picks its flow from "type"; with "order" it reads "orderId" and
				// pays that existing order instead of creating a new one.
				intent.putExtra("type", "order");
				intent.putExtra("orderId", order.getOrderId());
				Bundle bundle = new Bundle();
				// Stored under the same "order" key that PayWayActivity reads back as a PayOrder.
				bundle.putSerializable("order", payOrder);
				intent.putExtras(bundle);
				OrderDetailActivity.this.startActivity(intent);
			}
		});
	}

	class OrderDetailAdapter extends BaseAdapter {

		private List<OrderDetail.GoodsDetail> orders;
		private LayoutInflater inflater;
		private Context context;

		public OrderDetailAdapter(ArrayList<OrderDetail.GoodsDetail> orders, Context context) {
			this.orders = orders;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The goods list from the order must be non-null; an empty list shows no rows.
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fetches the inflater again; convertView is ignored.
			// Quantity and subtotal each appear twice, in the item line and in the count and total
			// fields.
			OrderDetail.GoodsDetail goods = orders.get(position);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.order_detail_item, null);
			TextView title = (TextView) view.findViewById(R.id.order_title);
			TextView price = (TextView) view.findViewById(R.id.order_price);
			TextView number = (TextView) view.findViewById(R.id.order_number);
			TextView sum = (TextView) view.findViewById(R.id.order_sum);
			TextView total = (TextView) view
					.findViewById(R.id.order_goods_total);
			TextView count = (TextView) view
					.findViewById(R.id.order_goods_count);
			title.setText(goods.getName());
			price.setText(goods.getPrice());
			number.setText(goods.getNumber());
			sum.setText(goods.getSubTotal());
			count.setText(goods.getNumber());
			total.setText(goods.getSubTotal());
			final ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			// The goods picture loads through ImageLoader into the row's icon view.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(goods.getPic(), icon));
			return view;
		}

	}
}
