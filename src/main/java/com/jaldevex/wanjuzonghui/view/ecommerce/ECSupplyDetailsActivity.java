/*
 * Shows one supply item: its title, price, favourite count and description, a swipeable gallery of
 * images or a video thumbnail, and the owning shop's name and phone. The item arrives either as
 * the serializable extra "info.entry" or, when that is absent, is fetched by id through a "gqlist"
 * request while a progress dialog is showing. Both routes end in bindData, which fills the fields
 * and fires a "getShopDetail" request whose reply reaches bindShopInfo. mItem is the shared state
 * the click handlers read, and most onClick branches that use it do nothing while it is null.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.SupplyImageAdapter;
import com.jaldevex.wanjuzonghui.detail.DetailShareActivity;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;
import com.jaldevex.wanjuzonghui.protocol.action.BusinessAction;
import com.jaldevex.wanjuzonghui.protocol.action.GetVideoInfoTask;
import com.jaldevex.wanjuzonghui.protocol.action.ShopDetailAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BussinesItemsResult;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopDetailResult;
import com.jaldevex.wanjuzonghui.utils.CollectorUtils;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.widget.HeadlineScrollView;
import com.jaldevex.wanjuzonghui.widget.dropview.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ECSupplyDetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Labels listed in the same order as the positions 0 to 4 handled by onItemClick: home page,
     * cart, orders, share, phone.
     */
    private static final String[] moreContentArr = new String[] { "首页", "购物车", "订单", "分享", "电话" };
    private static final int[] moreIconArr = {R.drawable.buy_normal, R.drawable.buy_normal,
    	R.drawable.buy_normal, R.drawable.buy_normal, R.drawable.buy_normal};
	private HeadlineScrollView headlineScroll;
    private ViewFlow mViewFlow;
    private Button btn_play;
    private TextView commentText;
    private View shareBnt;
    private View collectBnt;
    private View buyBtn;
    private View addCartBtn;
    private BussnissItem mItem;
    private DropDownListView dropView;
    /**
     * Has empty callbacks; bindData installs it first and then sets a second listener that toggles
     * the headline scroll.
     */
    private ViewFlow.OnScrollListener mOnScrollListener = new ViewFlow.OnScrollListener(){
        
        @Override
        public void onStartScroll(View fouceView) {
        }
        @Override
        public void onScrollFinish(View fouceView) {
        }};
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_supply_details_activity);
		
		// Spread each two-character label with ideographic spaces
		char[] priceChars = this.getString(R.string.price).toCharArray();
		
		((TextView)findViewById(R.id.supply_details_price_lab)).setText(new StringBuilder(String.valueOf(priceChars[0])).append("　　").append(priceChars[1]).append("  :").toString());
		// Only characters 0 and 1 of each label are read. A label shorter than two characters
		// throws ArrayIndexOutOfBoundsException, and any further characters are dropped. A label
		// "AB" becomes "A", two ideographic spaces, "B", two spaces and a colon.
		char[] favorte = this.getString(R.string.favorite).toCharArray();
		((TextView)findViewById(R.id.supply_details_favorite_lab)).setText(new StringBuilder(String.valueOf(favorte[0])).append("　　").append(favorte[1]).append("  :").toString());
		
		char[] introdution = this.getString(R.string.introduction).toCharArray();
		((TextView)findViewById(R.id.supply_details_introduction_lab)).setText(new StringBuilder(String.valueOf(introdution[0])).append("　　").append(introdution[1]).append("  :").toString());
		findViewById(R.id.phone_panel).setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.title_comment).setOnClickListener(this);
		findViewById(R.id.shop_panel).setOnClickListener(this);
		((TextView)findViewById(R.id.ec_title)).setText(getString(R.string.detail));
		headlineScroll = (HeadlineScrollView)findViewById(R.id.headline_scroll);
		shareBnt = findViewById(R.id.title_share);
		shareBnt.setOnClickListener(this);
		collectBnt = findViewById(R.id.title_collect);
		collectBnt.setOnClickListener(this);
		buyBtn = findViewById(R.id.buy_buy);
		buyBtn.setOnClickListener(this);
		addCartBtn = findViewById(R.id.buy_addcart);
		addCartBtn.setOnClickListener(this);
		// When payment is disabled the whole buy panel is removed, so the buy and add-to-cart
		// clicks cannot fire.
		if(!WiseSiteApplication.getContext().isEnablePay()) {
			findViewById(R.id.buy_panel).setVisibility(View.GONE);
		}
        // A ready item skips the network request entirely.
        mItem = (BussnissItem)getIntent().getSerializableExtra("info.entry");
		if(mItem != null) {
		    bindData(mItem);
		} else {
		    showProgress();
	        // Missing extras default to -1 and are sent to the server unchanged.
	        int id = getIntent().getIntExtra("intent.id", -1);
	        int stype = getIntent().getIntExtra("stype",-1);
	        JSONArray ids = new JSONArray();
			ids.put(id);
	        // Requests the first page of "gqlist" with a one-element subjectid array, so at most
	        // the first returned item is used.
	        BusinessAction action = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gqlist");
	        action.addJsonParam("subjectid", ids);
	        action.addJsonParam("stype", stype);
	        action.addJsonParam("type", 0);
	        action.addJsonParam("page", 1);
	        action.setActionListener(new SoapAction.ActionListener<BussinesItemsResult>(){
	
				@Override
				public void onSucceed(BussinesItemsResult result) {
				    // The dialog may already have been closed by the 16-second timeout in
				    // showProgress, hence the isShowing check.
				    if(mProgressDialog.isShowing()) {
				    	mProgressDialog.dismiss();
				    }
				    // A null or empty list leaves mItem null and the screen unbound, so most click
				    // branches stay inert.
				    if(result != null && result.list != null && !result.list.isEmpty()) {
				    	mItem = (BussnissItem) result.list.get(0);
				    	bindData(mItem);
				    }
				}

				@Override
				public void onError(int resultCode) {
				    if(mProgressDialog.isShowing()) {
				    	mProgressDialog.dismiss();
				    }
				}});
	        ProtocolManager.getProtocolManager().submitAction(action);
		}
	}

	/**
	 * Fills the text fields from the item and then builds the gallery list according to the media
	 * type. The shop request is asynchronous, so the company and phone appear later, or never if
	 * it fails, because onError does nothing.
	 */
	private void bindData(BussnissItem result) {
		// Shop details of the item's shop are requested once the item is known, however it was obtained.
		ShopDetailAction action = new ShopDetailAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getShopDetail");
		action.addJsonParam("shopid", result.shopId);
		action.setActionListener(new SoapAction.ActionListener<ShopDetailResult>() {

			@Override
			public void onSucceed(ShopDetailResult result) {
				bindShopInfo(result);
			}

			@Override
			public void onError(int resultCode) {
				
			}});
		ProtocolManager.getProtocolManager().submitAction(action);
		((TextView)findViewById(R.id.supply_details_title)).setText(result.title);
		((TextView)findViewById(R.id.supply_details_price)).setText(result.price);
        ((TextView)findViewById(R.id.supply_details_favorite)).setText(String.valueOf(result.favoraterNum));
        ((TextView)findViewById(R.id.supply_details_content)).setText(result.description);

        btn_play = (Button) findViewById(R.id.ec_supplydetail_btn_play);

        List<String> iconList = new ArrayList<String>();
        // Media types "0" and "1" both show the item's icon URLs. Type "2" shows the play button
        // and uses only the video thumbnail. Any other value leaves the list empty but still sets
        // up the gallery.
        if(result.getMediaType().equals("0")){
        	doShowImg(result, iconList);
		}else if(result.getMediaType().equals("1")){
			doShowImg(result, iconList);
		}else if(result.getMediaType().equals("2")){
			btn_play.setVisibility(View.VISIBLE);
			if(result.getVideoImgUrl()!=null){
				iconList.add(result.getVideoImgUrl());
			}
			// A video item without a thumbnail hides the indicator and returns before the gallery
			// and its adapter are set up.
			if(iconList.size()==0){
            	findViewById(R.id.viewflowindic).setVisibility(View.GONE);
            	return;
			}
			btn_play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
						parseVideoUrl(result.getVideoId());
				}
			});
		}
        
		// While a slide is being dragged, scrolling of the enclosing headline view is disabled for
		// that view. It is re-enabled when the swipe finishes.
		ViewFlow.OnScrollListener onScrollListener = new ViewFlow.OnScrollListener() {
            
            @Override
            public void onStartScroll(View v) {
				headlineScroll.setScrollDisable(v, true);
            }
            
            @Override
            public void onScrollFinish(View v) {
				headlineScroll.setScrollDisable(null, false);
            }
        };
		mViewFlow = (ViewFlow) findViewById(R.id.view_flow);
		CircleFlowIndicator circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		circleFlowIndicator.setVisibility(View.VISIBLE);
        mViewFlow.setFlowIndicator(circleFlowIndicator);
        mViewFlow.setOnScrollListener(mOnScrollListener);

        // The adapter receives the list built above; for example, an item with three icon URLs
        // yields three slides.
        SupplyImageAdapter mSupplyImageAdapter = new SupplyImageAdapter(
                this);
        mSupplyImageAdapter.setList(iconList);

        mViewFlow.setAdapter(mSupplyImageAdapter);
        mViewFlow.setOnScrollListener(onScrollListener);
	}

	
	/**
	 * Hides the play button and copies every icon URL in order into iconList. When there are none,
	 * the indicator is hidden.
	 */
	private void doShowImg(BussnissItem result,List<String> iconList){
		btn_play.setVisibility(View.GONE);
		if(result.iconURL != null) {
            for(String icon : result.iconURL) {
            	iconList.add(icon);
            }
        }
        if(iconList.size()==0){
        	findViewById(R.id.viewflowindic).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Called only from the shop-detail success callback.
	 */
	private void bindShopInfo(ShopDetailResult result) {
		((TextView)findViewById(R.id.company_txt)).setText(result.getTitle());
		((TextView)findViewById(R.id.phone_txt)).setText(result.getPhoneNumber());
	}
	
	/**
	 * Both the down and up events of the back key make the share and collect buttons visible again
	 * before normal handling. The same buttons are re-shown after a comment is sent.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	        shareBnt.setVisibility(View.VISIBLE);
	        collectBnt.setVisibility(View.VISIBLE);
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch(id) {
		    case R.id.title_share:
		    	if(mItem == null) break;
		    	Intent it=new Intent(this,DetailShareActivity.class);
	            it.putExtra("intent.title.s", mItem.title);
	            // The share text joins company, price, contact, phone and at most the first 50
	            // characters of the description, separated by three spaces. A 120-character
	            // description contributes 50 characters; a 30-character one contributes all 30.
	            it.putExtra("intent.content.s", new StringBuilder(String.valueOf(mItem.company)).append("   ").append(mItem.price)
	            			.append("   ").append(mItem.contactor).append("   ").append(mItem.phone).append("   ")
	            			.append(mItem.description.substring(0 , (mItem.description.length() > 50) ? 50 : (mItem.description.length()))).toString());
	            // The image extra is added only when at least one icon URL exists.
	            if(mItem.iconURL != null && mItem.iconURL.length > 0) {
	            	it.putExtra("intent.image.s", mItem.iconURL[0]);
	            } 
	            startActivity(it);
	        break;
		    case R.id.title_collect:
		    	if(mItem != null) {
		    		// A missing "isLogined" entry sends the user to the login screen instead of
		    		// collecting. Otherwise the item id, type 1, the user's id and the item's
		    		// owner id are uploaded.
		    		LoginResult result = (LoginResult)DataCache.getInstance().get("isLogined");
		            if(result == null) {
		        		intent.setClass(this, LoginActivity.class);
		        		startActivity(intent);
		        		break;
		        	}
		    		CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 1, result.id, 
			        		mItem.userId), this);
		    	}
		        break;
	        case R.id.phone_panel:
	        	// Nothing happens without a phone number. ACTION_DIAL only opens the dialer with
	        	// the number filled in.
	        	if(mItem != null && TextUtils.isEmpty(mItem.phone) == false) {
	        		intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + mItem.phone));
					startActivity(intent);
	        	}
				break;
	        case R.id.title_comment:
	        	if(mItem == null) break;
	        	intent.setClass(this, ECDetailCommentActivity.class);
    			// The comment screen receives the item id with type 1, the same type used when
    			// collecting.
    			intent.putExtra("info.entry", mItem.id);
    			intent.putExtra("info.type", 1);
    			intent.putExtra("intent.title", mItem.title);
    			intent.putExtra("intent.subtitle", mItem.description);
    			startActivity(intent);
				break;
	        case R.id.sub_comment_bnt:
	        	// Unlike the other branches, this one broadcasts "sw.login" and closes this screen
	        	// when no login is cached. mItem is read without a null check.
	        	LoginResult result = (LoginResult)DataCache.getInstance().get("isLogined");
		    	if(result == null) {
		    		sendBroadcast(new Intent("sw.login"));
		    		finish();
		    		break;
		    	}
		    	CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(mItem.id, result.id, result.userName, commentText.getText().toString()), 
		    			1, null, this);
		    	shareBnt.setVisibility(View.VISIBLE);
		        collectBnt.setVisibility(View.VISIBLE);
		    	commentText.setText("");
		    	// Hides the keyboard for the view that currently has focus.
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		
            	break;
	    	case R.id.buy_buy:
	    		if(mItem == null) break;
	    		intent.setClass(this, ItemDetailActivity.class);
	    		// Buy and add-to-cart open the same screen, told apart only by the "type" extra,
	    		// "buy" or "cart".
	    		intent.putExtra("type", "buy");
	    		intent.putExtra("goods", mItem);
	    		startActivity(intent);
	    		break;
	    	case R.id.buy_addcart:
	    		if(mItem == null) break;
	    		intent.setClass(this, ItemDetailActivity.class);
	    		intent.putExtra("type", "cart");
	    		intent.putExtra("goods", mItem);
	    		startActivity(intent);
	    		break;
			case R.id.ec_back:
				finish();
				break;
			case R.id.shop_panel:
				// A shopId of 0 is treated as no shop.
				if(mItem != null && mItem.shopId != 0) {
		    		intent.putExtra("intent.id", mItem.shopId);
		        	intent.setClass(this, ECShopsDetailsActivity.class);
		        	startActivity(intent);
	        	}
				break;
			default:
				break;
		}
	}
	private ProgressDialog mProgressDialog;
    /**
     * Reuses a single dialog across calls. A posted runnable dismisses it after 16000 ms, 16
     * seconds, whether or not the request has finished, and any exception from dismiss is ignored.
     */
    protected void showProgress() {
        if(mProgressDialog == null) {
        	mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
            
        } else {
        	if(!mProgressDialog.isShowing()) {
        		mProgressDialog.show();
        	}
        }
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                	mProgressDialog.dismiss();
	            } catch (Exception e) {
	            }
            }
        };
        handler.postDelayed(runnable, 16000);
    }
	
	/**
	 * Builds a request URL from the R.string.youku_api base, the "v2/videos/files.json" path, the
	 * client id and secret, and type=play, with the video id appended last. GetVideoInfoTask runs
	 * the request.
	 */
	private void parseVideoUrl(String videoId) {

		String app_key = "YOUR_CLIENT_ID";
		String app_secret = "YOUR_CLIENT_SECRET";
		String getVideoInfoUrl = getString(R.string.youku_api) + "v2/videos/files.json?client_id="
				+ app_key + "&client_secret=" + app_secret
				+ "&type=play&video_id=";

		GetVideoInfoTask getVideoInfoTask = new GetVideoInfoTask(
				ECSupplyDetailsActivity.this);

		getVideoInfoTask.execute(getVideoInfoUrl + videoId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Handles positions 0 to 4 in the order of moreContentArr. Share and phone read mItem
		// without a null check.
		switch (position) {
		case 0:
			Intent intent1 = new Intent(ECSupplyDetailsActivity.this, MainIndexActivity.class);
			intent1.putExtra("isShowDialog", true);
			startActivity(intent1);
			break;
		case 1:
			LoginResult result = (LoginResult)DataCache.getInstance().get("isLogined");
			// When no login is cached or its id is 0, the login screen is started. The cart screen
			// is then started as well, and orders in case 2 behave the same way.
			if(result == null || result.id == 0) {
			Intent intent2 = new Intent(ECSupplyDetailsActivity.this, LoginActivity.class);
			startActivity(intent2);
		}
		Intent intent = new Intent(ECSupplyDetailsActivity.this,CartActivity.class);
		startActivity(intent);
		break;
	case 2:
		LoginResult result2 = (LoginResult)DataCache.getInstance().get("isLogined");
		if(result2 == null || result2.id == 0) {
			Intent intent2 = new Intent(ECSupplyDetailsActivity.this, LoginActivity.class);
			startActivity(intent2);
		}
		Intent intent3 = new Intent(ECSupplyDetailsActivity.this,MyOrdersActivity.class);
		startActivity(intent3);
		break;
	case 3:
		Intent shareIntent = new Intent(ECSupplyDetailsActivity.this,DetailShareActivity.class);
		shareIntent.putExtra("intent.title.s", mItem.title);
		// Builds the same share text as the title_share branch, with the description cut to 50
		// characters.
		shareIntent.putExtra("intent.content.s", new StringBuilder(String.valueOf(mItem.company)).append("   ").append(mItem.price)
    			.append("   ").append(mItem.contactor).append("   ").append(mItem.phone).append("   ")
    			.append(mItem.description.substring(0 , (mItem.description.length() > 50) ? 50 : (mItem.description.length()))).toString());
		if(mItem.iconURL != null && mItem.iconURL.length > 0) {
        	shareIntent.putExtra("intent.image.s", mItem.iconURL[0]);
        } 
		startActivity(shareIntent);
		break;
	case 4:
		if(TextUtils.isEmpty(mItem.phone) == false) {
			Intent phone = new Intent();
			phone.setAction(Intent.ACTION_DIAL);
			phone.setData(Uri.parse("tel:" + mItem.phone));
			startActivity(phone);
		}
	break;
		default:
			break;
		}
	}
}
