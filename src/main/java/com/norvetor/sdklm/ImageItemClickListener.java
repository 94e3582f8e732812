package com.norvetor.sdklm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
	final WMApkDetailActivity activity;
	
	ImageItemClickListener(WMApkDetailActivity detailActivity){
		super();
		activity = detailActivity;
	}

	/**
	 * Opens the image viewer at position and passes the whole URL list. The viewer must read the
	 * same keys from the "bundle" extra.
	 */
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(activity,
				WMApkImageShowActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("currentImage", position);
		bundle.putStringArrayList("imageUrl", activity.imageUrls);
		intent.putExtra("bundle", bundle);
		activity.startActivity(intent);
	}
}
