/*
 * Two-level area picker: it loads provinces with type "0" and parent "0", and tapping a province
 * highlights it, shows the city panel and loads that province's cities with type "1". Tapping a
 * city returns its id and name with RESULT_OK and closes the screen. Tapping the main view closes
 * it without a result intent. Each level has its own adapter and its own list, which the click
 * handlers index by position.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.action.LbsAreaAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.LbsAreaResult;

import java.util.ArrayList;
import java.util.List;

public class LbsAreaActivity extends Activity {
	private ListView provinceList;
	private ListView cityList;
	private ListAdapter provinceAdapter;
	private ListAdapter  cityAdapter;
	/**
	 * Replaced by each successful load. It must match what the adapter shows, because the click
	 * handlers look items up by position.
	 */
	private ArrayList<LbsAreaItem> provinces =  new ArrayList<LbsAreaItem>();
	private ArrayList<LbsAreaItem> cities = new ArrayList<LbsAreaItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_area);
		
		init();
		updateList("0","0");
	}
	
	private void init(){
		provinceAdapter  =  new ListAdapter(this);
		cityAdapter = new ListAdapter(this);
		this.provinceList=(ListView)findViewById(R.id.province_list);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LbsAreaItem p = provinces.get(position);
				findViewById(R.id.lbs_city_list).setVisibility(View.VISIBLE);
				// Marks the row that getView highlights; the city panel stays visible once a
				// province has been chosen.
				provinceAdapter.setSelectedPos(position);
				provinceAdapter.notifyDataSetChanged();
				updateList("1",p.getId());
			}
		});
		
		this.cityList=(ListView)findViewById(R.id.city_list);
		// Hidden until a province is picked.
		findViewById(R.id.lbs_city_list).setVisibility(View.INVISIBLE);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LbsAreaItem c = cities.get(position);
				// The intent only carries the extras back through setResult and is never started
				// here.
				Intent i = new Intent(LbsAreaActivity.this,LbsActivity.class);
				i.putExtra("cityId", c.getId());
				i.putExtra("cityName", c.getName());
				LbsAreaActivity.this.setResult(Activity.RESULT_OK, i);
				LbsAreaActivity.this.finish();
			}
		});
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing without setResult gives the caller a null intent, which LbsActivity
				// treats as no change.
				LbsAreaActivity.this.finish();
			}
		});
	}
	
	
	
	/**
	 * type picks the level ("0" provinces, "1" cities) and id is sent as pid, the parent area. On
	 * success the list goes to the matching adapter and its own list, and setting the adapter
	 * again redraws the ListView.
	 */
	private void updateList(final String type,String id){
		LbsAreaAction action = new LbsAreaAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsPcdInfo");
		action.addJsonParam("type", type);
		action.addJsonParam("pid", id);
		action.setActionListener(new SoapAction.ActionListener<LbsAreaResult>() {
			@Override
			public void onSucceed(LbsAreaResult result) {
				 ArrayList<LbsAreaItem> items = result.getItems();
				 // An empty or null province result leaves the list unchanged; an empty city result
				 // empties the city list, so no city of the province chosen before stays to be picked.
				 if(items !=null && (!items.isEmpty() || type.equals("1"))){
					 if(type.equals("0")){
						provinceAdapter.setItems(items);
						provinces = result.getItems();
						provinceList.setAdapter(provinceAdapter);
					 }else if(type.equals("1")){
						cityAdapter.setItems(items);
						cities = result.getItems();
						cityList.setAdapter(cityAdapter);
					 }

				 }
			}
			@Override
			public void onError(int resultCode) {
				
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * Shared by both levels; a selectedPos of -1 means no row is highlighted. Only the province
	 * adapter ever gets a position, so city rows stay white.
	 */
	class ListAdapter extends BaseAdapter{
		private List<LbsAreaItem> items;
		private Context context;
		private int selectedPos = -1;
		
		public ListAdapter(Context context){
			this.context = context;
		}
		
		
		public void setItems(ArrayList<LbsAreaItem>items){
			this.items = items;
		}
		
		public void setSelectedPos(int selectedPos){
			this.selectedPos = selectedPos;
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
			LbsAreaItem item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.ec_lbs_area_item, null);
			view.findViewById(R.id.select_right).setVisibility(View.INVISIBLE);
			TextView name = (TextView) view.findViewById(R.id.area_name);
			name.setText(item.getName());
			// Only the row at selectedPos shows the tick and the area colour; e.g. after tapping
			// the third province, position 2 is highlighted.
			if(selectedPos == position){
				view.findViewById(R.id.select_right).setVisibility(View.VISIBLE);
				view.setBackgroundColor(getResources().getColor(R.color.lbs_area_bg_color));
			}else{
				view.findViewById(R.id.select_right).setVisibility(View.INVISIBLE);
				view.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
			return view;
		}
		
		
	}
}
