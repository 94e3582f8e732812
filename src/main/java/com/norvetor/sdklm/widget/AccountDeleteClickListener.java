/*
 * Deletes one saved account, fixed at construction, from both the spinner list and the stored
 * credentials.
 */
package com.norvetor.sdklm.widget;

import android.view.View;

import com.norvetor.sdklm.WMManager;

final class AccountDeleteClickListener implements View.OnClickListener {
	final String account;//指定条目用户名称
	final SpinerAbstractAdapter adapter;
	
	AccountDeleteClickListener(SpinerAbstractAdapter adapter, String account) {
		this.adapter = adapter;
		this.account = account;
	}

	@Override
	public final void onClick(View v) {
		// The row leaves the list first, so it is gone even if the credential deletion below
		// throws.
		adapter.removeItem(account);
		WMManager.getInstance(adapter.context).deleteAccPwd(account);
	}
}
