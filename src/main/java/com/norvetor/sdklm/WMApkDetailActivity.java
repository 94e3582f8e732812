/*
 * Shows one downloadable app passed in as an ApkInfo extra, loads its icon and screenshots through
 * the image manager, and mirrors the DownloadManager state on an install button or a progress
 * area. Images arrive either at once from the cache or later through onImageLoaded, and both paths
 * end in addImage, where index 0 means the icon. While the activity is resumed it is the download
 * manager's refresh listener, so each onRefresh redraws the state from the current task. Taps are
 * handled by separate listener classes that are given this activity.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvetor.sdklm.download.DownloadManager;
import com.norvetor.sdklm.download.DownloadParams;
import com.norvetor.sdklm.download.DownloadTask;
import com.norvetor.sdklm.download.DownloadType;
import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.image.ImageDownloaderCallback;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMTools;

import java.io.File;
import java.util.ArrayList;

public class WMApkDetailActivity extends Activity implements DownloadManager.IUiCallBack, ImageDownloaderCallback{

	private TextView			titleView;
	private TextView            returnView;

	private Gallery				gallery;
	private ApkImageAdapter		imageAdapter;
	private ImageView			gameImage;
	private ImageView			starImage;
	private TextView			styleView;
	private TextView			sizeView;
	private TextView			gameTitle;
	private TextView			introView;
	private FrameLayout downloadLayout;
	private ProgressBar progressBar;
	private TextView percentView;

	private Intent				intent;
	private Bitmap				gameThumb;
	private Bitmap				picThumb;
	Button installButton;

	ApkInfo apkInfo;
	ArrayList imageUrls;
	private ArrayList	pageBitmaps;

	/**
	 * Resolves a resource by name in this app's package at run time; getIdentifier returns 0 when
	 * no resource has that name.
	 */
	private int getResourceId(String name, String type) {
		return  getResources().getIdentifier(name, type, getPackageName());
	}

	Handler handler = new DownloadHandler(this);

	//实现接口IUiCallBack中的onApkExist方法：已经下载过
	@Override
	public void onApkExist(DownloadTask task, File file) {
	}

	//实现接口IUiCallBack中的onRefresh方法
	@Override
	public void onRefresh() {
        refreshDownloadState();
	}
	
	/**
	 * Always starts from the in-progress look (button hidden, progress area shown, "please wait"
	 * text) before the branch below picks the final look, so views left over from an earlier state
	 * are reset on every call.
	 */
	final void refreshDownloadState(){
        installButton.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        percentView.setText("请稍候...");
        String packageName = apkInfo.getPackageName();
        DownloadTask downloadItem = DownloadManager.getInstanse(getApplicationContext()).getDownloadTask(packageName);
        if(downloadItem != null){//仍然有下载任务没结束
            installButton.setText("正在下载...");
            // A task still registered for this package means the download is unfinished. With no task,
            // the saved done flag decides between "install" and "free download".
            percentView.setText("下载中" + downloadItem.progress + "%");
            // The progress is cast to int for the bar, while the text above uses the value as it
            // is.
            progressBar.setProgress((int) downloadItem.progress);
        } else {//下载完成或者未开始下载
            installButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);

            boolean isDone = WMManager.getInstance(this).getIsDone(apkInfo.getPackageName());
            if (isDone) {
                installButton.setBackgroundResource(getResourceId("wm_selector_btn_yellow", "drawable"));
                installButton.setText("安装");
            } else {
                installButton.setBackgroundResource(getResourceId("wm_selector_btn_green", "drawable"));
                installButton.setText("免费下载");
            }
        }
	}

	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(getResourceId("wm_activity_apkdetail", "layout"));
		intent = getIntent();
		titleView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_top_title", "id"));
		returnView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_tv_return", "id"));
        returnView.setVisibility(View.VISIBLE);
        returnView.setOnClickListener(new BackClickListener(this));
		gallery = (Gallery) findViewById(getResourceId("wm_show_ic", "id"));
		gameImage = (ImageView) findViewById(getResourceId("wm_game_iv", "id"));
		starImage = (ImageView) findViewById(getResourceId("wm_star_iv", "id"));
		styleView = (TextView) findViewById(getResourceId("wm_style_tv", "id"));
		sizeView = (TextView) findViewById(getResourceId("wm_size_tv", "id"));
		gameTitle = (TextView) findViewById(getResourceId("wm_game_title", "id"));
		introView = (TextView) findViewById(getResourceId("wm_intro_tv", "id"));
		installButton = (Button) findViewById(getResourceId("wm_install_btn", "id"));


        downloadLayout = (FrameLayout) findViewById(getResourceId("wm_fl_download", "id"));
        progressBar = (ProgressBar) findViewById(getResourceId("wm_download_progress", "id"));
        percentView = (TextView) findViewById(getResourceId("wm_percent_tv", "id"));
		gameThumb = ((BitmapDrawable) getResources().getDrawable(getResourceId("wm_thumb_game", "drawable"))).getBitmap();
		
		picThumb = ((BitmapDrawable) getResources().getDrawable(getResourceId("wm_thumb_pic", "drawable"))).getBitmap();
		
		// The lists and the adapter are created before populateViews runs, because a cached image
		// reaches addImage synchronously during that call and writes to all three.
		pageBitmaps = new ArrayList();
		imageUrls = new ArrayList();
		imageAdapter = new ApkImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        populateViews();
        gallery.setSelection(0);
        gallery.setOnItemClickListener(new ImageItemClickListener(this));
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int index) {
		// A failed load (null bitmap) is dropped, so that screenshot never appears and a failed
		// icon leaves the layout's image in place.
		if (bitmap != null) {
			addImage(index, bitmap, url);
		}
	}

	/**
	 * Index 0 is the icon. Any other index is appended in arrival order rather than placed by
	 * index, which keeps pageBitmaps, imageUrls and the adapter in step with each other. For
	 * example, if screenshot 2 is cached and screenshot 1 must be fetched, 2 is added first.
	 */
	private void addImage(int index, Bitmap bitmap, String url) {
		if (index == 0) {
			gameImage.setImageBitmap(bitmap);
		} else {
			pageBitmaps.add(bitmap);
			imageUrls.add(url);
			imageAdapter.add(bitmap);
		}
	}

	// 替换下载地址中的占位参数后开始下载
	static void startDownload(WMApkDetailActivity activity, int advertId, String name, String packageName,
			String urlTemplate, long size, float rating, int category, String iconUrl) {
		// Each "name={}" placeholder gets its value: for a template "...?advertId={}&imei={}" and
		// advertId 42, the first becomes "advertId=42". Placeholders that are not present leave
		// the URL unchanged, and a "version={}" placeholder gets an empty value.
		String downloadUrl = urlTemplate.replace("advertId={}", "advertId=" + advertId)
				.replace("imei={}", "imei=" + DeviceUtils.getImei(activity))
				.replace("platform={}", "platform=" + WMTools.getPlatform(activity))
				.replace("version={}", "version=");
		DownloadParams downloadParams = new DownloadParams(advertId, DownloadType.Normal, 0, downloadUrl, packageName,
				name, new File(WMManager.downloadPath), 0, null, null, 0, size, rating, category, iconUrl, 0,
				true);
		// Progress and completion go to an ApkDownloadListener that holds this activity.
		DownloadManager.getInstanse(activity).download(activity, downloadParams, new ApkDownloadListener(activity));
	}

	private void loadImage(String url, int index) {
		// The cache is checked first. On a hit the image is added now; on a miss the loader later
		// calls onImageLoaded with the same index.
		Bitmap bitmap = WMManager.getInstance(this).getImageManager().getBitmap(url);
		if (bitmap == null) {
			WMManager.getInstance(this).getImageManager().loadImage(url, index, this);
		} else {
			addImage(index, bitmap, url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        DownloadManager downloadManager = DownloadManager.getInstanse(this.getApplicationContext());
        // Clearing the listener while paused stops refresh callbacks from reaching a screen that
        // is not visible.
        downloadManager.setOnRefreshListener(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Orientation follows the SDK-wide setting each time the screen resumes.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        // The state is redrawn before the listener is registered again, so progress made while
        // paused shows at once.
        refreshDownloadState();
        DownloadManager downloadManager = DownloadManager.getInstanse(this.getApplicationContext());
        downloadManager.setOnRefreshListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void populateViews() {
		// The ApkInfo must be present in the "apk_data" extra, because the calls below use it
		// without a null check.
		apkInfo = (ApkInfo) intent.getSerializableExtra("apk_data");
		titleView.setText(apkInfo.getName());
		gameTitle.setText(apkInfo.getName());
		introView.setText(apkInfo.getIntro());
		styleView.setText(WMTools.getGameCategory(apkInfo.getCategory()));
		// The size is shown as the raw number, with no unit.
		sizeView.setText("" + apkInfo.getSize());

		String url = apkInfo.getIconUrl();
		loadImage(url, 0);

		// Screenshot indices start at 1 so that 0 stays reserved for the icon. An empty URL is
		// skipped without shifting the others: for ["a", "", "c"], only indices 1 and 3 are
		// loaded.
		ArrayList imageUrls = apkInfo.getImageUrls();
		for (int i = 0; i < imageUrls.size(); i++) {
			String imageUrl = (String) imageUrls.get(i);
			if(!TextUtils.isEmpty(imageUrl)){
				loadImage(imageUrl, i + 1);
			}
		}
		installButton.setOnClickListener(new InstallClickListener(this));
		// Star values 0 to 10 each pick the matching wm_star_N drawable; any other value leaves
		// the star image from the layout.
		if(apkInfo.getStar() == 0){
			starImage.setImageResource(getResourceId("wm_star_0", "drawable"));
		}else if(apkInfo.getStar() == 1){
			starImage.setImageResource(getResourceId("wm_star_1", "drawable"));
		}else if(apkInfo.getStar() == 2){
			starImage.setImageResource(getResourceId("wm_star_2", "drawable"));
		}else if(apkInfo.getStar() == 3){
			starImage.setImageResource(getResourceId("wm_star_3", "drawable"));
		}else if(apkInfo.getStar() == 4){
			starImage.setImageResource(getResourceId("wm_star_4", "drawable"));
		}else if(apkInfo.getStar() == 5){
			starImage.setImageResource(getResourceId("wm_star_5", "drawable"));
		}else if(apkInfo.getStar() == 6){
			starImage.setImageResource(getResourceId("wm_star_6", "drawable"));
		}else if(apkInfo.getStar() == 7){
			starImage.setImageResource(getResourceId("wm_star_7", "drawable"));
		}else if(apkInfo.getStar() == 8){
			starImage.setImageResource(getResourceId("wm_star_8", "drawable"));
		}else if(apkInfo.getStar() == 9){
			starImage.setImageResource(getResourceId("wm_star_9", "drawable"));
		}else if(apkInfo.getStar() == 10){
			starImage.setImageResource(getResourceId("wm_star_10", "drawable"));
		}
	}

}
