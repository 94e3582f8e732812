/*
 * Acts on the dialog's mode field. Mode 0 starts the pay screen with the extra "from" set to 0 and
 * finishes the dialog. Any other mode runs a ConsumeOrderTask on the payment info that WMManager
 * kept from sdkPay.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.view.View;

import com.norvetor.sdklm.task.ConsumeOrderTask;

/**
 * 确认：mode 0(余额不足)打开充值界面为本次游戏支付充值；其他mode用钱包余额支付本次游戏订单，
 * 结果回到WMDialogActivity.callback(33)。
 */
final class PayConfirmListener implements View.OnClickListener {
	final WMDialogActivity activity;

	PayConfirmListener(WMDialogActivity dialogActivity) {
		super();
		this.activity = dialogActivity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.mode == 0) {
			Intent intent = new Intent(activity, WMPayActivity.class);
			intent.putExtra("from", 0);
			activity.startActivity(intent);
			activity.finish();
		} else {
			// The task is kept in payTask on the dialog, and the dialog is also its callback.
			activity.payTask = new ConsumeOrderTask(activity,
					WMManager.getInstance(activity).getSDKPaymentInfo(), activity);
			activity.payTask.execute();
		}
	}
}
