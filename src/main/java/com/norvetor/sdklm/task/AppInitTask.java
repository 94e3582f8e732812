/*
 * Runs the SDK's startup request off the UI thread and turns the server's reply into SDK settings,
 * then reports the outcome to the SDK listener. onPreExecute shows a loading dialog,
 * doInBackground calls requestInit, and onPostExecute closes the dialog and either reports a
 * status code or shows a forced-update dialog. The update dialog's buttons hand off to listener
 * classes, and the download progress dialog is then fed through the DownloadManager callbacks
 * onRefresh and onApkExist. The status field carries the failure code from the background request
 * to onPostExecute.
 */
package com.norvetor.sdklm.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.sdklm.entity.SDKInitInfo;
import com.sdklm.entity.SDKInitInfo.AppUpdateInfo;
import com.norvetor.sdklm.LoadingDialog;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.download.DownloadManager;
import com.norvetor.sdklm.download.DownloadTask;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.utils.WMTools;
import com.norvetor.sdklm.widget.WMProgressBar;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInitTask extends BaseTask implements
		DownloadManager.IDownloadLinstener, DownloadManager.IUiCallBack {
	/**
	 * Set by the caller and read in onPostExecute for the forced-update flag, the update details
	 * and the listener that receives the result.
	 */
	private SDKInitInfo initInfo;
	Activity activity;
	Dialog progressDialog;
	WMProgressBar progressBar;
	private TextView sizeText;
	/**
	 * Last download percentage seen by onRefresh, from 0 to 100. It keeps its old value when no
	 * download task is found.
	 */
	private long progress;
	/**
	 * Starts as FAIL, so a request that never reaches a parsed reply still reports a failure code.
	 */
	private int status = WMStatusCode.FAIL;

	private LoadingDialog loadingDialog;

	public AppInitTask(Activity ac, SDKInitInfo initInfo) {
		super(ac);
		this.activity = ac;
		this.initInfo = initInfo;
		loadingDialog = new LoadingDialog(ac, 0, null);
		// The cancel listener gets this task, so cancelling the loading dialog can act on the
		// running request.
		loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
	}

	@Override
	protected final Object doInBackground(Object activityObject) {
		return requestInit();
	}

	/**
	 * Returns true only when the reply parses and its status is STATUS_SUCCESS. On any other path
	 * it returns false, and status holds the code that onPostExecute reports.
	 */
	private boolean requestInit() {
		StringBuilder sb = new StringBuilder();
		sb.append("app_id=").append(initInfo.getAppid());
		// The current time in milliseconds makes each request's parameter string differ.
		sb.append("&idx=").append(System.currentTimeMillis());
		sb.append("&imei=").append(DeviceUtils.getImei(activity));
		sb.append("&channel=").append(initInfo.getExtStr());
		sb.append("&version=").append(WMTools.getVersionName(activity));
		String paramString = sb.toString();
		WMLogger.d(getClass(), "paramString_initsdk:" + paramString);
		// The whole query is encoded with Codec and then URL-encoded as the single parameter p.
		paramString = Codec.encode(paramString);
		// Chooses the test or production server. A successful reply overwrites debugMode from
		// isTest, so later requests can switch servers.
		String url = SdkConfig.debugMode ? SdkConfig.testUrl : SdkConfig.sdkUrl;
		url = url + "/action/user/initApp?p=" + encodeUrl(paramString, "utf-8");
		HttpEntity httpEntity = HttpUtils.request(activity, url);

		boolean tag = false;
		if (httpEntity == null) {
			WMLogger.w("httpEntity: null");
			this.status = WMStatusCode.FAIL;
		} else {
			try {
				String string = EntityUtils.toString(httpEntity);
				if (TextUtils.isEmpty(string)) {
					WMLogger.w("string：null");
					this.status = WMStatusCode.FAIL;
				} else {
					WMLogger.d("string：" + string);
					JSONObject orgInfo = new JSONObject(string);
					// A reply that has no status key throws JSONException, which leaves status at
					// its earlier value and returns false.
					this.status = orgInfo.getInt("status");
					if (this.status == WMStatusCode.APP_INVALID) {
						WMLogger.w("APP_INVALID");
					} else if (this.status == WMStatusCode.STATUS_FAIL) {
						WMLogger.w("FAIL");
					} else if (this.status == WMStatusCode.STATUS_SUCCESS) {
						JSONObject dataJo = orgInfo.getJSONObject("data");
						SdkConfig.debugMode = dataJo.getInt("isTest") != 0;
						WMManager
								.getInstance(activity)
								.getSdkInitInfo()
								.setExtStr(
										DeviceUtils.getChannelId(activity));
						WMManager.getInstance(activity).setOpenMoreGame(
								dataJo.getInt("isOpenMoreGame") == 1);

						// This inner catch turns any missing or malformed update field into "no
						// forced update", so a bad appUpdate block never fails the init. Fields
						// assigned before the error stay set.
						try {
							WMManager
									.getInstance(activity)
									.getSdkInitInfo()
									.setForceUpdate(
											dataJo.getInt("isUpdate") == 1);
							if (dataJo.getInt("isUpdate") == 1) {
								JSONObject appUpdate = dataJo
										.getJSONObject("appUpdate");
								AppUpdateInfo updateInfo = WMManager
										.getInstance(activity)
										.getSdkInitInfo().getAppUpdateInfo();
								updateInfo.updateVersion = appUpdate
										.getString("appVersion");
								updateInfo.updateDetail = appUpdate
										.getString("updateDetail");
								updateInfo.updateUrl = appUpdate
										.getString("apkDownloadUrl");
								// appSize is shown as megabytes elsewhere, so it is stored as a
								// float number of MB.
								updateInfo.updateSize = (float) appUpdate
										.getDouble("appSize");
							}
						} catch (Exception e) {
							WMManager.getInstance(activity).getSdkInitInfo()
									.setForceUpdate(false);
						}
						if (dataJo.has("backUrl")) {
							WMManager.getInstance(activity).setCpUrlCallBack(
									dataJo.getString("backUrl"));
						}
						// 按类型设置各支付方式的回调地址
						JSONArray pays = dataJo.getJSONArray("resDate");
						if (pays != null) {
							// Each entry's type picks which payment callback URL to store: 1 to 4
							// map to the four setters in order. Other types are skipped.
							for (int i = 0; i < pays.length(); i++) {
								JSONObject pay = pays.getJSONObject(i);
								if (pay.getInt("type") == 1) {
									WMManager.getInstance(activity)
											.setAliUrlCallBack(
													pay.getString("value"));
								} else if (pay.getInt("type") == 2) {
									WMManager.getInstance(activity)
											.setYeeUrlCallBack(
													pay.getString("value"));
								} else if (pay.getInt("type") == 3) {
									WMManager.getInstance(activity)
											.setWMAliUrlCallBack(
													pay.getString("value"));
								} else if (pay.getInt("type") == 4) {
									WMManager.getInstance(activity)
											.setWMYeeUrlCallBack(
													pay.getString("value"));
								}

							}
						}
						// Reached only after every required field of a successful reply has been
						// read.
						tag = true;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tag;
	}

	@Override
	protected final void onPostExecute(Object activityObject, Object resultObject) {
		// The loading dialog is dismissed only while the activity is alive. Dismissing after the
		// activity finishes would touch a dead window.
		Activity pActivity = (Activity) activityObject;
		Boolean result = (Boolean) resultObject;
		super.onPostExecute(pActivity, result);
		if (pActivity != null && !pActivity.isFinishing()) {
			loadingDialog.dismiss();
		}
		// A false result passes on the stored status, such as APP_INVALID or STATUS_FAIL. A true
		// result without a forced update reports SUCCESS.
		if (result) {
			if (this.initInfo.isForceUpdate()) {
				AppUpdateInfo updateInfo = this.initInfo.getAppUpdateInfo();
				final Dialog dialog = new Dialog(
						pActivity,
						pActivity.getResources().getIdentifier("dialog", "style",
								pActivity.getPackageName()));
				View view = LayoutInflater.from(pActivity).inflate(
						DeviceUtils.getResourceId(pActivity,
								"wm_dialog_force_update", "layout"), null);
				TextView dialogVersion = (TextView) view.findViewById(DeviceUtils
						.getResourceId(pActivity, "wm_update_version", "id"));
				TextView dialogSize = (TextView) view.findViewById(DeviceUtils
						.getResourceId(pActivity, "wm_update_size", "id"));
				TextView dialogContent = (TextView) view.findViewById(DeviceUtils
						.getResourceId(pActivity, "wm_update_cpntent", "id"));
				Button okBtn = (Button) view.findViewById(DeviceUtils
						.getResourceId(pActivity, "wm_dialog_update", "id"));
				Button cancleBtn = (Button) view.findViewById(DeviceUtils
						.getResourceId(pActivity, "wm_dialog_cancle", "id"));
				dialog.setContentView(view);
				// For example, a 1080x1920 screen gives a dialog 972 wide and 1344 high.
				LayoutParams param = dialog.getWindow().getAttributes();
				dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
				param.gravity = Gravity.CENTER;
				param.dimAmount = 0.5f;
				Display d = pActivity.getWindowManager().getDefaultDisplay();
				param.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
				param.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
				dialog.getWindow().setAttributes(param);
				// The dialog can't be dismissed with back or an outside touch, so only its two
				// buttons close it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialogVersion.setText(updateInfo.updateVersion);
				dialogSize.setText(updateInfo.updateSize + "M");
				// updateDetail is rendered as HTML, so the server can send formatted text.
				dialogContent.setText(Html.fromHtml(updateInfo.updateDetail));
				okBtn.setOnClickListener(new UpdateClickListener(this,
						dialog, updateInfo, pActivity));
				cancleBtn.setOnClickListener(new UpdateCancelListener(this,
						dialog, pActivity));
				dialog.show();
			} else {
				this.initInfo.getSdkListener().onInit(WMStatusCode.SUCCESS);
			}
		} else {
			this.initInfo.getSdkListener().onInit(status);
		}
	}

	@Override
	protected final void onPreExecute(Object activityObject) {
		super.onPreExecute(activityObject);
		loadingDialog.show();
		loadingDialog.setMessage("加载中...");
	}

	/**
	 * Builds the download dialog whose sizeText and progressBar onRefresh later updates. This must
	 * run before any onRefresh call, or those fields are still null.
	 */
	protected final void showUpdateProgressDialog(AppUpdateInfo info,
			Activity pActivity) {
		progressDialog = new Dialog(
				pActivity,
				pActivity.getResources().getIdentifier("dialog", "style",
						pActivity.getPackageName()));
		View view = LayoutInflater.from(pActivity).inflate(
				DeviceUtils.getResourceId(pActivity,
						"wm_dialog_force_progress", "layout"), null);
		sizeText = (TextView) view.findViewById(DeviceUtils
				.getResourceId(pActivity, "wm_dialog_progress_size", "id"));
		Button cancleBtn = (Button) view.findViewById(DeviceUtils
				.getResourceId(pActivity, "wm_dialog_progress_canle", "id"));
		Button okBtn = (Button) view.findViewById(DeviceUtils.getResourceId(
				pActivity, "wm_dialog_progress_down", "id"));
		progressBar = (WMProgressBar) view.findViewById(DeviceUtils
				.getResourceId(pActivity, "wm_dialog_progress_bar", "id"));
		progressDialog.setContentView(view);
		LayoutParams param = progressDialog.getWindow().getAttributes();
		progressDialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
		param.gravity = Gravity.CENTER;
		param.dimAmount = 0.5f;
		Display d = pActivity.getWindowManager().getDefaultDisplay();
		param.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
		param.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		progressDialog.getWindow().setAttributes(param);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		cancleBtn.setOnClickListener(new ProgressCancelListener(this,
				pActivity));
		okBtn.setOnClickListener(new DownloadClickListener(this, info,
				pActivity));
		sizeText.setText("文件大小:0/" + info.updateSize + "M");
		// The maximum of 100 matches the percentage that onRefresh passes to setCurrentCount.
		progressBar.setMaxCount(100.0f);
		progressDialog.show();
	}

	/**
	 * Called by DownloadManager as the download runs. It reads the task stored under this app's
	 * package name, changes its percentage into megabytes and updates both the text and the bar.
	 */
	@Override
	public final void onRefresh() {

		if (DownloadManager.getInstanse(activity).getDownloadTask(
				activity.getPackageName()) != null)
			progress = DownloadManager.getInstanse(activity)
					.getDownloadTask(activity.getPackageName()).progress;
		WMLogger.w("rate:" + progress);
		// For example, progress 33 with updateSize 12.5 gives 4.125, which rounds half-up to 4.13
		// and shows "文件大小:4.13M/12.5M".
		float rate = progress
				* WMManager.getInstance(activity).getSdkInitInfo()
						.getAppUpdateInfo().updateSize / 100.0f;
		// BigDecimal fixes the value at two decimal places so the label doesn't show long float
		// tails.
		BigDecimal b = new BigDecimal(rate);
		float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		sizeText.setText("文件大小:"
				+ f1
				+ "M"
				+ "/"
				+ WMManager.getInstance(activity).getSdkInitInfo()
						.getAppUpdateInfo().updateSize + "M");
		progressBar.setCurrentCount(progress);
	}

	@Override
	public final void onDownloadCompleted(String packageName, File file) {

	}

	@Override
	public final void onStartDownload(String packageName) {

	}

	/**
	 * Called when the APK file is already present. It posts ApkInstallRunnable to the UI thread
	 * and then opens the file with the package-installer MIME type.
	 */
	@Override
	public final void onApkExist(DownloadTask task, File file) {
		activity.runOnUiThread(new ApkInstallRunnable(this));
		Uri uriApp = Uri.fromFile(file);
		Intent intentApp = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task, apart from the SDK's activity stack.
		intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentApp.setDataAndType(uriApp, "application/vnd.android.package-archive");
		activity.startActivity(intentApp);
	}
}
