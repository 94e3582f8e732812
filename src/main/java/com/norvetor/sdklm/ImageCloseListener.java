/*
 * Click listener attached to each full-screen image page; a tap finishes the viewer activity that
 * owns the pager adapter.
 */
package com.norvetor.sdklm;

import android.view.View;

final class ImageCloseListener implements View.OnClickListener {

	final ImagePagerAdapter pagerAdapter;

	ImageCloseListener(ImagePagerAdapter imagePagerAdapter) {
		super();
		pagerAdapter = imagePagerAdapter;
	}

	@Override
	public void onClick(View view) {
		pagerAdapter.activity.finish();
	}
}
