/*
 * Click listener that only finishes the detail activity it was built with, closing that screen.
 */
package com.norvetor.sdklm;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final WMApkDetailActivity activity;

	BackClickListener(WMApkDetailActivity detailActivity) {
		super();
		activity = detailActivity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
