/*
 * Search screen with one keyword box, a list of past keywords and one results list. The results
 * come from one of three adapters, chosen by searchType: 0 for products, 1 for shops, 2 for
 * purchase requests. Typing fills the keyword list from SearKeyDB. Tapping a saved keyword or the
 * search button runs loadData. loadData saves the keyword, clears every adapter and binds the
 * active one to the results list. The isKeywordClicked flag stops the keyword list from
 * reappearing when a tapped keyword is written into the box. A SizeCallback shared by all three
 * adapters shows or hides the empty-result text.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.adapter.KeywordAdapter;
import com.jaldevex.wanjuzonghui.database.SearKeyDB;
import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;
import com.jaldevex.wanjuzonghui.widget.PullRefenceList;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private ListView mKeyListView;

	private ECInfoListAdatper mShopAdatper;
	private ECBusinessAdapter mBuyAdatper;
	private ECBusinessAdapter mProductAdatper;
	
	private EditText mKeyword;
	private KeywordAdapter mKeywordAdapter;
	
	private Button multButton;
	private int searchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_search_activity);
		// searchType defaults to 0 and is used as an index into search_type_array for the button
		// label.
		searchType = getIntent().getIntExtra("intent.search.type", 0);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.search_title);
		multButton = (Button) findViewById(R.id.mult_button);
		multButton.setText(getResources().getStringArray(R.array.search_type_array)[searchType]);
		multButton.setOnClickListener(this);
		
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);
		
		mKeyword = (EditText) findViewById(R.id.keyword);
		mKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When a saved keyword is tapped, setText runs this watcher with the flag true.
				// The else branch then resets the flag, so later typing shows suggestions again.
				if(s != null && s.length() != 0 && !isKeywordClicked) {
					isKeywordClicked = false;
					if(mKeyListView.getVisibility() != View.VISIBLE) {
						mListView.setVisibility(View.GONE);
						mKeyListView.setVisibility(View.VISIBLE);
					}
					// Suggestions are keywords from SearKeyDB that match the current text.
					mKeywordAdapter.setList(SearKeyDB.getLikeKey(s.toString()));
				} else {
					isKeywordClicked = false;
				}
			}
		});
		
		SizeCallback sc = new SizeCallback() {
			
			@Override
			public void backSize(int size) {
				// A size of 0 shows the "search_text" view and a positive size hides it. A
				// negative size leaves it unchanged.
				if(size == 0) {
					findViewById(R.id.search_text).setVisibility(View.VISIBLE);
				} else if(size>0) {
					findViewById(R.id.search_text).setVisibility(View.GONE);
				}
			}
		};
		
		mListView = (ListView) findViewById(R.id.list);
		mKeyListView = (ListView) findViewById(R.id.keys_list);
		
		mShopAdatper = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this, "searchs");
		mShopAdatper.setmSizeCallback(sc);
		mProductAdatper = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this, "searchs");
		mProductAdatper.setmSizeCallback(sc);
		mBuyAdatper  = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.BUY_TYPE, this, "searchs");
		mBuyAdatper.setmSizeCallback(sc);
		
		// The product adapter is bound to the results list first. loadData rebinds whichever
		// adapter searchType selects.
		mProductAdatper.setListView(mListView);
		
		mKeywordAdapter = new KeywordAdapter(this);
		mKeywordAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete icon removes that keyword from history. The list is then refreshed
				// using the text still in the box.
				if(v.getId() == R.id.tab_del) {
					if(v.getTag() instanceof String) {
						SearKeyDB.removeKey((String) v.getTag());
						mKeywordAdapter.setList(SearKeyDB.getLikeKey(mKeyword.getText().toString()));
					}
				} else {
					// The flag must be set before setText, because setText calls afterTextChanged
					// at once.
					isKeywordClicked = true;
					String text = ((TextView)v.findViewById(R.id.tab_tx)).getText().toString();
					mKeyword.setText(text);
					loadData();
				}
			}
		});
		mKeyListView.setAdapter(mKeywordAdapter);
		
		mListView.setOnItemClickListener(this);
		initDialog();
	}

	private DialogInterface.OnClickListener onSelector = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			multButton.setText(getResources().getStringArray(R.array.search_type_array)[which]);
			// Picking a different type clears all old results and hides the list footer. Picking
			// the same type again keeps the current results.
			if (which != searchType) {
				mProductAdatper.removeAll();
				mShopAdatper.removeAll();
				mBuyAdatper.removeAll();
				((PullRefenceList) mListView).hiddenFoot();
			}
			// The new type takes effect on the next search, not at once.
			searchType = which;
			dialog.dismiss();
		}
	};
	
	private boolean isKeywordClicked = false;

	private AlertDialog.Builder  builder;
	private void initDialog() {
		builder = new AlertDialog.Builder(this);
		// The builder is reused, and it marks the current searchType as the selected choice.
		builder.setSingleChoiceItems(R.array.search_type_array, searchType, onSelector);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.search_button:
			loadData();
			// Hides the soft keyboard from the focused view after starting a search.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),   
	                InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.mult_button:
			builder.setSingleChoiceItems(R.array.ec_search_type_array, searchType, onSelector);
			builder.show();
			break;
		}
	}

	private void loadData() {
		// Switches from the keyword list to the results list even when the keyword is empty. In
		// that case no request is sent.
		if(mListView.getVisibility() != View.VISIBLE) {
			mKeyListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		Editable keyword = mKeyword.getText();
		if(keyword!=null && keyword.length()>0) {
			mProductAdatper.removeAll();
			mShopAdatper.removeAll();
			mBuyAdatper.removeAll();
			// The keyword is saved to history before the request, so it shows up in later
			// suggestions.
			SearKeyDB.saveKey(keyword.toString());
			// For example, searchType 1 uses the shop adapter with setType(3) and its no-argument
			// loadData. Types 0 and 2 pass search type 1 and 2 to their business adapters.
			if(searchType == 0) {
				mProductAdatper.setListView(mListView);
				mProductAdatper.moveToFristPage();
				mProductAdatper.setKeyword(keyword.toString());
				mProductAdatper.setSearchType(1);
				mProductAdatper.loadData(false);
			} else if (searchType == 1) {
				mShopAdatper.setListView(mListView);
				mShopAdatper.moveToFristPage();
				mShopAdatper.setKeyword(keyword.toString());
				mShopAdatper.setType(3);
				mShopAdatper.loadData();
			} else if (searchType == 2) {
				mBuyAdatper.setListView(mListView);
				mBuyAdatper.moveToFristPage();
				mBuyAdatper.setKeyword(keyword.toString());
				mBuyAdatper.setSearchType(2);
				mBuyAdatper.loadData(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Products and purchase requests open the item detail, shops the shop detail.
		switch (searchType) {
		case 0:
		case 2:
			intent.setClass(this, ECSupplyDetailsActivity.class);
			break;
		case 1:
			intent.setClass(this, ECShopsDetailsActivity.class);
			break;
		}
		// The row's tag is passed on as a SoapItem under "info.entry". The opened screen matches
		// the type selected when the row is tapped.
		intent.putExtra("info.entry", (SoapItem)view.getTag());
		startActivity(intent);
	}
	
	/**
	 * Callback that an adapter calls with the number of results it has.
	 */
	public abstract class SizeCallback {
		public abstract void backSize(int size);
	}
}
