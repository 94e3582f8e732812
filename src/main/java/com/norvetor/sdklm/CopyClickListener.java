package com.norvetor.sdklm;

import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class CopyClickListener implements View.OnClickListener {
	final WMActionActivity activity;

	CopyClickListener(WMActionActivity actionActivity) {
		super();
		this.activity = actionActivity;
	}

	/**
	 * Copies qqText with the older text ClipboardManager. The 1 passed to makeText is
	 * Toast.LENGTH_LONG.
	 */
	public final void onClick(View view) {
		ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
		TextView textView = this.activity.qqText;
		clipboardManager.setText(textView.getText());
		Toast.makeText(this.activity, "已复制到粘贴板上", 1).show();
	}
}
