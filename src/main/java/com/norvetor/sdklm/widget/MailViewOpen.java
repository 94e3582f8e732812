/*
 * Custom View that strokes an open-envelope outline: onMeasure asks for a default square unless
 * the parent fixes the size, and onDraw builds one path holding the body rectangle, the raised
 * flap and the inner fold, then strokes it in a single call.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Open envelope: the read mark of a message row. The body takes the lower part, the opened flap
 * stands above it as a triangle, and the inner fold shows as a V.
 */
public class MailViewOpen extends View {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path outline = new Path();

	public MailViewOpen(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 24 x 24 dp when the layout gives no size
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
				resolveSize((int) (24 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Same width rule as MailViewClose: a twelfth of the shorter side, at least 1 px.
		float stroke = Math.max(1f, Math.min(getWidth(), getHeight()) / 12f);
		linePaint.setStrokeWidth(stroke);
		// Every edge moves in by half the stroke, because a stroke is centred on its path and
		// would otherwise be cut off at the view's bounds.
		float half = stroke / 2;
		float left = getPaddingLeft() + half;
		float top = getPaddingTop() + half;
		float right = getWidth() - getPaddingRight() - half;
		float bottom = getHeight() - getPaddingBottom() - half;
		float middle = (left + right) / 2;
		// Example: a 48 px square gives stroke 4, edges at 2 and 46, body top 2 + 44 * 0.4 = 19.6,
		// and the fold tip 19.6 + 26.4 * 0.6 = 35.44, centred at x = 24.
		float bodyTop = top + (bottom - top) * 0.4f;
		// reset clears the previous draw's contours before the path is rebuilt for the current
		// size.
		outline.reset();
		// body
		outline.addRect(left, bodyTop, right, bottom, Path.Direction.CW);
		// opened flap above the body
		outline.moveTo(left, bodyTop);
		outline.lineTo(middle, top);
		outline.lineTo(right, bodyTop);
		// inner fold
		outline.moveTo(left, bodyTop);
		outline.lineTo(middle, bodyTop + (bottom - bodyTop) * 0.6f);
		outline.lineTo(right, bodyTop);
		canvas.drawPath(outline, linePaint);
	}
}
