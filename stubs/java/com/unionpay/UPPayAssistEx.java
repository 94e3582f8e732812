// Stand-in for the UnionPay mobile payment plug-in's entry point (com.unionpay.UPPayAssistEx of the
// UPPayPlugin jar), a billing service no registry serves. It opens the plug-in's pay activity,
// which answers through onActivityResult with the extra "pay_result" (see uppay.PayActivity).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class cls, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
