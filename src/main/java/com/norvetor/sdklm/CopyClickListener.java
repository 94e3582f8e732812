/*
 * Click listener for the action screen that puts the text currently shown in qqText on the
 * clipboard and confirms it with a long toast.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

final class CopyClickListener implements View.OnClickListener {
	final WMActionActivity activity;

	CopyClickListener(WMActionActivity actionActivity) {
		super();
		this.activity = actionActivity;
	}

	/**
	 * Copies qqText with the older text ClipboardManager.
	 */
	public final void onClick(View view) {
		ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// setText replaces whatever the clipboard held before.
		clipboardManager.setText(this.activity.qqText.getText());
		Toast.makeText(this.activity, "已复制到粘贴板上", Toast.LENGTH_LONG).show();
	}
}
