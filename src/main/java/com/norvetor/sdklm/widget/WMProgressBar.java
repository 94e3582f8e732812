/*
 * Custom View that draws a track and, over it, a fill whose width is currentCount / maxCount of
 * the padded width. Both setters store the value and call invalidate, so onDraw picks up the
 * change; onMeasure takes the width the parent allows and a default height.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a rounded grey track filled from the left in proportion to
 * currentCount / maxCount.
 */
public class WMProgressBar extends View {
	/**
	 * Defaults to 100, so currentCount reads as a percentage until setMaxCount changes it.
	 */
	private float maxCount = 100f;
	private float currentCount;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public WMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(0xFFDDDDDD);
		fillPaint.setColor(0xFF4CAF50);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	/** Values outside 0..maxCount are drawn as empty or full. */
	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 8 dp high when the layout gives no height
		int height = (int) (8 * getResources().getDisplayMetrics().density);
		// getDefaultSize gives the parent's width for both exact and at-most specs, so
		// wrap_content still spans the available width.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// Half the height as corner radius makes both ends fully round.
		float radius = (bottom - top) / 2;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// A maxCount of 0 or less draws no fill instead of dividing by it; for example maxCount
		// 100, currentCount 35 and 200 px of width fill from left up to left + 70.
		float ratio = maxCount > 0 ? currentCount / maxCount : 0;
		if (ratio > 1) {
			ratio = 1;
		}
		// The fill is skipped rather than drawn with zero or negative width.
		if (ratio > 0) {
			rect.set(left, top, left + (right - left) * ratio, bottom);
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
		}
	}
}
