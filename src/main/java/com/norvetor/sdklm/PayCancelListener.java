/*
 * On a click, reports a cancelled payment to the game's listener taken from the shared WMManager,
 * then closes the dialog; the report is sent before the screen goes away.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.utils.WMStatusCode;

/**
 * 取消：通知游戏取消了支付(949)，关闭对话框
 */
final class PayCancelListener implements View.OnClickListener {
	final WMDialogActivity activity;

	PayCancelListener(WMDialogActivity dialogActivity) {
		super();
		this.activity = dialogActivity;
	}

	@Override
	public final void onClick(View view) {
		WMManager.getInstance(activity).getSdkInitInfo().getSdkListener().onPay(WMStatusCode.fail_pay_cancel);
		activity.finish();
	}
}
