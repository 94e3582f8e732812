/*
 * Custom View that draws a closed-envelope mark: onMeasure asks for a default size unless the
 * parent fixes it, and onDraw fills the padded area and strokes a V inside it, scaling the line
 * width with the view.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Closed envelope: the unread mark of a message row. A filled body with the flap drawn as a V from
 * the top corners to the middle.
 */
public class MailViewClose extends View {
	/**
	 * Paints and path are created once and reused on every draw, so onDraw allocates nothing.
	 */
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path flap = new Path();

	public MailViewClose(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFF9900);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xFFFFFFFF);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 24 x 18 dp when the layout gives no size
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size from the layout, caps the default at an at-most limit
		// and uses the default when unspecified.
		setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
				resolveSize((int) (18 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Line width is a twelfth of the shorter side, at least 1 px; at density 2 the default 48
		// x 36 px view gets 36 / 12 = 3 px.
		float stroke = Math.max(1f, Math.min(getWidth(), getHeight()) / 12f);
		linePaint.setStrokeWidth(stroke);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, fillPaint);
		flap.reset();
		// The V starts and ends one stroke inside the top corners and bottoms out at 60% of the
		// height; in a 36 px view without padding the tip sits at y = 21.6.
		flap.moveTo(left + stroke, top + stroke);
		flap.lineTo((left + right) / 2, top + (bottom - top) * 0.6f);
		flap.lineTo(right - stroke, top + stroke);
		canvas.drawPath(flap, linePaint);
	}
}
