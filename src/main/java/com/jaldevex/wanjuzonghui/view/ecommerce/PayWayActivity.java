/*
 * Offers Alipay and cash payment for a PayOrder, in two modes chosen by the "type" extra. "buy"
 * registers a new order first, while "order" pays an existing one whose id arrives as "orderId".
 * On open, loadAlipayAccount leads to pay(), which stores the order id and fetches the shop's
 * Alipay account; the Alipay button shows only when that account is complete. The Alipay button
 * runs the payment and, on success, updates the order and opens MyOrdersActivity. The cash button
 * sets the order status to 3 and then either offers to dial the shop or opens MyOrdersActivity.
 * orderId, payAccountResult and the shared progress dialog carry state between these steps.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.buy.PayOrder;
import com.jaldevex.wanjuzonghui.buy.alipay.Alipay;
import com.jaldevex.wanjuzonghui.protocol.action.AddOrderAction;
import com.jaldevex.wanjuzonghui.protocol.action.PayAccountAction;
import com.jaldevex.wanjuzonghui.protocol.action.UpdateOrderStatusAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.AddOrderResult;
import com.jaldevex.wanjuzonghui.protocol.result.PayAccountResult;
import com.jaldevex.wanjuzonghui.protocol.result.UpdateOrderStatusResult;
import com.jaldevex.wanjuzonghui.utils.Util;

import org.json.JSONArray;

/**
 * 支付方式activity
 */
public class PayWayActivity extends Activity {

	private PayOrder order;
	private Button ali;
	/**
	 * Id of the order being paid, set by pay(). In buy mode it comes from the AddOrder reply, in
	 * order mode from the parsed orderId extra. It stays 0 until pay() runs.
	 */
	private int orderId;
	/**
	 * Raw orderId extra, read only in order mode; the cash path sends it as a string and
	 * loadAlipayAccount parses it for pay().
	 */
	private String toPayOrderId;
	/**
	 * Null until GetPayAccount succeeds; the Alipay button does nothing while it is null.
	 */
	PayAccountResult payAccountResult;
	private String type;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_pay_way);
		init();
		setAliEvent();
		setCashEvent();
		((TextView) this.findViewById(R.id.ec_title)).setText(R.string.pay_way);
		ImageButton back = (ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		this.loadAlipayAccount();

	}

	private void init() {
		type = this.getIntent().getStringExtra("type");
		order = (PayOrder) this.getIntent().getSerializableExtra("order");

		// The "type" extra is required, since this check and the handlers call equalsIgnoreCase on
		// it. Values other than buy and order never reach pay(), so both buttons do nothing.
		if (type.equalsIgnoreCase("order")) {
			toPayOrderId = this.getIntent().getStringExtra("orderId");
		}

	}

	private void setAliEvent() {
		ali = (Button) findViewById(R.id.pay_ali);
		ali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payAccountResult != null) {
					// The public key is stored on the application object before paying; partner
					// id, account and private key go into the payment string built by toPayString.
					WiseSiteApplication.getContext().setBusinessPublicKey(
							payAccountResult.getBusinessPublicKey());
					Alipay alipay = new Alipay();
					alipay.setOnPayResult(new Alipay.PayResult() {

						@Override
						public void onSuccess() {

							// This success path sends only orderid to Upgradeorders, while the
							// cash path also sends orderstatus 3.
							UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(
									SoapAction.ACTION_TYPE.ACTION_COMMON,
									"Upgradeorders");
							updateOrderStatusAction.addJsonParam("orderid",
									orderId);
							showProgress();
							ProtocolManager.getProtocolManager().submitAction(
									updateOrderStatusAction);
							updateOrderStatusAction
									.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {

										@Override
										public void onError(int resultCode) {
											if (mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											Toast.makeText(PayWayActivity.this,
													R.string.connection_timeout,
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onSucceed(
												UpdateOrderStatusResult result) {
											// A failed update shows the server's message and keeps
											// this screen open; success opens the order list and
											// finishes this screen.
											if (!result.isSuccess()) {
												mProgressDialog.dismiss();
												Util.toast(PayWayActivity.this, result.getMsg());
												return;
											}
											Intent intent = new Intent(
													PayWayActivity.this,
													MyOrdersActivity.class);
											PayWayActivity.this
													.startActivity(intent);
											PayWayActivity.this.finish();
										}
									});
						}

						@Override
						public void onFailed() {

						}
					});
					alipay.pay(PayWayActivity.this, order.toPayString(
							payAccountResult.getPartnerId(),
							payAccountResult.getAccount(),
							payAccountResult.getBusinessPrivateKey()));
				}
			}
		});

	}

	private void pay(String shopId, String type, final int orderId) {
		this.orderId = orderId;
		PayAccountAction payAccountAction = new PayAccountAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
		payAccountAction.addJsonParam("companyid", shopId);
		payAccountAction.addJsonParam("type", type);
		ProtocolManager.getProtocolManager().submitAction(payAccountAction);
		payAccountAction
				.setActionListener(new SoapAction.ActionListener<PayAccountResult>() {

					@Override
					public void onSucceed(PayAccountResult result) {
						PayWayActivity.this.payAccountResult = result;
						// The result is stored either way, but the Alipay button shows only when
						// partner id, account and public key are all non-empty. INVISIBLE keeps
						// the button's space in the layout.
						if (Util.isEmpty(result.getPartnerId())
								|| Util.isEmpty(result.getAccount())
								|| Util.isEmpty(result.getBusinessPublicKey())) {
							ali.setVisibility(View.INVISIBLE);
						} else {
							ali.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(int resultCode) {
						Toast.makeText(PayWayActivity.this,
								R.string.connection_timeout, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(
					PayWayActivity.this, null, getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// The dialog closes itself after 6 seconds. Listeners that never dismiss it, such as both
		// AddOrder callbacks, rely on this timer.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}

	private void setCashEvent() {
		Button cash = (Button) findViewById(R.id.pay_cash);
		cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equalsIgnoreCase("buy")) {
					// completes the order that loadAlipayAccount registered when this screen opened
					UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(
							SoapAction.ACTION_TYPE.ACTION_COMMON,
							"Upgradeorders");
					// orderId holds the id from the AddOrder reply, passed on through pay(); until
					// that reply arrives it is still 0.
					updateOrderStatusAction.addJsonParam("orderid", orderId);
					updateOrderStatusAction.addJsonParam("orderstatus", 3);
					showProgress();
					ProtocolManager.getProtocolManager().submitAction(
							updateOrderStatusAction);
					updateOrderStatusAction
							.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {

								@Override
								public void onError(final int resultCode) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(PayWayActivity.this,
											R.string.connection_timeout,
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSucceed(
										final UpdateOrderStatusResult result) {
									// In buy mode the dialog closes before the result is checked;
									// a failed update shows the server's message and keeps the
									// screen open.
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									if (!result.isSuccess()) {
										Util.toast(PayWayActivity.this, result.getMsg());
										return;
									}
									new AlertDialog.Builder(PayWayActivity.this)
											.setTitle(R.string.arrive_pay)
											.setMessage(R.string.arrive_pay_dial)
											.setPositiveButton(
													R.string.yes,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// ACTION_DIAL opens the dialer with the shop's
															// number filled in but does not place the call; the
															// screen then finishes. Choosing no only closes the
															// dialog.
															Uri uri = Uri.parse("tel:"
																	+ order.getShopPhone());
															Intent intent = new Intent(
																	Intent.ACTION_DIAL,
																	uri);
															startActivity(intent);
															PayWayActivity.this
																	.finish();
														}
													})
											.setNegativeButton(
													R.string.no,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).create().show();
								}
							});
				} else if (type.equalsIgnoreCase("order")) {
					UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(
							SoapAction.ACTION_TYPE.ACTION_COMMON,
							"Upgradeorders");
					// Order mode sends the orderId extra as its raw string rather than the int
					// held in orderId.
					updateOrderStatusAction.addJsonParam("orderid",
							toPayOrderId);
					updateOrderStatusAction.addJsonParam("orderstatus", 3);
					showProgress();
					ProtocolManager.getProtocolManager().submitAction(
							updateOrderStatusAction);
					updateOrderStatusAction
							.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {

								@Override
								public void onError(int resultCode) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(PayWayActivity.this,
											R.string.connection_timeout,
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSucceed(
										UpdateOrderStatusResult result) {
									if (!result.isSuccess()) {
										mProgressDialog.dismiss();
										Util.toast(PayWayActivity.this, result.getMsg());
										return;
									}
									Intent intent = new Intent(
											PayWayActivity.this,
											MyOrdersActivity.class);
									PayWayActivity.this.startActivity(intent);
									PayWayActivity.this.finish();
								}
							});

				}
			}
		});
	}

	// For a new purchase, registers the order first and then loads the Alipay account
	private void loadAlipayAccount() {
		if (type.equalsIgnoreCase("buy")) {
			// Marks the new order as paid by Alipay with status 1, then sends it to AddOrder as a
			// one-element JSON array.
			order.setPayWay("alipay");
			order.setOrderstatus(1);
			JSONArray arr = new JSONArray();
			arr.put(order.toJson());
			AddOrderAction addOrderAction = new AddOrderAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "AddOrder");
			addOrderAction.addJsonParam("order", arr);
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(addOrderAction);
			addOrderAction
					.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {

						@Override
						public void onError(final int resultCode) {
							Toast.makeText(PayWayActivity.this,
									R.string.connection_timeout,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSucceed(final AddOrderResult addOrderResult) {
							// The order id from the AddOrder reply becomes orderId, which both
							// payment buttons use.
							pay(order.getShopId(), "alipay",
									addOrderResult.getOrderId());

						}
					});

		} else if (type.equalsIgnoreCase("order")) {
			// A missing or non-numeric orderId extra makes Integer.valueOf throw
			// NumberFormatException here.
			pay(order.getShopId(), "alipay", Integer.valueOf(toPayOrderId));
		}
	}
}
