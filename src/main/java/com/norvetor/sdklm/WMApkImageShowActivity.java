/*
 * Shows the screenshot URLs passed in the intent as full-screen pages of a ViewPager, opening at a
 * chosen index, with a row of dots as a page indicator. One page view per URL is created up front,
 * and bitmaps fill those pages either at once from the cache or later through onImageLoaded,
 * matched by index. Tapping any visible dot closes the screen.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetor.sdklm.image.ImageDownloaderCallback;
import com.norvetor.sdklm.utils.DeviceUtils;

import java.util.ArrayList;

public class WMApkImageShowActivity extends Activity implements View.OnClickListener, ImageDownloaderCallback {

	private ViewPager viewPager;

	private LinearLayout pointContainer;

	ArrayList dotViews;
	ArrayList pageViews;

	private Intent intent;
	private int currentIndex;
	private ArrayList imageUrls;
	
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(DeviceUtils.getResourceId(this, "wm_activity_imageshow", "layout"));
		intent = getIntent();
		
		context = this;
		imageUrls = new ArrayList();
		pageViews = new ArrayList();
		dotViews = new ArrayList();

		
		viewPager = (ViewPager) findViewById(DeviceUtils.getResourceId(context, "wm_show", "id"));
		pointContainer = (LinearLayout) findViewById(DeviceUtils.getResourceId(this, "wm_show_point", "id"));	
		// loadImages must run before the adapter is set, because it fills the pageViews and
		// dotViews lists that the adapter and the highlight below read.
		loadImages();
		viewPager.setAdapter(new ImagePagerAdapter(this));
		viewPager.setCurrentItem(currentIndex);
		//高亮当前图片对应的圆点
		View v = (View) dotViews.get(currentIndex);
		// currentIndex must be lower than the number of dots added, or the dotViews lookup above
		// throws. The chosen dot gets alpha 200, against 150 for the others.
		v.setBackgroundResource(DeviceUtils.getResourceId(context, "wm_selector_circle_whitedot_bg", "drawable"));
		v.getBackground().setAlpha(200);
		viewPager.setOnPageChangeListener(new PageIndicatorListener(this));
	}

	private void loadImages() {
		// All three values come from the "bundle" extra: "currentImage" is the starting page and
		// "imageUrl" is the list of URLs.
		Bundle bundle = intent.getBundleExtra("bundle");
		currentIndex = bundle.getInt("currentImage");
		imageUrls = bundle.getStringArrayList("imageUrl");
		int loadImageNum = imageUrls.size();
		for (int i = 0; i < loadImageNum; i++) {			
			String imageUrl = (String) imageUrls.get(i);
			// One page per URL, in the URLs' order, so a page's position is its URL's index and its
			// dot's. An empty URL leaves its page blank; a bitmap fills its page when it arrives.
			pageViews.add(View.inflate(context, DeviceUtils.getResourceId(context, "wm_layout_imageshow", "layout"), null));
			if (!TextUtils.isEmpty(imageUrl)) {
				Bitmap bitmap = WMManager.getInstance(this).getImageManager().getBitmap(imageUrl);
				if (bitmap == null) {
					WMManager.getInstance(this).getImageManager().loadImage(imageUrl, i, this);
				} else {
					addPage(bitmap, i);
				}
			}
		}

		// 圆点
		int num = pointContainer.getChildCount();
		// Only children up to the URL count become dots. Each is shown, dimmed to alpha 150, given
		// its position as its view id and given this activity as its click handler. With 5
		// children and 3 URLs, children 3 and 4 keep their layout state; with more URLs than
		// children, the extra pages get no dot.
		for (int i = 0; i < num; i++) {
			if (i < loadImageNum) {
				View dotLayout = pointContainer.getChildAt(i);
				dotViews.add(dotLayout);
				dotLayout.setVisibility(View.VISIBLE);
				dotLayout.getBackground().setAlpha(150);
				dotLayout.setId(i);
				dotLayout.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int index) {
		if (bitmap != null) {
			addPage(bitmap, index);
		}
	}

	/**
	 * The index must be a position in pageViews, which the loader passes back unchanged from
	 * loadImages.
	 */
	private void addPage(Bitmap bitmap, int index) {
		View pageView = (View) pageViews.get(index);
		ImageView page = (ImageView) pageView.findViewById(DeviceUtils.getResourceId(context, "wm_show_image", "id"));
		page.setImageBitmap(bitmap);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}

}
