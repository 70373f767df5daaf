/*
 * Shows a paged supply or demand list for tab item 2 of the app's model, with an index bar above
 * it whose entries pick the category (stype) to load. Two BusinessAdapter instances share one
 * ListView. Whichever adapter toSale or toBuy attached last owns the list, and the type field
 * tells the click handlers which adapter is live. The DataCache key "info.type" is a one-shot
 * request: onCreate seeds it with 0 if it is unset, and onResume acts on it and then clears it to
 * -1. Because of that, coming back from a details screen keeps the current list as it is.
 */
package com.jaldevex.wanjuzonghui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.BusinessAdapter;
import com.jaldevex.wanjuzonghui.adapter.IndexerBarAdapter;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECSupplyDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.IndexerBarEntry;
import com.jaldevex.wanjuzonghui.protocol.result.TabItem;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.widget.IndexBarItemView;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;

/**
 * 供求
 * 
 *
 */
public class BusinessActivity extends Activity implements View.OnClickListener{
	/**
	 * Set only when the tab has bar entries. onResume and onClick check the same condition before
	 * they use it.
	 */
	private IndexerBarGallery indexerBar; 
	private IndexerBarAdapter adapter;
	private ListView listView;
	private TabItem tab;
	private BusinessAdapter mSaleAdapter;
	private BusinessAdapter mBuyAdapter;
	/**
	 * 0 while the supply adapter owns the list and 1 for demand. It starts at 0 before any toSale
	 * or toBuy call.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bussion);
		tab = WiseSiteApplication.getContext().getModelResult().getTabItem(2);
		initGallery();
		 listView=(ListView)findViewById(R.id.list);
		 mSaleAdapter=new BusinessAdapter(BusinessAdapter.BUSINESS_TYPE.SALE_TYPE,this);
		 mBuyAdapter=new BusinessAdapter(BusinessAdapter.BUSINESS_TYPE.BUY_TYPE, this);
		 mSaleAdapter.setListView(listView);
		 // A missing key reads as -1 here. Seeding 0 makes the first onResume open the supply
		 // list.
		 if(DataCache.getInstance().getIntByKey("info.type", -1)==-1){
			 /**供求信息*/
			 DataCache.getInstance().put("info.type", 0);
		 }
		 findViewById(R.id.sale_btn).setOnClickListener(this);
		 findViewById(R.id.buy_btn).setOnClickListener(this);
		 findViewById(R.id.search_input).setOnClickListener(this);
		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row's tag carries the entry. A row with no tag opens nothing.
				BussnissItem item=(BussnissItem)v.getTag();
				BusinessAdapter adapter;
				if(type==0){
					adapter=mSaleAdapter;
				}
				else{
					adapter=mBuyAdapter;
				}
				if(item!=null&&adapter!=null){
					Intent intent=null;
					if(adapter.getType()==BusinessAdapter.BUSINESS_TYPE.SALE_TYPE){
						intent=new Intent(getApplicationContext(),ECSupplyDetailsActivity.class);
					}
					else{
						intent=new Intent(getApplicationContext(),ECSupplyDetailsActivity.class);
					}
					intent.putExtra("info.entry", item);
					startActivity(intent);
				}
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Values 0 and 1 open supply or demand at the type==2 bar entry, 2 and 3 open supply at
		// bar index 0 or 1. Any other value, or an empty or missing bar list (as in onClick),
		// leaves the list as it is.
		int infoType=DataCache.getInstance().getIntByKey("info.type", -1);
		if(tab.indexBarList!=null&&tab.indexBarList.size()!=0){
			 if(infoType==0){
				 /**卖方*/
				 toSale();
			 }
			 else if(infoType==1){
				 toBuy();
			 }
			 else if(infoType==2){
				 toSale(0);
			 }
			 else if(infoType==3){
				 toSale(1);
			 }
		}
		 // Cleared after every resume, so a later resume reloads only if something stores a new
		 // value first.
		 DataCache.getInstance().put("info.type", -1);
		 
	}


	private void initGallery() {
		// With no bar entries nothing is wired, and indexerBar stays null.
		if(tab.indexBarList!=null&&tab.indexBarList.size()!=0){
			indexerBar = (IndexerBarGallery)findViewById(R.id.index_gallery);
			indexerBar.setTabId(tab.id);
			adapter = new IndexerBarAdapter(BusinessActivity.this);
			adapter.setList(tab.indexBarList);
			indexerBar.setAdapter(adapter);
			
			indexerBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Restores the previous selection's text to white before the tapped view is
					// marked as selected.
					IndexBarItemView itemView = indexerBar.getSelected();
					if(itemView != null) itemView.setTextColor(Color.WHITE);
					indexerBar.setSelector(v);
					BusinessAdapter  adapter=null;
					if(type==0){
						adapter=mSaleAdapter;
					}
					else{
						adapter=mBuyAdapter;
					}
					if(adapter!=null){
					   // A bar tap starts a fresh category query on the live adapter: member
					   // filter 0, stype from the tapped entry, back to the first page, then load.
					   adapter.setMemberID(0);
					   IndexerBarEntry entry = (IndexerBarEntry) v.getTag();
					   adapter.setStype(entry.id);
					   adapter.moveToFristPage();
					   adapter.loadData();
					}
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		if(tab.indexBarList!=null&&tab.indexBarList.size()!=0){
		   switch (v.getId()) {
			case R.id.sale_btn:{
				// Jumps the bar to a position near the middle of the int range that is a multiple
				// of the list size, which is entry 0 when the bar wraps positions by list size.
				// With 5 entries, 1073741823 % 5 = 3, so the position is 1073741820. toSale then
				// moves the bar again.
				indexerBar.setSelection(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%tab.indexBarList.size());
				toSale();
			}
			break;
			case R.id.buy_btn:{
				indexerBar.setSelection(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%tab.indexBarList.size());
				toBuy();
			}
			break;
			case R.id.search_input:{
				BusinessAdapter  adapter=null;
				if(type==0){
					adapter=mSaleAdapter;
				}
				else{
					adapter=mBuyAdapter;
				}
				if(adapter!=null){
					Intent intent=new Intent(getApplicationContext(),SearchActivity.class);
					// The search type is 0 for supply and 2 for demand.
					intent.putExtra("intent.search.type", adapter.getType()==BusinessAdapter.BUSINESS_TYPE.SALE_TYPE?0:2);
					startActivity(intent);
				}
			}
			break;
			default:
				break;
		}
		}
		
	}
	private void toBuy(){
		// The demand adapter is attached before loading, so its data fills the shared list.
		mBuyAdapter.setListView(listView);
		type=1;
		// Falls back to the first entry when no entry has type 2. In that case i ends at the list
		// size, which the bar's adapter wraps to entry 0.
		IndexerBarEntry entry = tab.indexBarList.get(0);
		int i=0;
		for(IndexerBarEntry item:tab.indexBarList){
		    if(item.type==2){
		    	entry=item;
		    	break;
		    }
		    i++;
		}
		mBuyAdapter.setMemberID(0);
		mBuyAdapter.setStype(entry.id);
		mBuyAdapter.moveToFristPage();
		mBuyAdapter.loadData();
		indexerBar.toIndex(i);
		findViewById(R.id.buy_btn).setBackgroundResource(R.drawable.abuy_click);
		findViewById(R.id.sale_btn).setBackgroundResource(R.drawable.supply_normal);
	}
	private void toSale(){
		 mSaleAdapter.setListView(listView);
		 type=0;
		 IndexerBarEntry entry = tab.indexBarList.get(0);
		 int i=0;
		 for(IndexerBarEntry item:tab.indexBarList){
			    if(item.type==2){
			    	entry=item;
			    	break;
			    }
			    i++;
			}
		 mSaleAdapter.setMemberID(0);
		 mSaleAdapter.setStype(entry.id);
		 mSaleAdapter.moveToFristPage();
		 mSaleAdapter.loadData();
		 indexerBar.toIndex(i);
		 findViewById(R.id.buy_btn).setBackgroundResource(R.drawable.abuy_normal);
		findViewById(R.id.sale_btn).setBackgroundResource(R.drawable.supply_click);
	}

	/**
	 * Unlike toSale(), this takes the bar entry by position. The index must be below the bar list
	 * size, or get throws.
	 */
	private void toSale(int index){
		 mSaleAdapter.setListView(listView);
		 type=0;
		 IndexerBarEntry entry = tab.indexBarList.get(index);
		 indexerBar.toIndex(index);
		 mSaleAdapter.setMemberID(0);
		 mSaleAdapter.setStype(entry.id);
		 mSaleAdapter.moveToFristPage();
		 mSaleAdapter.loadData();
		 findViewById(R.id.buy_btn).setBackgroundResource(R.drawable.abuy_normal);
		 findViewById(R.id.sale_btn).setBackgroundResource(R.drawable.supply_click);
	}
}
