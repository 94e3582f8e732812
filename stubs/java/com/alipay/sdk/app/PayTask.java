// Stand-in for the Alipay plug-in (com.alipay.sdk.app.PayTask of the Alipay mobile payment SDK jar),
// a billing service no registry serves. It takes no payment: pay(..) answers payResult at once, which
// is unpaid (resultStatus 4000) unless a test's own call sets it (e.g. "resultStatus={9000};...").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String payResult = "resultStatus={4000};memo={订单支付失败};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores payInfo, which the real PayTask hands to Alipay so the user can pay that order.
	 */
	public String pay(String payInfo) {
		return payResult;
	}
}
