/*
 * Loads product lists from the server a page at a time and shows them in one of three layouts
 * chosen by BUSINESS_TYPE. loadData sends a BusinessAction through ProtocolManager, and the shared
 * listener either replaces or appends rows depending on the isAdd flag set by the last call. A
 * first-page result is also saved in FileCache and is shown again when a later first-page request
 * fails. Once setListView attaches a pull-to-refresh list, pulling reloads from page one and
 * tapping the footer appends the next page.
 */
package com.jaldevex.wanjuzonghui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.protocol.action.BusinessAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.protocol.result.BussinesItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.utils.ImageLoader;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

/**
 * 商品列表适配器，用来显示商品图片，价格，标题，描述，评论数
 */
public class BusinessAdapter extends ArrayListAdapter<SoapItem> {

	/**
	 * SALE_TYPE and FAVORITE_TYPE share the image row layout; BUY_TYPE uses a text-only row.
	 */
	public enum BUSINESS_TYPE {
		SALE_TYPE, BUY_TYPE, FAVORITE_TYPE
	};

	private BusinessAction mAction;
	private BUSINESS_TYPE type;
	private int searchType;
	/**
	 * Set by each loadData call and read by the listener when the response arrives, so the most
	 * recent call decides whether rows are replaced or appended.
	 */
	private boolean isAdd;

	private SearchActivity.SizeCallback mSizeCallback;

	public void setmSizeCallback(SearchActivity.SizeCallback mSizeCallback) {
		this.mSizeCallback = mSizeCallback;
	}

	public BusinessAdapter(BUSINESS_TYPE type, Context context) {
		super(context);
		this.type = type;
		// The default server method is gqlist; the other constructor takes the method name.
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"gqlist");
		mAction.setActionListener(mActionListener);
	}

	public BusinessAdapter(BUSINESS_TYPE type, Context context, String method) {
		super(context);
		this.type = type;
		mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				method);
		mAction.setActionListener(mActionListener);
	}

	public void addJsonParam(String param, Object value) {
		mAction.addJsonParam(param, value);
	}

	private SoapAction.ActionListener<BussinesItemsResult> mActionListener = new SoapAction.ActionListener<BussinesItemsResult>() {

		@Override
		public void onSucceed(BussinesItemsResult result) {
			if (result != null) {
				if (isAdd)
					addItems(result.list);
				else {
					setList(result.list);
					// The cache key is the enum name, an underscore and the stype param, e.g.
					// SALE_TYPE with stype 2 gives SALE_TYPE_2. Only first-page results are
					// stored, so the cache always holds a first page.
					FileCache.getInstance().put(
							type + "_" + mAction.getJsonParam("stype"),
							result, true);
				}
				refenceComplete(result.list);
				if (null != mSizeCallback)
					mSizeCallback.backSize(result.list.size());
			}
		}

		@Override
		public void onError(int resultCode) {
			// 请求失败时使用缓存数据（加载下一页失败时不追加）
			onSucceed(isAdd ? null : (BussinesItemsResult) FileCache.getInstance().get(type 
					+ "_" + mAction.getJsonParam("stype")));
			// Runs after any cached data has been shown, so the footer ends up hidden after any
			// failure.
			refenceComplete(null);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other type returns convertView unchanged.
		if (BUSINESS_TYPE.SALE_TYPE == type || BUSINESS_TYPE.FAVORITE_TYPE == type)
			return saleView(position, convertView);
		else if (BUSINESS_TYPE.BUY_TYPE == type)
			return buyView(position, convertView);
		else
			return convertView;
	}

	public void setKeyword(String keyword) {
		mAction.setKeyword(keyword);
	}

	public void setStype(int stype) {
		mAction.setStype(stype);
	}

	public void setShopId(int shopid) {
		addJsonParam("ShopId", shopid);
	}

	public BUSINESS_TYPE getType() {
		return type;
	}

	public void setType(BUSINESS_TYPE type) {
		this.type = type;
		// Clearing first and then calling removeAll also sends the change notification, so the old
		// rows disappear at once.
		mList.clear();
		removeAll();
	}

	public void setMemberID(int memberID) {
		mAction.setMemberID(memberID);
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		// The adapter attaches itself to the list, so callers need not call setAdapter.
		listView.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView)
					.setonRefreshListener(new PullRefenceList.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Refresh resets the action to page one and reloads with isAdd false,
							// replacing the rows.
							removeAll();
							moveToFristPage();
							loadData();
						}
					});
			((PullRefenceList) mListView).setFootOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The footer advances the action's page and appends the result.
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

	private View buyView(int position, View convertView) {
		// Only this BUY_TYPE path reuses convertView; saleView inflates a new row every time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_buy_item, null);
		}
		BussnissItem item = (BussnissItem) mList.get(position);
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.snipping))
				.setText(item.description);
		return convertView;
	}

	/**
	 * Returns null when position is past the end of the list. Media types 0 and 1 show iconURL[0],
	 * type 2 shows the video thumbnail, and any other type leaves the layout's own icon.
	 */
	private View saleView(int position, View convertView) {
		View view = null;
		if (mList.size() > position) {
			BussnissItem item = (BussnissItem) mList.get(position);
			view = inflater.inflate(R.layout.list_sale_item, null);
			view.setTag(item);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			if (item.getMediaType().equals("0")) {
				// A URL of 5 characters or fewer is treated as missing and the default image is
				// used.
				if (item.iconURL != null && item.iconURL.length > 0
						&& item.iconURL[0].length() > 5) {
					if(icon!=null)
						ImageLoader.getInstance().DisplayImage(
								new ImageLoader.Imager("" + item.iconURL[0], icon, mContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
				} else {
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			} else if (item.getMediaType().equals("1")) {
				if (item.iconURL != null && item.iconURL.length > 0 && item.iconURL[0].length() > 5) {
					if(icon!=null)
						ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager("" + item.iconURL[0], icon, mContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
				} else {
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			} else if (item.getMediaType().equals("2")) {
				if(item.getVideoImgUrl()!=null) {
					if(icon!=null)
						ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getVideoImgUrl(), icon,mContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
				} else {
					icon.setImageResource(R.drawable.info_default);
					icon.invalidate();
				}
			}

			((TextView) view.findViewById(R.id.title)).setText(item.title);
			((TextView) view.findViewById(R.id.snipping)).setText(item.description);
			((TextView) view.findViewById(R.id.price)).setText(item.price);
			((TextView) view.findViewById(R.id.commt_num)).setText(item.favoraterNum + "");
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
	
	public void loadData() {
		loadData(false);
	}

	public void loadData(boolean isAdd) {
		this.isAdd = isAdd;
		showProgress();
		// When searchType is 0 the type comes from the adapter's type: SALE sends 0, FAVORITE
		// sends 1, and BUY leaves whatever type the action already had. A non-zero searchType
		// overrides this, e.g. setSearchType(3) sends 3 for every type.
		if(searchType == 0) {
			if (type == BUSINESS_TYPE.SALE_TYPE) {
				mAction.setType(0);
			} else if (type == BUSINESS_TYPE.FAVORITE_TYPE) {
				mAction.setType(1);
			}
		} else {
			mAction.setType(searchType);
		}
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}
	
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
}
