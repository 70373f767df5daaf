/*
 * Lists the shops of one location-based category around a point: onCreate sets up the title bar,
 * and init reads the city, category and coordinates from the intent, then sends an "LbsInterval"
 * request for the first page. On success the list is filled and a tap opens the shop details
 * screen with that ShopItem. Each row shows the logo, name, phone, address, distance and a level
 * badge.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECShopsDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.protocol.action.LbsShopsAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LbsShopsResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class LbsShopsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_shop);
		findViewById(R.id.ec_title_bar).setBackgroundResource(R.drawable.grid_bg);
		
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsShopsActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		
		init();
	}

	private void init() {
		String cityName = getIntent().getStringExtra("cityName");
		// Coordinates default to 0 when the caller had no location fix.
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		((TextView) findViewById(R.id.ec_title)).setText(cityName);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LbsShopsActivity.this.finish();
			}
		});
		String cityId = getIntent().getStringExtra("cityId");
		int lbsTypeId = getIntent().getIntExtra("lbsTypeId", 0);

		// Without a city id or a non-zero category id, no request is sent and the list stays
		// empty.
		if (Util.isEmpty(cityId) || lbsTypeId == 0) {
			return;
		}

		final ListView list = (ListView) findViewById(R.id.listview);
		// All parameters are sent as strings, and only page 1 is requested.
		LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsInterval");
		action.addJsonParam("cityid", cityId);
		action.addJsonParam("longitude", String.valueOf(longitude));
		action.addJsonParam("latitude", String.valueOf(latitude));
		action.addJsonParam("lbstypeid", String.valueOf(lbsTypeId));
		action.addJsonParam("page", "1");
		action.setActionListener(new SoapAction.ActionListener<LbsShopsResult>() {
			public void onSucceed(LbsShopsResult result) {
				// Final so that the click listener can index the same list the adapter shows.
				final ArrayList<ShopItem> items = result.getItems();
				if (null != items && !items.isEmpty()) {
					ListAdapter adapter = new ListAdapter(items, LbsShopsActivity.this);

					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
							Intent intent = new Intent(LbsShopsActivity.this.getApplicationContext(), ECShopsDetailsActivity.class);
							// The whole ShopItem goes to the details screen as an extra under
							// "info.entry".
							intent.putExtra("info.entry", items.get(pos));
							startActivity(intent);
						}

					});
				}
			}

			// Errors are ignored, so the list stays empty.
			public void onError(int resultCode) {
			}
		});

		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * 设置距离length.
	 *
	 * @param distance the distance
	 * @param tv the tv
	 */
	private void setDistance(Double distance, TextView tv) {
        // Takes kilometres: 0.5 shows "500.0m", 12.5 shows "12.5km", and anything above 50 shows
        // ">50km".
        if (distance < 1) {
            // 当小于1km时以m为单位。
            tv.setText(distance * 1000 + "m");
        } else if (distance >= 1 && distance <= 50) {
            // 1~50km以km为单位。
            tv.setText(distance + "km");
        } else {
            // 大于50km以>50km表示。
            tv.setText(">50km");
        }

    }

	/**
	 * Shop rows built from the server's ShopItem list.
	 */
	class ListAdapter extends BaseAdapter {

		private List<ShopItem> items;
		private Context context;

		public ListAdapter(ArrayList<ShopItem> items, Context context) {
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
			ShopItem item = items.get(position);
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated for each call, and the recycled view is not used.
			View view = li.inflate(R.layout.ec_shop_list_item, null);
			// 视图对象
			ImageView shopIcon = (ImageView) view.findViewById(R.id.shop_icon);
			// The logo is first requested at the mult_ima_height size, then the check below either
			// requests it again at the loader's default size or replaces it with the default shop
			// image.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.logoImageUrl, shopIcon, getResources().getDimensionPixelSize(
							R.dimen.mult_ima_height), 0));
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView phone = (TextView) view.findViewById(R.id.phone);
			TextView address = (TextView) view.findViewById(R.id.addr);
			// 添加到视图并显示
			title.setText(item.shopName);
			phone.setText(item.phone);
			address.setText(item.address);

			view.findViewById(R.id.distance_container).setVisibility(View.VISIBLE);

			// 距离，米转换为千米
			Double distance = Double.valueOf(item.distance / 1000.0);

			setDistance(distance, (TextView) view.findViewById(R.id.distance));

			ImageView vip = (ImageView) view.findViewById(R.id.vip_icon);
			// A URL of five characters or fewer counts as missing and gets the bundled default
			// image.
			if (null != item.logoImageUrl && item.logoImageUrl.length() > 5) {
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl, shopIcon));
			} else {
				shopIcon.setImageResource(R.drawable.shop_default);
				shopIcon.invalidate();
			}

			// 根据当前用户等级 加载对应等级图标。
			if (item.level == 2) {
				// Levels 2, 3 and 4 get silver, golden and diamond badges, and any other level
				// sets no badge background.
				vip.setBackgroundResource(R.drawable.ec_shop_silver);
			} else if (item.level == 3) {
				vip.setBackgroundResource(R.drawable.ec_shop_golden);
			} else if (item.level == 4) {
				vip.setBackgroundResource(R.drawable.ec_shop_diamond);
			}

			return view;
		}

	}

}
