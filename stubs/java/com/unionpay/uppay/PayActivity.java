// Stand-in for the UnionPay plug-in's pay screen (com.unionpay.uppay.PayActivity of the UPPayPlugin
// jar), a billing service no registry serves. It takes no payment: it finishes at once with
// "pay_result" = payResult, which is "fail" (unpaid) unless a test sets it ("success", "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static String payResult = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
