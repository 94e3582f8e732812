/*
 * Runs the game inside a Cocos2d-x activity, forwards its lifecycle to SDKBridge and SDKMgr, and
 * keeps the screen awake while the game is in the foreground. It also drives a forced update. The
 * static doDownloadNewVersion finds the activity and, on the UI thread, starts the download and
 * shows a progress dialog. DownloadManager then calls back here: onRefresh updates the dialog, and
 * onDownloadCompleted or onApkExist opens an install prompt. The download parameters are kept in a
 * static field, so the callbacks depend on showForceUpdateProgress having set them first.
 */
package com.fenlaria.airfight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaria.airfight.wm.R;
import com.fenlaria.plane.sdkmgr.SDKMgr;
import com.fenlaria.quicksdk.SDKBridge;
import com.update.download.DownloadManager;
import com.update.download.DownloadParams;
import com.norvetor.sdklm.widget.WMProgressBar;

import java.io.File;
import java.math.BigDecimal;

import org.cocos2dx.lib.Cocos2dxActivity;

/** 
 * @ClassName: Airfight
 * @Description:主函数入口
 **/
public class Airfight extends Cocos2dxActivity implements DownloadManager.IDownloadLinstener,
		DownloadManager.IUiCallBack {

	static {
		// Runs once when the class is loaded, so the native library is present before onCreate or
		// any native call.
		System.loadLibrary("game");
	}

	public static final String EXTRA_MODE = "mode";
	public static final String ACTION_INSTALL = "install";
	/**
	 * Set by showForceUpdateProgress. onRefresh and onDownloadCompleted look up the download task
	 * by params.packageName, so they must not run before it is set.
	 */
	private static DownloadParams params;// 下载参数
	private Dialog progressDialog;
	private TextView progressSize;
	private WMProgressBar bar;
	/**
	 * Starts at 0, meaning the size is not yet known. The first refresh that finds a task stores
	 * the size in MB, rounded to two decimals, and after that it is not recomputed.
	 */
	private float apkSize;// 下载文件的大小
	/**
	 * A percentage from 0 to 100, which matches the progress bar maximum set in
	 * showForceUpdateProgress.
	 */
	private long downRate;// 当前已经下载的百分比
	public static final String ACTION_DOWNLOAD = "download";
	public static final String ACTION_REDOWNLOAD = "redownload";
	// 获取电源管理器对象
	PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the lock is only held
	 * while the activity is in the foreground.
	 */
	PowerManager.WakeLock wakeLock = null;
	/**
	 * The leading dot makes a hidden folder under the external storage root. It is the download
	 * target and is also the path shown in the install prompt.
	 */
	private String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/." + "airfightDownLoad";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取电源管理器对象
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		// QuickSDK:
		SDKBridge.onCreate(this, savedInstanceState);
		// wm sdk:
		SDKMgr.getInstance().onCreate(this);
	}

	/** 
	 * @Title: onResume
	 * @Description: cocos2d activity 生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause. Each resume takes the lock once and each pause gives
		// it back.
		wakeLock.acquire();
		// wm sdk:
		SDKMgr.getInstance().onResume();
	}

	/** 
	 * @Title: onDestroy
	 * @Description: cocos2d activity 生命周期
	 */
	@Override
	protected void onDestroy() {
		SDKBridge.onDestroy(this);
		super.onDestroy();
	}

	/** 
	 * @Title: onPause
	 * @Description: cocos2d activity 生命周期
	 */
	@Override
	protected void onPause() {
		wakeLock.release();
		// wm sdk:
		SDKMgr.getInstance().onPause();
		super.onPause();
	}

	/**
	 * 
	 * @Title: showForceUpdateProgress
	 * @Description: 强制更新时的进度条
	 * @param downUrl
	 * @return void
	 */
	public void showForceUpdateProgress(String downUrl) {
		// 初始化下载器
		params = new DownloadParams(downUrl, "packageName", new File(
				DOWNLOAD_PATH));
		// 注册下载回调
		DownloadManager.getInstanse(this).download(this, params, this);
		// 设置ui监视器
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
		// 初始化进度条
		progressDialog = new Dialog(this, R.style.dialog);
		// The download is registered before this dialog exists. The views found here are the ones
		// that onRefresh writes to.
		View updateLay = LayoutInflater.from(this).inflate(
				R.layout.download_dialog, null);
		progressSize = (TextView) updateLay
				.findViewById(R.id.wm_dialog_progress_size);
		bar = (WMProgressBar) updateLay.findViewById(R.id.wm_dialog_progress_bar);
		progressDialog.setContentView(updateLay);
		WindowManager.LayoutParams layoutParams = progressDialog.getWindow()
				.getAttributes();
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount = 0.5f;
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// Example: a 1080x1920 display gives a dialog 384 pixels high and 864 pixels wide.
		layoutParams.height = (int) (d.getHeight() * 0.2); // 高度设置为屏幕的0.2
		layoutParams.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		progressDialog.getWindow().setAttributes(layoutParams);
		// Neither the back key nor a touch outside can dismiss the dialog, so the user cannot skip
		// a forced update.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false); // 使除了dialog以外的地方不能被点击
		progressSize.setText("文件大小:0/M");
		bar.setMaxCount(100);
		progressDialog.show();
	}

	/**
	 * 下载监控
	 */
	@Override
	public void onStartDownload(String urlString) {
		// Posted to the UI thread so the toast is shown from the main thread, whichever thread
		// DownloadManager calls from.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(Airfight.this,
						"下载开始  ", Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	@Override
	public void onDownloadCompleted(String urlString, final File file) {
		final File apkFile = file;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This lookup uses the DownloadManager instance obtained with SDKMgr.getContext().
				// doInstall posts to the UI thread again on its own.
				DownloadManager.DownloadTask task = DownloadManager.getInstanse(SDKMgr.getContext()).getDownloadTask(
						params.packageName);
				doInstall(task, apkFile);
			}

		});
	}

	@Override
	public void onRefresh() {
		// 获得下载任务
		DownloadManager.DownloadTask task = DownloadManager.getInstanse(this).getDownloadTask(
				params.packageName);
		// 获得下载进度
		if (task != null) {
			downRate = DownloadManager.getInstanse(this).getDownloadTask(
					params.packageName).rate;
		}
		// If no task is found yet, apkSize stays 0 after rounding, so the size is tried again on
		// the next refresh.
		if (apkSize <= 0) {
			// 第一次获得文件大小
			if (task != null) {
				apkSize = task.fileSize;
			}
			// Example: a fileSize of 10485760 bytes becomes 10.0 MB.
			apkSize = new BigDecimal(apkSize / 1024 / 1024).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();// 换算成M,精确到小数点后两位
		}
		// Example: downRate 45 with apkSize 10.0 gives 4.5, so the text reads 4.5M/10.0M.
		float size = downRate * apkSize / 100;
		// 精确到小数点后两位
		float sizeText = new BigDecimal(size).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();
		progressSize.setText("文件大小:" + sizeText + "M/" + apkSize + "M");
		bar.setCurrentCount(downRate);
	}

	/**
	 * Called when the file is already on disk. The download is skipped and the install prompt is
	 * shown straight away.
	 */
	@Override
	public void onApkExist(DownloadManager.DownloadTask task, File apkFile) {
		doInstall(task, apkFile);
	}

	/**
	 * 
	 * @Title: doInstall
	 * @Description: 安装的对话框事件
	 * @param task
	 * @param apkFile
	 * @return void
	 */
	private void doInstall(final DownloadManager.DownloadTask task, final File apkFile) {
		// The AlertDialog is built on the UI thread. Install launches the system installer, the
		// neutral button deletes the file, and cancel does nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Airfight.this);
				builder.setTitle("温馨提示");
				builder.setMessage("该程序安装文件已存在于" + DOWNLOAD_PATH + "目录下，您可以直接安装或删除安装包！");
				builder.setPositiveButton("直接安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						install(task, apkFile);
					}
				});
				builder.setNeutralButton("删除安装包", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						apkFile.delete();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不做任何操作
					}
				});
				builder.show();
			}
		});
	}

	private void install(DownloadManager.DownloadTask task, File apkFile) {
		// A file URI with the package-archive MIME type asks the system to open its package
		// installer for this file.
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 
	 * @Title: doDownloadNewVersion
	 * @Description: 更新新版本
	 * @param sUrl
	 * @return void
	 */
	public static void doDownloadNewVersion(String sUrl) {
		// 实现更新
		final Airfight ai = (Airfight) SDKMgr.getContext();
		// Copied into a final local so the anonymous Runnable can capture it. The cast above
		// throws ClassCastException if SDKMgr.getContext() is not an Airfight.
		final String url = sUrl;
		// 在UI线程显示下载进度
		ai.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Must run on the UI thread, because it builds and shows a dialog.
				ai.showForceUpdateProgress(url);
			}
		});
	}

}
