/*
 * Pager adapter over the viewer activity's prebuilt pageViews list: each page is that list's view,
 * added to the container when instantiated and removed when destroyed, and a tap on it closes the
 * viewer.
 */
package com.norvetor.sdklm;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class ImagePagerAdapter extends PagerAdapter{

	final WMApkImageShowActivity activity;

	ImagePagerAdapter(WMApkImageShowActivity imageShowActivity) {
		super();
		activity = imageShowActivity;
	}

	public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {
		viewgroup.removeView((View) obj);
	}

	public final int getCount() {
		return activity.pageViews.size();
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		View view = (View) activity.pageViews.get(position);
		container.addView(view);
		view.setOnClickListener(new ImageCloseListener(this));
		return view;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
