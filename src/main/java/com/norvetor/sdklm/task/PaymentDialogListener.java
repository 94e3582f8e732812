/*
 * Calls cancel on the dialog rather than dismiss, because only cancel makes a dialog run its
 * cancel listener.
 */
package com.norvetor.sdklm.task;

import android.view.View;

/**
 * The cancel button of the wallet-pay dialog: cancels the dialog, whose cancel listener then
 * cancels the request.
 */
final class PaymentDialogListener implements View.OnClickListener {
	final ConsumeOrderTask task;

	PaymentDialogListener(ConsumeOrderTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view) {
		task.loadingDialog.cancel();
	}
}
