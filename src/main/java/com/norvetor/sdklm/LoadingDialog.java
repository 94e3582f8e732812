/*
 * Builds one view in the constructor according to mode, so each setter works only on views that
 * its mode created. setMessage works in every mode and setActionListener in modes 1 and 3. Any
 * mode value other than 1, 3 or 4 gets the plain mode 0 view. Mode 3's countdown runs on a
 * main-looper Handler: onStart schedules a tick every second, onStop removes it, and answer lets
 * the listener hear only once.
 */
package com.norvetor.sdklm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetor.sdklm.utils.OnAutoLoginCallBackListener;

/**
 * The SDK's dialog, in one of four modes:
 * <ul>
 * <li>0: a spinner with a loading text;</li>
 * <li>1: the same with a "取消" button, shown while the dialog is cancelable; the button calls the
 * action listener, or cancels the dialog when none is set;</li>
 * <li>3: the auto-login countdown: after COUNTDOWN seconds the dialog closes and the listener gets
 * onResult(true); cancelling it (button or back key) gives onResult(false);</li>
 * <li>4: a confirm dialog with title, message, a "不再提示" check box and positive/negative
 * buttons, each wired by its setter.</li>
 * </ul>
 * The views are built in code, on the "dialog" style of the host package.
 */
public class LoadingDialog extends Dialog {
	/** Seconds before the auto-login of mode 3 starts. */
	static final int COUNTDOWN = 3;

	private final int mode;
	private final OnAutoLoginCallBackListener autoLoginListener;
	/**
	 * Bound to the main looper, so ticks touch views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView titleView;
	private TextView messageView;
	private Button cancelButton;
	private Button positiveButton;
	private Button negativeButton;
	private CheckBox tipBox;
	private int secondsLeft;
	/**
	 * Set on the first answer; it blocks a second onResult and stops onStart from starting the
	 * countdown again.
	 */
	private boolean answered;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With COUNTDOWN at 3, the view shows 3 when built. The ticks one and two seconds
			// after showing display 2 and 1, and the third tick finds 0, dismisses and answers
			// true.
			secondsLeft--;
			if (secondsLeft > 0) {
				showCountdown();
				handler.postDelayed(this, 1000);
			} else {
				dismiss();
				answer(true);
			}
		}
	};

	public LoadingDialog(Context context, int mode, OnAutoLoginCallBackListener listener) {
		// The style id is looked up by name in the host package. It is 0 when absent, and Dialog
		// then falls back to the context's default dialog theme.
		super(context, context.getResources().getIdentifier("dialog", "style", context.getPackageName()));
		this.mode = mode;
		this.autoLoginListener = listener;
		// Outside touches never cancel; the back key still does unless setCancelable(false) is
		// set.
		setCanceledOnTouchOutside(false);
		setContentView(mode == 4 ? buildConfirmView(context) : buildLoadingView(context));
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 15 at density 1.5 gives 22.5 + 0.5, stored as 23.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private LinearLayout buildPanel(Context context, int orientation) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(orientation);
		panel.setGravity(Gravity.CENTER_VERTICAL);
		panel.setPadding(dp(20), dp(16), dp(20), dp(16));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(8));
		panel.setBackgroundDrawable(background);
		panel.setMinimumWidth(dp(240));
		return panel;
	}

	private TextView buildText(Context context, float size) {
		TextView text = new TextView(context);
		text.setTextColor(Color.DKGRAY);
		text.setTextSize(size);
		return text;
	}

	/** Modes 0, 1 and 3: spinner, text and, for 1 and 3, the cancel button. */
	private View buildLoadingView(Context context) {
		LinearLayout panel = buildPanel(context, LinearLayout.HORIZONTAL);
		ProgressBar progress = new ProgressBar(context);
		panel.addView(progress, new LinearLayout.LayoutParams(dp(36), dp(36)));
		messageView = buildText(context, 15);
		messageView.setText("加载中...");
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		textParams.leftMargin = dp(12);
		panel.addView(messageView, textParams);
		if (mode == 1 || mode == 3) {
			cancelButton = new Button(context);
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In mode 3, cancel also reports false; setActionListener replaces this
					// default.
					cancel();
				}
			});
			panel.addView(cancelButton, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (mode == 3) {
			secondsLeft = COUNTDOWN;
			// Must run after messageView exists, because showCountdown writes to it; the tick
			// itself is scheduled only in onStart.
			showCountdown();
		}
		return panel;
	}

	/** Mode 4: title, message, tip check box and the two buttons. */
	private View buildConfirmView(Context context) {
		LinearLayout panel = buildPanel(context, LinearLayout.VERTICAL);
		titleView = buildText(context, 18);
		titleView.setGravity(Gravity.CENTER);
		panel.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		messageView = buildText(context, 15);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = dp(12);
		panel.addView(messageView, messageParams);
		tipBox = new CheckBox(context);
		tipBox.setText("不再提示");
		tipBox.setTextColor(Color.GRAY);
		panel.addView(tipBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		positiveButton = new Button(context);
		negativeButton = new Button(context);
		// Equal weights split the row in half, with positive on the left; both buttons stay blank
		// until their setters run.
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return panel;
	}

	private void showCountdown() {
		messageView.setText(secondsLeft + "秒后自动登录...");
	}

	/** Gives the auto-login answer once. */
	private void answer(boolean login) {
		if (!answered && autoLoginListener != null) {
			answered = true;
			autoLoginListener.onResult(login);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mode == 3 && !answered) {
			// Removing first keeps exactly one tick queued when the dialog is shown again after a
			// stop.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(tick);
	}

	@Override
	public void cancel() {
		// Besides direct calls, Dialog routes the back key here when the dialog is cancelable.
		super.cancel();
		if (mode == 3) {
			// Once the countdown has answered true, answered turns this false away.
			answer(false);
		}
	}

	/** Mode 1 shows its cancel button only while the dialog can be cancelled. */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		if (mode == 1) {
			// Mode 3 also has the button but keeps it visible whatever flag is.
			cancelButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	/** Mode 4 shows the title in its own view; the dialog style has no title bar. */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		} else {
			super.setTitle(title);
		}
	}

	/** Mode 1: what the cancel button does. */
	public void setActionListener(View.OnClickListener listener) {
		// Replaces the default listener, so a press no longer calls cancel, or reports false in
		// mode 3, unless the new listener does so itself.
		cancelButton.setOnClickListener(listener);
	}

	public void setMessage(String text) {
		// In mode 3 the next tick overwrites this text.
		messageView.setText(text);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		// A click does not dismiss the dialog; the listener must do that if it is needed.
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setTipCheckListener(CompoundButton.OnCheckedChangeListener listener) {
		tipBox.setOnCheckedChangeListener(listener);
	}
}
