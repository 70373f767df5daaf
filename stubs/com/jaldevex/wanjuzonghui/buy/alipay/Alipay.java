package com.jaldevex.wanjuzonghui.buy.alipay;

import android.app.Activity;

/**
 * Stand-in for the Alipay billing service's client (the service can't be reached here). A payment
 * answers unpaid (onFailed); only a test's own call to answerPaidForTest makes it answer paid.
 */
public class Alipay {
	public interface PayResult {
		void onSuccess();

		void onFailed();
	}

	private static volatile boolean paidForTest;
	private PayResult result;

	/** For tests only: whether later payments answer paid. */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void setOnPayResult(PayResult result) {
		this.result = result;
	}

	public void pay(Activity activity, String orderInfo) {
		final boolean paid = paidForTest && orderInfo != null;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (result == null) {
					return;
				}
				if (paid) {
					result.onSuccess();
				} else {
					result.onFailed();
				}
			}
		});
	}
}
