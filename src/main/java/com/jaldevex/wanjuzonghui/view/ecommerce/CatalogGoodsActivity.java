/*
 * Lists the goods of one category, with the category id from "level3Id" and the screen title from
 * "level3Name", through an ECBusinessAdapter in sale mode that fetches pages from the server. When
 * launched with an id path and a detail id, it first opens ECSupplyDetailsActivity over itself.
 * Row taps open the detail screen for the tapped entry, and the header has back and search
 * buttons.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;

import java.util.ArrayList;

public class CatalogGoodsActivity extends Activity{
	private ECBusinessAdapter mSaleAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_catalog_goods);
		
		
		int level3Id = getIntent().getIntExtra("level3Id", 0);
		String title = getIntent().getStringExtra("level3Name");
		
		//返回UI要用的数据
		ArrayList<Integer>	levels = this.getIntent().getIntegerArrayListExtra("levels");
		int	detailId = this.getIntent().getIntExtra("detailId", 0); 
		// With more than three ids, the third id is the detail stype; with two or three ids and a
		// nonzero detailId, the second is. Example: [5,12,30,7] gives stype 30, and [5,12,30] with
		// detailId 99 gives stype 12.
		if( levels !=null && levels.size() > 3){
			Intent i = new Intent(this, ECSupplyDetailsActivity.class);
			i.putExtra("stype", levels.get(2));
			i.putExtra("intent.id", detailId);
			startActivity(i);
		}else if( levels !=null && levels.size() >= 2 && detailId != 0 ){
			Intent i = new Intent(this, ECSupplyDetailsActivity.class);
			i.putExtra("stype", levels.get(1));
			i.putExtra("intent.id", detailId);
			startActivity(i);
		}else if( levels !=null && levels.size() < 2 ){	
		}
		
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CatalogGoodsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
				
		((TextView)findViewById(R.id.ec_title)).setText(title);
		
		// A missing or zero id leaves the list empty and sends no request.
		if(level3Id != 0){
			updateListView(level3Id);
		}
	}
	
	/**
	 * The order matters: setListView attaches the adapter and pull hooks, then member 0 and the
	 * stype are set, the page resets to the first, and loadData submits the request.
	 */
	private void updateListView(int typeId){
		ListView list = (ListView) findViewById(R.id.goods_list);
		if(list != null){
			mSaleAdapter	 = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this);			
			mSaleAdapter.setListView(list);
			mSaleAdapter.setMemberID(0);
			mSaleAdapter.setStype(typeId);
			mSaleAdapter.moveToFristPage();
			mSaleAdapter.loadData();
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					
					// saleView sets each row's tag to its BussnissItem; that tag is passed to the
					// detail screen as "info.entry".
					BussnissItem item = (BussnissItem) v.getTag();

					Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
					intent.putExtra("info.entry", item);
					startActivity(intent);
				}
				
			});
		}
	}
}
