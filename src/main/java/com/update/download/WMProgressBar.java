package com.update.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条: 灰色底条上按 当前值/最大值 画出已完成的部分
 */
public class WMProgressBar extends View {

	private static final int COLOR_BACKGROUND = 0xFFDDDDDD;
	private static final int COLOR_PROGRESS = 0xFF35A7E8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mMaxCount = 100;
	private float mCurrentCount = 0;

	public WMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		mMaxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		mCurrentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;

		mPaint.setColor(COLOR_BACKGROUND);
		mRect.set(0, 0, width, height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		if (mMaxCount > 0 && mCurrentCount > 0) {
			float section = Math.min(mCurrentCount / mMaxCount, 1f);
			mPaint.setColor(COLOR_PROGRESS);
			mRect.set(0, 0, width * section, height);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
