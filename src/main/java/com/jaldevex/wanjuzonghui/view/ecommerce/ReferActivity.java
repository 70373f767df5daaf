/*
 * Shows the logged-in user's saved favourites of one kind, chosen by the int extra
 * "intent.collector": news items, products, purchase requests or shops. Each kind gets its own
 * list adapter, which asks the "showcollection" service for the user's entries with a server Type
 * code. A row click opens that entry's detail screen. A long press asks for confirmation and then
 * submits the one shared "delcollection" action. When that succeeds, the list reloads from its
 * first page. The back button sends a "sw.login" broadcast before closing the screen.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.ArrayListAdapter;
import com.jaldevex.wanjuzonghui.base.BaseActivity;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.InfoItem;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopItem;
import com.jaldevex.wanjuzonghui.utils.DataCache;

/**
 * The four public constants are the values a caller puts in "intent.collector". The server Type
 * codes sent with the requests differ from them: 0 maps to 3, 1 to 1, 2 to 2, and 3 to 4.
 */
public class ReferActivity extends BaseActivity implements View.OnClickListener{
	private ListView mListView;
	private ArrayListAdapter mAdapter;
	private  TextView backtitle;
	private ImageButton back;
	public static final int INFO_TYPE = 0;
	public static final int SALE_TYPE = 1;
	public static final int BUY_TYPE = 2;
	public static final int SHOP_TYPE = 3;
	
	/**
	 * The single delete action is shared by all four cases. Its parseJson ignores the response
	 * body and always returns 1, so success handlers cannot use the result value.
	 */
	private SoapAction<Integer> mAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "delcollection") {
		@Override
		protected Integer parseJson(String jsonString) throws Exception {
			return 1;
		}};
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_refer_member);
		backtitle = (TextView)findViewById(R.id.ec_title);
		back = (ImageButton)findViewById(R.id.ec_back);
		back.setOnClickListener(this);
		// The cached login result supplies the user id. It is used as UserId for deletes and as
		// CuserId for the list requests.
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		// The default of -1 means the caller gave no kind, so the screen closes without building a
		// list.
		int type = getIntent().getIntExtra("intent.collector", -1);
		if(type == -1) {
			finish();
		} else {
			mListView = (ListView) findViewById(R.id.listview);
			// Enables the long presses that the delete listeners below depend on.
			mListView.setLongClickable(true);
			// UserId is set once here, before the kind is known, because every delete case needs
			// it. Each confirm handler adds only Type and SubjectId.
			mAction.addJsonParam("UserId", lr.id);
			switch(type) {
			case INFO_TYPE:
				backtitle.setText(R.string.member_refer);
				// Uses the news-style adapter against the "showcollection" service instead of a
				// normal news feed.
				final ECInfoListAdatper infoAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, this, "showcollection");
				infoAdapter.setListView(mListView);
				infoAdapter.addJsonParam("CuserId", lr.id);
				// Type 3 selects news favourites on the server. The delete below sends the same
				// code.
				infoAdapter.addJsonParam("Type", 3);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row view carries its data item as its tag. Rows without a tag are
						// ignored.
						InfoItem item = (InfoItem) view.getTag();
						if(item != null) {
							Intent intent = new Intent(getApplicationContext(), ECInfoDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						// The item is read when the press happens and kept as final, so the dialog
						// callback deletes exactly the row that was pressed.
						final InfoItem item = (InfoItem) view.getTag();
						showDialog("删除收藏","是否删除资讯收藏", 
								R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Type and SubjectId are set only after the user confirms,
										// so cancelling sends nothing.
										mAction.addJsonParam("Type", 3);
										mAction.addJsonParam("SubjectId", item.id);
										mAction.setActionListener(new SoapAction.ActionListener<Integer>(){
											@Override
											public void onSucceed(
													Integer result) {
												// The list is reloaded from its first page after a
												// successful delete so the removed favourite disappears.
												infoAdapter.moveToFristPage();
												infoAdapter.loadData(false);
											}
											@Override
											public void onError(int resultCode) {
												
											}});
										// The request runs through the shared ProtocolManager. The
										// result comes back through the listener set just above.
										ProtocolManager
										.getProtocolManager().submitAction(mAction);
										
									}});
						// Returning true consumes the long press, so the row's click does not
						// open its detail as well as the dialog.
						return true;
					}});
				// Starts the first fetch only after the adapter has its list view and parameters.
				infoAdapter.loadData(false);
				// Keeps the active adapter in the field, whichever kind was built.
				mAdapter = infoAdapter;
				break;
			case SALE_TYPE:
				backtitle.setText(R.string.member_produce);
				// Product favourites use the business adapter in its FAVORITE_TYPE mode.
				final ECBusinessAdapter saleAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.FAVORITE_TYPE, this, "showcollection");
				saleAdapter.setListView(mListView);
				saleAdapter.addJsonParam("CuserId", lr.id);
				saleAdapter.addJsonParam("Type", 1);
				// Resets paging before the first fetch.
				saleAdapter.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BussnissItem item = (BussnissItem) view.getTag();
						if(item != null) {
							Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final BussnissItem item = (BussnissItem) view.getTag();
						showDialog("删除收藏","是否删除产品收藏", 
								R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mAction.addJsonParam("Type", 1);
										mAction.addJsonParam("SubjectId", item.id);
										mAction.setActionListener(new SoapAction.ActionListener<Integer>(){
											@Override
											public void onSucceed(
													Integer result) {
												// Reloading from page one refreshes the list after
												// the removed product is gone.
												saleAdapter.moveToFristPage();
												saleAdapter.loadData(false);
											}
											@Override
											public void onError(int resultCode) {
												
											}});
										ProtocolManager
										.getProtocolManager().submitAction(mAction);
										
									}});
						return true;
					}});
				saleAdapter.loadData(false);
				mAdapter = saleAdapter;
				break;
			case BUY_TYPE:
				backtitle.setText(R.string.member_buy);
				// Purchase-request favourites use server Type 2.
				final ECBusinessAdapter buyAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.BUY_TYPE, this, "showcollection");
				buyAdapter.setListView(mListView);
				buyAdapter.addJsonParam("CuserId", lr.id);
				buyAdapter.addJsonParam("Type", 2);
				buyAdapter.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BussnissItem tag = (BussnissItem) view.getTag();
						
					}});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position,
							long id) {
						final BussnissItem item = (BussnissItem) view.getTag();
						showDialog("删除收藏","是否删除求购收藏", 
								R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// For purchase requests SubjectId is put before Type. Both
										// values still come from the pressed row and the fixed
										// code 2.
										mAction.addJsonParam("SubjectId", item.id);
										mAction.addJsonParam("Type", 2);
										mAction.setActionListener(new SoapAction.ActionListener<Integer>(){
											@Override
											public void onSucceed(
													Integer result) {
												buyAdapter.moveToFristPage();
												buyAdapter.loadData(false);
											}
											@Override
											public void onError(int resultCode) {
												
											}});
										ProtocolManager
										.getProtocolManager().submitAction(mAction);
										
									}});
						return true;
					}});
				buyAdapter.loadData(false);
				mAdapter = buyAdapter;
				break;
			case SHOP_TYPE:
				backtitle.setText(R.string.member_shop);
				// Shop favourites reuse the news adapter in SHOP_TYPE mode with server Type 4.
				final ECInfoListAdatper shopAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this, "showcollection");
				shopAdapter.setListView(mListView);
				shopAdapter.addJsonParam("CuserId", lr.id);
				shopAdapter.addJsonParam("Type", 4);
				shopAdapter.moveToFristPage();
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ShopItem item = (ShopItem) view.getTag();
						if(item != null) {
							Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
							intent.putExtra("info.entry", item);
							startActivity(intent);
						}
					}});
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final ShopItem item = (ShopItem) view.getTag();
						showDialog("删除收藏","是否删除店铺收藏", 
								R.string.cancel,R.string.sure,
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Shops are identified by shopId rather than id when a
										// favourite is deleted.
										mAction.addJsonParam("SubjectId", item.shopId);
										mAction.addJsonParam("Type", 4);
										mAction.setActionListener(new SoapAction.ActionListener<Integer>(){
											@Override
											public void onSucceed(
													Integer result) {
												shopAdapter.moveToFristPage();
												shopAdapter.loadData(false);
											}
											@Override
											public void onError(int resultCode) {
												
											}});
										ProtocolManager
										.getProtocolManager().submitAction(mAction);
										
									}});
						return true;
					}});
				shopAdapter.loadData(false);
				mAdapter = shopAdapter;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch(v.getId()) {
		case R.id.ec_back:
			sendBroadcast(new Intent("sw.login"));
			finish();
			break;
		}
		
	}
}
