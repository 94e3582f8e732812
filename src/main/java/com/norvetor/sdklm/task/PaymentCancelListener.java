/*
 * Forwards the dialog's cancel event to ConsumeOrderTask.cancel(true), so the result is dropped
 * and the request may be interrupted.
 */
package com.norvetor.sdklm.task;

import android.content.DialogInterface;

/**
 * Cancelling the wallet-pay dialog drops the consume request's result.
 */
final class PaymentCancelListener implements DialogInterface.OnCancelListener {
	final ConsumeOrderTask task;

	PaymentCancelListener(ConsumeOrderTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
