/*
 * Shows each Bitmap held by the adapter as one ImageView in the detail screen's Gallery.
 */
package com.norvetor.sdklm;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Screenshots of the detail screen's Gallery, in the order they were added.
 */
final class ApkImageAdapter extends ArrayAdapter<Bitmap> {
	final WMApkDetailActivity activity;

	ApkImageAdapter(WMApkDetailActivity activity) {
		// Resource id 0 is never inflated, since getView builds every view itself.
		super(activity, 0);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(activity);
			// Gallery expects its own LayoutParams class. With full height, wrapped width and
			// adjusted bounds, each screenshot keeps its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Also set on reused views, replacing their previous bitmap.
		imageView.setImageBitmap(getItem(position));
		return imageView;
	}
}
