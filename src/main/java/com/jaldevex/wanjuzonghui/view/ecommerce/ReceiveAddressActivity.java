/*
 * Collects a shipping address and turns it into an order, in one of three ways chosen by the
 * intent's "type" extra. The receiver, phone, address and zip fields are refilled from the
 * "receiveInfo" preferences. Province, city and district come from three chained "PcdLink"
 * lookups, and each spinner's choice triggers the next lookup. On submit the form is saved and
 * checked, then "buy" or "detail" passes a PayOrder to PayWayActivity, while "cart" sends the cart
 * ids to "ShopCarOrder". Every network call first calls showProgress, which shares one progress
 * dialog that closes on a callback or after a timeout.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.buy.OrderDetail;
import com.jaldevex.wanjuzonghui.buy.PayOrder;
import com.jaldevex.wanjuzonghui.protocol.action.RegionAction;
import com.jaldevex.wanjuzonghui.protocol.action.ShopCart2OrderAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.BussnissItem;
import com.jaldevex.wanjuzonghui.protocol.result.GoodsAttrResult;
import com.jaldevex.wanjuzonghui.protocol.result.LoginResult;
import com.jaldevex.wanjuzonghui.protocol.result.RegionResult;
import com.jaldevex.wanjuzonghui.protocol.result.ShopCart2OrderResult;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.Log;
import com.jaldevex.wanjuzonghui.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

public class ReceiveAddressActivity extends Activity {
	
	/**
	 * Cart item ids from the "orders" extra; only loaded and read when type is "cart".
	 */
	private HashSet<Integer> payIds;
	private EditText receiver;
	private EditText phone;
	private EditText address;
	private EditText zipCode;
	/**
	 * Region ids picked in the three spinners; they stay null until a choice is made, and the
	 * error handlers reset them to null, so submit validation rejects a half-chosen region.
	 */
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedDistrictId;
	private SharedPreferences sp;
	/**
	 * Each flag swallows one onItemSelected call, the one fired for position 0 when an adapter is
	 * first attached. Neither flag is reset anywhere here, so only the first attachment of each
	 * spinner is skipped.
	 */
	private boolean isFirstProvinceSelected = false;
	private boolean isFirstCitySelected = false;
	/**
	 * Intent extra "buy", "cart" or "detail"; it selects both what init loads and which submit
	 * branch runs.
	 */
	private String type;
	private BussnissItem  goods;
	private String         goodsJson;
	/**
	 * Read from the application object in init; its fee becomes the shipping fee in the buy and
	 * cart branches.
	 */
	private GoodsAttrResult detail;
	private String goodsAmount;
	/**
	 * Created on the first showProgress call and reused after that; callbacks test isShowing on
	 * it, which relies on showProgress having run before each submitAction.
	 */
	private ProgressDialog mProgressDialog ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_receive_address);
		// The order matters: init finds the EditTexts that setData fills, and setData creates the
		// preferences object that the submit handler writes to.
		this.init();
		this.setData();
		this.setSpinnerEvent();
		this.setSubmit();
		
		TextView title = (TextView)findViewById(R.id.ec_title);
		title.setText(R.string.receive_title);
		 
		ImageButton back = (ImageButton)findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReceiveAddressActivity.this.onBackPressed();
			}
		});
	}
	
	private void init(){
		// type is dereferenced right away, so the caller must always supply the "type" extra; a
		// value such as "detail" loads neither goods nor payIds here.
		type = this.getIntent().getStringExtra("type");
		detail = WiseSiteApplication.getContext().getGoodsAttrResult();
		goodsAmount = this.getIntent().getStringExtra("goodsAmount");
		if(type.equalsIgnoreCase("buy")){
			//来自购买页面
			goods = (BussnissItem)this.getIntent().getSerializableExtra("goods");
		    goodsJson = this.getIntent().getStringExtra("goodsJson");
		   
		}else if(type.equalsIgnoreCase("cart")){
			
			//来自购物车
			payIds = (HashSet<Integer>)this.getIntent().getSerializableExtra("orders");
		}
		
		receiver = ((EditText)this.findViewById(R.id.receiver));
		phone = ((EditText)this.findViewById(R.id.phone));
		address = ((EditText)this.findViewById(R.id.address));
		zipCode = ((EditText)this.findViewById(R.id.zipCode));
	}
	
	/**
	 * Refills the form from the last values saved on submit.
	 */
	private void setData(){
		sp = this.getSharedPreferences("receiveInfo", Context.MODE_PRIVATE);
		receiver.setText(sp.getString("receiver", ""));
		phone.setText(sp.getString("phone", ""));
		address.setText(sp.getString("address", ""));
		zipCode.setText(sp.getString("zipCode", ""));
	}
	
	private void setSpinnerEvent(){
		RegionAction regionAction = new RegionAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"PcdLink");
		// parentid 0 with type 0 asks for the top-level list; the city and district requests pass
		// the chosen parent id with type 1 and type 2.
		regionAction.addJsonParam("parentid", 0);
		regionAction.addJsonParam("type", 0);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(regionAction);
		regionAction.setActionListener(new SoapAction.ActionListener<RegionResult>() {
			
			@Override			
			public void onSucceed(RegionResult result) {
				Log.d("Debug","省份对应的id"+result);
				final ArrayList<RegionResult.RegionNode> provinces = result.getRegions();
				ArrayList<String> regionNames = result.getRegionNames();
				
				// Index 0 of the names list is relabelled as a prompt, but spinner positions still
				// map one to one onto the region node list, so position p reads the id of node p.
				if (regionNames != null && !regionNames.isEmpty()) {
					regionNames.set(0, "请选择省份");
				}
				
				if(mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				Spinner province = (Spinner) findViewById(R.id.province);
				province.setSelected(false);
				ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
						ReceiveAddressActivity.this,
						android.R.layout.simple_spinner_item, regionNames);
				province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Attaching the adapter makes the spinner report position 0, the prompt,
						// once. Returning here keeps that first event from starting a city lookup.
						if(!isFirstProvinceSelected){
							isFirstProvinceSelected = true;
							return;
						}
						
						// Each province pick builds a new request and replaces the city adapter
						// when the reply arrives. Example: choosing position 3 sends parentid =
						// provinces.get(3).getId() with type 1.
						selectedProvinceId = provinces.get(position).getId();
						RegionAction regionAction = new RegionAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"PcdLink");
						regionAction.addJsonParam("parentid", selectedProvinceId);
						regionAction.addJsonParam("type", 1);
						showProgress();
						ProtocolManager.getProtocolManager().submitAction(regionAction);
						regionAction.setActionListener(new SoapAction.ActionListener<RegionResult>() {
							
							public void onSucceed(RegionResult result) {
								// This success path does not dismiss the progress dialog, so it
								// stays up until the 4 s timer in showProgress closes it; the
								// district success path below does the same.
								final ArrayList<RegionResult.RegionNode> cities = result.getRegions();
								ArrayList<String> regionNames = result.getRegionNames();
								if (regionNames != null && !regionNames.isEmpty()) {
									regionNames.set(0, "请选择城市");
								}
								Spinner city = (Spinner) findViewById(R.id.city);
								ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
										ReceiveAddressActivity.this,
										android.R.layout.simple_spinner_item, regionNames);
								city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> parent,
											View view, int position, long id) {
										if(!isFirstCitySelected){
											isFirstCitySelected = true;
											return;
										}
										
										// The city list captured in this closure belongs to the
										// province that was current when the reply arrived.
										// Picking position p sends that city's id as the parent
										// with type 2.
										selectedCityId = cities.get(position).getId();
										RegionAction regionAction = new RegionAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"PcdLink");
										regionAction.addJsonParam("parentid", selectedCityId);
										regionAction.addJsonParam("type", 2);
										showProgress();
										ProtocolManager.getProtocolManager().submitAction(regionAction);
										regionAction.setActionListener(new SoapAction.ActionListener<RegionResult>() {

											@Override
											public void onSucceed(RegionResult result) {
												final ArrayList<RegionResult.RegionNode> districts = result.getRegions();
												ArrayList<String> regionNames = result.getRegionNames();
												if (regionNames != null && !regionNames.isEmpty()) {
													regionNames.set(0, "请选择区/县");
												}
												Spinner district = (Spinner) findViewById(R.id.district);
												ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
														ReceiveAddressActivity.this,
														android.R.layout.simple_spinner_item, regionNames);
												district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view, int position,
															long id) {
														// District is the last level, so a pick only records
														// its id and starts no further lookup; unlike the
														// other two spinners, this one has no first-event
														// guard.
														selectedDistrictId = districts.get(position).getId();
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {
													}
									
												});
												
												district.setAdapter(districtAdapter);
											}

											@Override
											public void onError(int resultCode) {
												// Clearing the id and the adapter stops submit from
												// using a district that belonged to an earlier city.
												selectedDistrictId = null;
												((Spinner) findViewById(R.id.district)).setAdapter(null);
												Toast.makeText(ReceiveAddressActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
											}
											
										});
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {
										
									}
								});
								city.setAdapter(cityAdapter);
							}

							@Override
							public void onError(int resultCode) {
								// A failed city lookup leaves the progress dialog until the 4 s
								// auto-dismiss, and drops the previous province's cities and districts.
								Log.d("Debug","错误"+resultCode);
								selectedCityId = null;
								selectedDistrictId = null;
								((Spinner) findViewById(R.id.city)).setAdapter(null);
								((Spinner) findViewById(R.id.district)).setAdapter(null);
								Toast.makeText(ReceiveAddressActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Util.toast(ReceiveAddressActivity.this, "请选择您所在的省份");
					}
					
				});
				province.setAdapter(provinceAdapter);
			}

			@Override
			public void onError(int resultCode) {
				// A failed top-level lookup leaves the province spinner without an adapter, so no
				// city or district can be chosen until the activity is opened again.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
                Toast.makeText(ReceiveAddressActivity.this,"连接超时",Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The submit handler saves the form, checks the fields in a fixed order, then branches on type
	 * to build the order.
	 */
	private void setSubmit(){
		Button ok = (Button) findViewById(R.id.address_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			private PayOrder order;
			
			@Override
			public void onClick(View v) {
				String recevierInfo = receiver.getText().toString().trim();
				String phoneInfo = phone.getText().toString().trim();
				String addressInfo = address.getText().toString().trim();
				String zipCodeInfo = zipCode.getText().toString().trim();
				
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("receiver", recevierInfo);
				edit.putString("phone", phoneInfo);
				edit.putString("address", addressInfo);
				edit.putString("zipCode", zipCodeInfo);
				// The values are written before validation, so even an incomplete form is restored
				// on the next visit. After that, the first empty item in the order receiver,
				// phone, province, city, district, address, zip code gets a toast and nothing is
				// sent.
				edit.commit();
				
				//判断表单项合法性
				if (Util.isEmpty(recevierInfo)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请填写收货人");
				} else if (Util.isEmpty(phoneInfo)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请填写联系人手机");
				} else if (Util.isEmpty(selectedProvinceId)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请选择要发往的省份");
				} else if (Util.isEmpty(selectedCityId)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请选择要发往的城市");
				} else if (Util.isEmpty(selectedDistrictId)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请选择要发往的区/县");
				} else if (Util.isEmpty(addressInfo)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请填写详细地址");
				} else if (Util.isEmpty(zipCodeInfo)) {
					Util.toast(ReceiveAddressActivity.this.getApplicationContext(), "请填写邮政编码");
				} else {
					order = new PayOrder();
					// A missing login entry or an id of 0 both give user id "0"; the cart branch
					// reads this value back through order.getUserId().
					LoginResult loginResult =  (LoginResult) DataCache.getInstance().get("isLogined");
					if(loginResult != null && loginResult.id != 0)
					{
						order.setUserId(String.valueOf(loginResult.id));
					}else{
						order.setUserId("0");
					}	
					// The "buy" branch fills every address field and the goods data from the
					// intent, then hands the whole PayOrder to PayWayActivity as a serializable
					// extra.
					if(type.equalsIgnoreCase("buy")){
						//来自购买页面
						order.setAccountID("1260"); 
						order.setShopId(String.valueOf(goods.shopId));
						order.setShopPhone(goods.phone);
						order.setTitle(goods.title);
						order.setReceiver(recevierInfo);
						order.setPhone(phoneInfo);
						order.setCountry("0");
						order.setProvince(selectedProvinceId);
						order.setCity(selectedCityId);
						order.setDistrict(selectedDistrictId);
						order.setAddress(addressInfo);
						order.setZipCode(zipCodeInfo);
						order.setPayWay("1");
						order.setShippingFee(detail.getFee());
						order.setGoodsAmount(goodsAmount);
						order.setGoodsJson(goodsJson);
						
						JSONArray arr = new JSONArray();
						arr.put(order.toJson());
						Intent intent = new Intent(ReceiveAddressActivity.this, PayWayActivity.class);
						intent.putExtra("type", "buy");
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if(type.equalsIgnoreCase("cart")){
						//来自购物车
						ShopCart2OrderAction addOrderAction = new ShopCart2OrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"ShopCarOrder");
						JSONArray ids = new JSONArray();
						// A HashSet has no defined iteration order, so the order of ids in "carid"
						// may differ from the order the items were added.
						for(Integer id : payIds)
						{
							ids.put(id);
						}
						addOrderAction.addJsonParam("carid", ids);
						addOrderAction.addJsonParam("userid", order.getUserId());
						addOrderAction.addJsonParam("consignee", recevierInfo);
						addOrderAction.addJsonParam("mobile", phoneInfo);
						addOrderAction.addJsonParam("country", "0");
						addOrderAction.addJsonParam("province", selectedProvinceId);
						addOrderAction.addJsonParam("city", selectedCityId);
						addOrderAction.addJsonParam("district", selectedDistrictId);
						addOrderAction.addJsonParam("address", addressInfo);
						addOrderAction.addJsonParam("zipcode", zipCodeInfo);
						addOrderAction.addJsonParam("pay_way", "1");
						// When the application holds no goods attributes, the shipping fee is sent
						// as "0" instead of failing; goodsamount is always sent as "0" in this
						// branch.
						if(detail != null){
							addOrderAction.addJsonParam("shippingfee", detail.getFee());
						}else{
							addOrderAction.addJsonParam("shippingfee", "0");
						}
						addOrderAction.addJsonParam("goodsamount", "0");
						
						showProgress();
						ProtocolManager.getProtocolManager().submitAction(addOrderAction);
						addOrderAction.setActionListener(new SoapAction.ActionListener<ShopCart2OrderResult>() {

							@Override
							public void onSucceed(ShopCart2OrderResult result) {
								
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								
								// The dialog has only a confirm button; the user reaches the order
								// list by confirming it.
								AlertDialog dialog =  new AlertDialog.Builder(ReceiveAddressActivity.this)
								.setTitle(R.string.to_order_center)
								.setMessage(R.string.convert_order)
								.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//返回到订单中心
										Intent intent = new Intent(ReceiveAddressActivity.this, MyOrdersActivity.class);
										startActivity(intent);
										// Finishing after starting MyOrdersActivity takes this
										// form off the back stack, so Back does not reopen the
										// submitted address screen.
										ReceiveAddressActivity.this.finish();	
									}
								}).create();
								dialog.show();					
							}

							@Override
							public void onError(int resultCode) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(ReceiveAddressActivity.this,R.string.connection_timeout,Toast.LENGTH_LONG).show();
							}

						});
						
					}else if(type.equalsIgnoreCase("detail")){
						// Only the user id, order total, shop id and title are placed on the
						// PayOrder here, and PayWayActivity gets type "order" rather than "buy".
						OrderDetail orderDetail = (OrderDetail)getIntent().getSerializableExtra("orderDetail");
						order.setGoodsAmount(orderDetail.getOrderTotal());
						order.setShopId(orderDetail.getShopId());
						order.setTitle(orderDetail.getTitle());
						Intent intent = new Intent(ReceiveAddressActivity.this, PayWayActivity.class);
						intent.putExtra("type", "order");
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Shows the single shared dialog, creating it once and otherwise showing it again only if it
	 * is hidden.
	 */
	protected void showProgress() {
        if(mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Every call posts its own 4000 ms dismissal and none is cancelled. Example: calls at 0 s
        // and 3 s still see the dialog closed at 4 s by the first timer.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Any exception thrown by dismiss is caught and ignored, so a late timer never
				// crashes the app.
				try
				{
					mProgressDialog.dismiss();
				}catch(Exception e)
				{
					
				}
			}
		},4000);
    }
}
