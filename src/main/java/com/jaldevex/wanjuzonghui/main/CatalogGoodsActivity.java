/*
 * Shows the goods listed under one third-level catalog id as a paged supply list, titled with the
 * name passed in. When the "levels" path carries a detail target, a details screen opens at once
 * on top of this one, so going back lands on the list. Tapping a row opens the same details screen
 * for the tapped entry.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECSupplyDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECBusinessAdapter;

import java.util.ArrayList;

public class CatalogGoodsActivity extends Activity {

	private ECBusinessAdapter mSaleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ec_catalog_goods);
		final int level3Id = getIntent().getIntExtra("level3Id", 0);
		String title = getIntent().getStringExtra("level3Name");
		ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("levels");
		int detailId = getIntent().getIntExtra("detailId", 0);
		
		// Four ids mean category then item: levels [10, 20, 30, 40] opens item 40 with stype 30.
		// Otherwise, two or more ids plus a non-zero detailId open that id with stype taken from
		// the second id.
		if (null != levels && levels.size() >= 4) {
			Intent i = new Intent(this, ECSupplyDetailsActivity.class);
			i.putExtra("stype", levels.get(2));
			i.putExtra("intent.id", levels.get(3));
			startActivity(i);
		} else if (null != levels && levels.size() >= 2 && detailId != 0) {
			Intent i = new Intent(this, ECSupplyDetailsActivity.class);
			i.putExtra("stype", levels.get(1));
			i.putExtra("intent.id", detailId);
			startActivity(i);
		}

		findViewById(R.id.ec_title_bar).setBackgroundResource(R.drawable.grid_bg);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			// Opens search with no type extra.
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CatalogGoodsActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.ec_title)).setText(title);
		// An id of 0, which is also the default when the extra is missing, leaves the list
		// unloaded.
		if (level3Id != 0) {
			updateListView(level3Id);
		}

	}

	private void updateListView(int typeId) {

		ListView listView = (ListView) findViewById(R.id.goods_list);
		if (listView != null) {
			// The load order is: attach the list, set member filter 0 and category typeId, go to
			// the first page, then load.
			mSaleAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this);
			mSaleAdapter.setListView(listView);
			mSaleAdapter.setMemberID(0);
			mSaleAdapter.setStype(typeId);
			mSaleAdapter.moveToFristPage();
			mSaleAdapter.loadData();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					BussnissItem item = (BussnissItem) v.getTag();
					Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
					intent.putExtra("info.entry", item);
					startActivity(intent);
				}
			});
		}

	}

}
