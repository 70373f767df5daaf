/*
 * Fetches business entries page by page through one BusinessAction and shows them in a ListView.
 * Callers set the filters (stype, keyword, member, shop, search type), call moveToFristPage, and
 * then call loadData. The listener replaces the list on a first-page load and caches it under type
 * and stype, or appends on a next-page load. On a PullRefenceList, pull-to-refresh and the footer
 * run these same steps. Rows are drawn by type: sale and favorite rows have an image and price,
 * and buy rows have only text.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.ArrayListAdapter;
import com.jaldevex.wanjuzonghui.protocol.action.BusinessAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.protocol.result.BussinesItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.utils.Util;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

public class ECBusinessAdapter extends ArrayListAdapter<SoapItem>{
	/**
	 * Chooses the row layout and the request type sent by loadData.
	 */
	private BUSINESS_TYPE type;
	private BusinessAction mAction;
	
	/**
	 * Set by loadData before each request; the listener reads it to append instead of replace.
	 */
	private boolean isAdd;
	//搜索类型：为0时按type设置请求类型
	private int searchType;
	
	public static enum BUSINESS_TYPE{
		SALE_TYPE,BUY_TYPE,FAVORITE_TYPE
	}
	
	/**
	 * Optional; called with the entry count of each non-empty page.
	 */
	private SearchActivity.SizeCallback mSizeCallback;
	
	public void setmSizeCallback(SearchActivity.SizeCallback mSizeCallback) {
		this.mSizeCallback = mSizeCallback;
	}
	
	/**
	 * Uses the "gqlist" method. Sale sends "type" "0", buy sends "1", and favorite adds no type
	 * param.
	 */
	public ECBusinessAdapter(BUSINESS_TYPE type,Context context){
		super(context);
		this.type = type;
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"gqlist");
		mAction.setActionListener(mActionListener);
		if(BUSINESS_TYPE.SALE_TYPE == type){
			mAction.addJsonParam("type", "0");		
		}else if(BUSINESS_TYPE.BUY_TYPE == type){
			mAction.addJsonParam("type", "1");
		}
	}
	
	/**
	 * Uses the caller's method name and adds no type param.
	 */
	public ECBusinessAdapter(BUSINESS_TYPE type,Context context,String method){
		super(context);
		this.type = type;
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON,method);
		mAction.setActionListener(mActionListener);
	}
	
	public void addJsonParam(String param,Object value){
		mAction.addJsonParam(param, value);
	}
	
	private SoapAction.ActionListener<BussinesItemsResult> mActionListener = new SoapAction.ActionListener<BussinesItemsResult>() {

		@Override
		public void onSucceed(BussinesItemsResult result) {
			// A null result changes nothing and reports no completion.
			if(result != null){
				if(isAdd){
					addItems(result.list);
				}else{
					setList(result.list);
					//缓存
					FileCache.getInstance().put(String.valueOf(type) + "_" + mAction.getJsonParam("stype"), result, true);
				}
				refenceComplete(result.list);
				if(mSizeCallback != null){
					if(result.list.isEmpty() == false){
						mSizeCallback.backSize(result.list.size());
					}
				}
			}
		}

		@Override
		public void onError(int resultCode) {
			// On failure, a first-page load falls back to the cached first page for this type and
			// stype; a next page adds nothing. A cache miss gives null, which onSucceed ignores.
			onSucceed(isAdd ? null : (BussinesItemsResult) FileCache.getInstance().get(String.valueOf(type) + "_" + mAction.getJsonParam("stype")));
			// Completion is reported with null after either outcome.
			refenceComplete(null);
			
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other type returns convertView unchanged.
		if(BUSINESS_TYPE.SALE_TYPE == type ||  BUSINESS_TYPE.FAVORITE_TYPE == type){
			convertView = saleView(position, convertView);
			
		}else if(BUSINESS_TYPE.BUY_TYPE == type){
			convertView = buyView(position, convertView);
		}
		
		return convertView;
	}
	
	public void setKeyword(String keyword){
		mAction.setKeyword(keyword);
	}
	 public void setStype(int stype){
		 mAction.setStype(stype);
		 
	 }
	 
	 public void setShopId(int shopid){
		 addJsonParam("ShopId", shopid);
	 }
	public BUSINESS_TYPE getType() {
		return type;
	}

	/**
	 * Switching type drops all rows loaded for the previous type.
	 */
	public void setType(BUSINESS_TYPE type) {
		this.type = type;
		mList.clear();
		removeAll();
	}
	
	public void setMemberID(int memberID){
		mAction.setMemberID(memberID);
	}
	
	/**
	 * Attaches itself to the list. On a PullRefenceList, refresh clears the rows and reloads the
	 * first page, and the footer loads the next page to append.
	 */
	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		listView.setAdapter(this);
		if(mListView instanceof PullRefenceList){
			((PullRefenceList)mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					removeAll();
					moveToFristPage();
					loadData();
				}
			});
			((PullRefenceList)mListView).setFootOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}
	
	

	/**
	 * Reuses convertView and tags it with its item for row-click handlers.
	 */
	private View buyView(int position,View convertView){
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_buy_item, null);
		}
		BussnissItem item = (BussnissItem) mList.get(position);
		convertView.setTag(item);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.title);
		
		TextView snippingTV = (TextView) convertView.findViewById(R.id.snipping);
		snippingTV.setText(item.description);
		
		return convertView;
	}
	
	
	/**
	 * Inflates a new row on every call and returns null when position is past the list. Media
	 * types "0" and "1" use the first icon URL if it is longer than 5 characters, and "2" uses the
	 * video image URL. Otherwise the default drawable is shown.
	 */
	private View saleView(int position,View convertView){
	    View view = null;
		if(mList.size()>position){
			 BussnissItem item = (BussnissItem) mList.get(position);
			
			view = inflater.inflate(R.layout.ec_business_list_item, null);
			view.setTag(item);
			
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			Util.measureSize(inflater.getContext(), icon);
			
			if (item.getMediaType().equals("0")) {
				if (item.iconURL != null && item.iconURL.length > 0
						&& item.iconURL[0].length() > 5) {
					if (icon != null) {
						ImageLoader.getInstance().DisplayImage(
								new ImageLoader.Imager("" + item.iconURL[0], icon));
					}
				}else{
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			} else if (item.getMediaType().equals("1")) {
				if (item.iconURL != null && item.iconURL.length > 0
						&& item.iconURL[0].length() > 5) {
					if (icon != null) {
						ImageLoader.getInstance().DisplayImage(
								new ImageLoader.Imager("" + item.iconURL[0], icon));
					}
				}else{
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			} else if (item.getMediaType().equals("2")) {
				if (item.getVideoImgUrl() != null) {
					if (icon != null) {
						ImageLoader.getInstance().DisplayImage(
								new ImageLoader.Imager(item.getVideoImgUrl(), icon));
					}
				}else{
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			}
			
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.title);
			
			TextView snippingTV = (TextView) view.findViewById(R.id.snipping);
			snippingTV.setText(item.description);
			
			TextView priceTV = (TextView) view.findViewById(R.id.price);
			priceTV.setText(item.price);
		}
		return view;
	}

	@Override
	public void moveToNextPage() {
		mAction.moveToNextPage();
	}

	@Override
	public void moveToFristPage() {
		mAction.moveToFristPage();
	}
	
	/**
	 * isAdd is stored before the request is submitted so the listener sees the right mode. With
	 * searchType 0, sale sends type 0, favorite sends 1, and buy sets nothing here; a nonzero
	 * searchType is sent as it is.
	 */
	public void loadData(boolean isAdd){
		this.isAdd = isAdd;
		showProgress();
		if(searchType == 0){
			if(type == BUSINESS_TYPE.SALE_TYPE){
				mAction.setType(0);
			}else if(type == BUSINESS_TYPE.FAVORITE_TYPE){
				mAction.setType(1);	
			}
		}else{
			mAction.setType(searchType);
		}
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	public void setSearchType(int searchType){
		this.searchType = searchType;
	}
	
	/**
	 * Loads a page that replaces the current list.
	 */
	public void loadData() {
		loadData(false);
	}
	
	
}
