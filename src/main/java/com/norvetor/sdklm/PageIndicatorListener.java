package com.norvetor.sdklm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvetor.sdklm.utils.DeviceUtils;

final class PageIndicatorListener implements ViewPager.OnPageChangeListener{

	
	final WMApkImageShowActivity activity;

	PageIndicatorListener(WMApkImageShowActivity imageShowActivity) {
		super();
		activity = imageShowActivity;
	}

	public final void onPageScrollStateChanged(int i) {
	}

	public final void onPageScrolled(int i, float f, int j) {
	}

	/**
	 * Resets every dot to gray at alpha 150 out of 255, then marks the selected dot white at alpha
	 * 200. position must be less than dotViews.size().
	 */
	public final void onPageSelected(int position) {
		for (int j = 0; j < activity.dotViews.size(); j++) {
			View dot = (View) activity.dotViews.get(j);
			dot.setBackgroundResource(DeviceUtils.getResourceId(
					activity.context, "wm_selector_circle_graydot_bg", "drawable"));
			dot.getBackground().setAlpha(150);
		}

		View view = (View) activity.dotViews.get(position);
		view.setBackgroundResource(DeviceUtils.getResourceId(
				activity.context, "wm_selector_circle_whitedot_bg", "drawable"));
		view.getBackground().setAlpha(200);
	}
}
