/*
 * Handles a tap on the big float window's icon by only starting its exit animation on the current
 * side; it opens no screen.
 */
package com.norvetor.sdklm.widget;

import android.view.View;

/**
 * The icon of the big float window: slides the window out; the small icon comes back when the
 * animation ends (FloatBigViewAnimListener).
 */
final class FloatIconClickListener implements View.OnClickListener {
	final FloatWindowBigView bigView;

	FloatIconClickListener(FloatWindowBigView bigView) {
		this.bigView = bigView;
	}

	@Override
	public final void onClick(View view) {
		FloatWindowBigView.playExitAnimation(bigView, bigView.side);
	}
}
