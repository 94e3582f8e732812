/*
 * Holds the two image views of one pay-method cell; it is kept in the cell's tag, so a reused cell
 * skips findViewById.
 */
package com.norvetor.sdklm;

import android.widget.ImageView;

/**
 * 支付方式一格的控件：图标和选中标记
 */
final class PayTypeHolder {
	final PayMethodAdapter adapter;
	ImageView iconView;
	ImageView selectedView;

	PayTypeHolder(PayMethodAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
