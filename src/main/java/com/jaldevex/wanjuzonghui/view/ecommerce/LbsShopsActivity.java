/*
 * Lists shops near a given position for one city and shop type, and opens a detail screen for the
 * tapped shop. The city name, coordinates, city id and type id come from the launching Intent.
 * These are sent as one request for the first page of results. When the reply has shops, they are
 * bound to the list through the inner adapter, which formats each row and its distance. Both the
 * adapter and the click listener read the same captured result list, so a tapped position always
 * maps to the shop shown in that row.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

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
		View titleSearch = findViewById(R.id.title_search);
		titleSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsShopsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		init();
	}
	
	private void init(){
		String cityName = getIntent().getStringExtra("cityName");
		// Missing coordinates default to 0 and are still sent; only a missing city id or type id
		// stops the request.
		double longitude = getIntent().getDoubleExtra("longitude",0);
		double latitude = getIntent().getDoubleExtra("latitude",0);
		((TextView) findViewById(R.id.ec_title)).setText(cityName);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final String cityId = getIntent().getStringExtra("cityId");
		int lbsTypeId = getIntent().getIntExtra("lbsTypeId",0);
		// A missing type id reads as 0 here, so an absent extra and an explicit 0 both return
		// early and leave the list without an adapter.
		if(Util.isEmpty(cityId) || lbsTypeId==0){
			return;
		}
		
		final ListView list=(ListView)findViewById(R.id.listview);
		// All parameters are sent as strings, and only page 1 is requested, so the list holds at
		// most one page of results.
		LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"LbsInterval");
		action.addJsonParam("cityid", cityId);
		action.addJsonParam("longitude", String.valueOf(longitude));
		action.addJsonParam("latitude", String.valueOf(latitude));
		action.addJsonParam("lbstypeid", String.valueOf(lbsTypeId));
		action.addJsonParam("page", "1");
		action.setActionListener(new SoapAction.ActionListener<LbsShopsResult>(){
			@Override
			public void onSucceed(LbsShopsResult result) {
				final ArrayList<ShopItem> items = result.getItems();
				// A null or empty reply leaves the list as it was, with no adapter and no click
				// listener.
				if(items == null || items.isEmpty()){
					return;
				} 
				ListAdapter adapter = new ListAdapter(items, LbsShopsActivity.this);
				list.setAdapter(adapter);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int index,
							long id) {
						Intent intent = new Intent(getApplicationContext(),ECShopsDetailsActivity.class);
						// The index is valid for items because the adapter is built from this same
						// list and uses list positions as rows.
						intent.putExtra("info.entry", items.get(index));
						startActivity(intent);
					}
				});
			}

			@Override
			public void onError(int resultCode) {
				
			}
			
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	

	/**
	 * Takes a value in kilometres. Below 1 it is multiplied into metres, so 0.5 becomes "500.0m".
	 * From 1 to 50 inclusive it is shown as kilometres, so 12.0 becomes "12.0km". Anything above
	 * 50 shows ">50km". The Double is unboxed by the comparison, so a null argument throws
	 * NullPointerException.
	 */
	private void setDistance(Double distance,TextView tv){	
		if(distance < 1){
			tv.setText(distance*1000+"m");
		}else if(distance >= 1 && distance <= 50){
			tv.setText(distance+"km");
		}else{
			tv.setText(">50km");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Serves rows straight from the list it was given; getItemId returns the position itself, so
	 * ids carry no data of their own.
	 */
	class ListAdapter extends BaseAdapter{	
		private List<ShopItem> items;
		private Context context;
		public ListAdapter(ArrayList<ShopItem> items,Context context){			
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
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View view = inflater.inflate(R.layout.ec_shop_list_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.shop_icon);
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.logoImageUrl, image,
					getResources().getDimensionPixelSize(R.dimen.mult_ima_height),
					0));
			((TextView)view.findViewById(R.id.title)).setText(item.shopName);
			((TextView)view.findViewById(R.id.phone)).setText(item.phone);
			((TextView)view.findViewById(R.id.addr)).setText(item.address);
			
			view.findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
			// The raw distance is divided by 1000 to give the kilometre value setDistance expects.
			Double distance = (double) (item.distance / 1000);
			setDistance(distance,((TextView)view.findViewById(R.id.distance)));
			ImageView vip= (ImageView)view.findViewById(R.id.vip_icon);
			
			// A logo URL longer than 5 characters is requested again without a size. A null or
			// shorter value replaces the image with the default shop drawable.
			if(item.logoImageUrl!=null && item.logoImageUrl.length()>5){
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.logoImageUrl,image));// 设置图片;
			}else{
				image.setImageResource(R.drawable.shop_default);
				image.invalidate();
			}
			
			// Levels 2, 3 and 4 set the silver, golden and diamond badge; any other level leaves
			// the badge background as the row layout defines it.
			if(item.level==2){
				vip.setBackgroundResource(R.drawable.ec_shop_silver);
			}else if(item.level==3){
				vip.setBackgroundResource(R.drawable.ec_shop_golden);
			}else if(item.level==4){
				vip.setBackgroundResource(R.drawable.ec_shop_diamond);
			}
			return view;
		}
	}
	
}
