/*
 * Watches one login form field and blanks pwdEdit after each change to it.
 */
package com.norvetor.sdklm;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the password field after every edit of the field it watches. This way a password never
 * stays paired with a changed value.
 */
final class AccountTextWatcher implements TextWatcher {
	final WMLoginActivity activity;

	AccountTextWatcher(WMLoginActivity loginActivity) {
		super();
		this.activity = loginActivity;
	}

	public final void afterTextChanged(Editable editable) {
		// This also fires for setText calls made in code, so anything that fills the watched field
		// must fill the password after it, or the password is wiped.
		activity.pwdEdit.setText("");
	}

	public final void beforeTextChanged(CharSequence charsequence, int i,
			int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
