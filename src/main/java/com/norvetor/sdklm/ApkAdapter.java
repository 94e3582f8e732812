/*
 * Backs the game list. getView reuses a recycled AppItemLayout when it gets one, and setView
 * rebinds every field of that row for its ApkInfo. Icons come from WMManager's image manager: a
 * bitmap it already holds is shown at once; otherwise the row shows a placeholder and, unless
 * busy, starts a load whose result comes back through onImageLoaded. The download button reads
 * DownloadManager and WMManager state on every refresh, and a click on it starts a download whose
 * events reach the row's ProgressHandler.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetor.sdklm.download.DownloadManager;
import com.norvetor.sdklm.download.DownloadParams;
import com.norvetor.sdklm.download.DownloadTask;
import com.norvetor.sdklm.download.DownloadType;
import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.image.ImageDownloaderCallback;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMTools;

import java.io.File;

/**
 * Game list rows, one AppItemLayout per ApkInfo. While the list flings, rows skip
 * loading their icons (busy); when it comes to rest the rows are rebuilt and load them.
 */
final class ApkAdapter extends ArrayAdapter<ApkInfo> implements AbsListView.OnScrollListener {
	final Context context;
	final ListView listView;
	/**
	 * Written only by onScrollStateChanged and read only by setView.
	 */
	boolean busy;

	ApkAdapter(Context context, ListView listView) {
		super(context, 0);
		this.context = context;
		this.listView = listView;
		// A ListView keeps only one scroll listener, so setting another on listView later stops
		// busy from updating.
		listView.setOnScrollListener(this);
	}

	final int getResourceId(String name, String type) {
		return DeviceUtils.getResourceId(context, name, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemLayout itemLayout;
		// Any other view type is dropped and a new row is inflated.
		if (convertView instanceof AppItemLayout) {
			itemLayout = (AppItemLayout) convertView;
		} else {
			itemLayout = new AppItemLayout(this, context);
		}
		// setView sets every field, because a reused row still shows its previous item.
		itemLayout.setView(getItem(position), position);
		return itemLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both SCROLL_STATE_IDLE and SCROLL_STATE_TOUCH_SCROLL clear busy.
		busy = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		if (!busy) {
			// Runs on every state change that is not a fling, including the start of a touch
			// scroll.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Row view for one ApkInfo in the game list. It also receives the icon-load callbacks for rows of
	 * the same adapter.
	 */
	public static class AppItemLayout extends RelativeLayout
			implements ImageDownloaderCallback {

		private ImageView icon;

		private TextView title;

		private TextView style;

		private TextView size;

		TextView downloadLabel;

		private LinearLayout downloadButton;

		/**
		 * The item last bound by setView; DownloadClickListener reads it at click time.
		 */
		ApkInfo app;

		private ImageView downloadBackground;

		private ImageView starIcon;

		/**
		 * Sent to loadImage as the index that onImageLoaded receives back.
		 */
		private int position;

		/**
		 * Receives 0 and 1 from ItemDownloadCallback for the downloads this row started.
		 */
		Handler handler = new ProgressHandler(this);

		final ApkAdapter adapter;

		public AppItemLayout(ApkAdapter apkAdapter, Context context) {
			super(context);
			adapter = apkAdapter;
			// Passing this as root attaches the inflated children to this row, so the findViewById
			// calls below search them.
			inflate(context, adapter.getResourceId("wm_game_item", "layout"), this);
			this.icon = ((ImageView) findViewById(adapter.getResourceId("wm_game_iv", "id")));
			this.title = ((TextView) findViewById(adapter.getResourceId("wm_game_title", "id")));
			this.style = ((TextView) findViewById(adapter.getResourceId("wm_style_tv", "id")));
			this.size = ((TextView) findViewById(adapter.getResourceId("wm_size_tv", "id")));
			this.downloadLabel = ((TextView) findViewById(adapter.getResourceId("wm_download_tv", "id")));
			this.downloadBackground = ((ImageView) findViewById(adapter.getResourceId("wm_download_background_tv", "id")));
			this.starIcon = ((ImageView) findViewById(adapter.getResourceId("wm_star_iv", "id")));
			// The download button is looked up by tag, not by resource id, so the layout must set this
			// tag on its LinearLayout.
			this.downloadButton = ((LinearLayout) findViewWithTag("wm_ll_download"));
		}

		/**
		 * Shows live progress while DownloadManager holds a task for this package, otherwise the idle
		 * state. Only the idle branch sets the click listener, so a click during a download keeps the
		 * listener set earlier.
		 */
		final void refreshDownloadState() {
			// Keyed by package name, the same key that getIsDone and the row tag use.
			DownloadTask task = DownloadManager.getInstanse(adapter.context.getApplicationContext())
					.getDownloadTask(app.getPackageName());
			if (task != null) {
				// Each call shows the progress held at that moment; the label changes only when
				// this method runs again.
				long progress = task.progress;
				// Two leading spaces pad single-digit values to about the width of two digits: 5 gives
				// "  5%", 42 gives "42%".
				if (progress < 10) {
					this.downloadLabel.setText("  " + progress + "%");
				} else {
					this.downloadLabel.setText(progress + "%");
				}
			} else {
				//检测是否下载完成
				if (WMManager.getInstance(adapter.context).getIsDone(app.getPackageName())) {
					downloadButton
							.setBackgroundResource(adapter.getResourceId("wm_selector_btn_yellow", "drawable"));
					downloadBackground.setImageResource(adapter.getResourceId("wm_download_done_logo", "drawable"));
					this.downloadLabel.setText("安装");
				} else {
					downloadButton
							.setBackgroundResource(adapter.getResourceId("wm_selector_btn_green", "drawable"));
					downloadBackground.setImageResource(adapter.getResourceId("wm_download_logo", "drawable"));
					this.downloadLabel.setText("下载");
				}
				// A fresh listener is set on each idle refresh, and it points at this row object.
				downloadButton.setOnClickListener(new DownloadClickListener(this));
			}
		}

		/**
		 * Fills the url placeholders. For example, with advertId 7, "advertId={}" becomes
		 * "advertId=7". "version={}" always becomes an empty "version=". Download events go to an
		 * ItemDownloadCallback for this row.
		 */
		static void startDownload(AppItemLayout layout, int advertId, String packageName, String appName,
				String urlTemplate, long fileSize, float score, int category, String iconUrl) {
			// fill the placeholders of the download url
			String url = urlTemplate.replace("advertId={}", "advertId=" + advertId)
					.replace("imei={}", "imei=" + DeviceUtils.getImei(layout.adapter.context))
					.replace("platform={}", "platform=" + WMTools.getPlatform(layout.adapter.context))
					.replace("version={}", "version=");
			// For every list download the type is Normal, the target folder is
			// WMManager.downloadPath, and the remaining zeros, nulls and the final true are fixed;
			// only the id, url, names, size, score, category and icon vary.
			DownloadParams params = new DownloadParams(advertId, DownloadType.Normal, 0, url, packageName, appName,
					new File(WMManager.downloadPath), 0, null, null, 0, fileSize, score, category, iconUrl, 0, true);
			// The row passed in becomes the target of every event of this download.
			DownloadManager.getInstanse(layout.adapter.context).download(layout.adapter.context, params,
					new ItemDownloadCallback(layout));
		}

		/**
		 * May arrive after rows were recycled. The index is rechecked against the current count, and
		 * the target is found by the icon-URL tag, so a row that now shows another app is not given
		 * this bitmap.
		 */
		public void onImageLoaded(Bitmap bitmap, String url, int index) {
			// A null bitmap leaves the placeholder in place. An index past the end is ignored: for
			// example, 12 after a refresh shrank the list to 10 items.
			if ((bitmap != null) && (index < adapter.getCount())) {
				// The tag is read from the item now at index, not from the url argument, and it is
				// matched by equals against view tags across the whole list.
				ImageView imageView = (ImageView) adapter.listView
						.findViewWithTag(((ApkInfo) adapter.getItem(index)).getIconUrl());
				// Null when no visible view carries that tag, for example after its row scrolled
				// away; the bitmap is then dropped.
				if (imageView != null)
					imageView.setImageBitmap(bitmap);
			}
		}

		public void setView(ApkInfo app, int position) {
			// FragmentGame.onRefresh finds rows by download-task key, so this tag must stay the
			// package name.
			this.setTag(app.getPackageName());
			this.app = app;
			this.position = position;

			this.title.setText(this.app.getName());
			// WMTools turns the category number into display text.
			this.style.setText(WMTools.getGameCategory(this.app.getCategory()));
			this.size.setText(this.app.getSize());

			// Star values outside 0..10 leave the image the recycled view last showed.
			if (this.app.getStar() == 0) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_0", "drawable"));
			} else if (this.app.getStar() == 1) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_1", "drawable"));
			} else if (this.app.getStar() == 2) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_2", "drawable"));
			} else if (this.app.getStar() == 3) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_3", "drawable"));
			} else if (this.app.getStar() == 4) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_4", "drawable"));
			} else if (this.app.getStar() == 5) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_5", "drawable"));
			} else if (this.app.getStar() == 6) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_6", "drawable"));
			} else if (this.app.getStar() == 7) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_7", "drawable"));
			} else if (this.app.getStar() == 8) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_8", "drawable"));
			} else if (this.app.getStar() == 9) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_9", "drawable"));
			} else if (this.app.getStar() == 10) {
				this.starIcon.setImageResource(adapter.getResourceId("wm_star_10", "drawable"));
			}

			String logoUrl = this.app.getIconUrl();
			// A non-null result means no load is needed.
			Bitmap logoBitmap = WMManager.getInstance(adapter.context).getImageManager().getBitmap(logoUrl);
			// Shows the placeholder first. The URL tag is set only when a load starts, and
			// onImageLoaded needs that tag to find this view.
			if (logoBitmap == null) {
				this.icon.setImageResource(adapter.getResourceId("wm_thumb_game", "drawable"));
				// While busy the placeholder stays and no load starts; the notifyDataSetChanged
				// that ends the fling binds this row again.
				if (!adapter.busy) {
					this.icon.setTag(logoUrl);
					WMManager.getInstance(adapter.context).getImageManager().loadImage(logoUrl, this.position,
							this);
				}
			} else {
				// A null tag keeps a late callback for an earlier URL from matching this view.
				this.icon.setTag(null);
				this.icon.setImageBitmap(logoBitmap);
			}
			// Runs last, so the button reflects the app stored above.
			refreshDownloadState();
		}

		/**
		 * Refreshes only the download button and leaves the text, stars and icon as they are.
		 */
		public void updateView() {
			refreshDownloadState();
		}

	}
}
