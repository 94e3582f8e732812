/*
 * Static helpers used across the SDK. The stream readers buffer a whole stream in memory and back
 * HttpUtils and readTxtFile; downloadFile hands the transfer to DownloadTask.download after a
 * connectivity check. getExpAppData and installApk work as a pair: the Bundle from the first
 * carries the packageName from which the second builds the APK path under WMManager.downloadPath.
 * The rest read host package info, map category numbers to labels or format the current time.
 */
package com.norvetor.sdklm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.download.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for files, downloads, versions and the game list texts.
 */
public final class WMTools {

	/** Game categories of the game list, by their number in the list data. */
	private static final String[] GAME_CATEGORIES = { "其他", "角色扮演", "休闲益智", "动作射击",
			"策略塔防", "棋牌", "体育竞速" };

	/**
	 * Reads the whole stream. The caller closes the stream.
	 */
	public static byte[] toBytes(InputStream in) throws IOException {
		// Copies in 4096-byte chunks until read returns -1; an empty stream gives an empty array,
		// and an IOException leaves the stream for the caller to close.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/**
	 * Reads the whole stream as UTF-8 text. The caller closes the stream.
	 */
	public static String toString(InputStream in) throws IOException {
		// Decodes as UTF-8 whatever the source's real charset is.
		return new String(toBytes(in), "UTF-8");
	}

	/**
	 * The file's text, or "" when it cannot be read.
	 */
	public static String readTxtFile(File file) {
		InputStream in = null;
		// A missing or unreadable file is caught as IOException and logged, so callers get "" both
		// for an empty file and for a failure.
		try {
			in = new FileInputStream(file);
			return toString(in);
		} catch (IOException e) {
			WMLogger.w("readTxtFile " + file + ": " + e);
			return "";
		} finally {
			// Close errors are ignored; by then the text has been read or the method has already
			// failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * GETs url into dir/name, as DownloadTask.download does (a temporary file first, which replaces
	 * dir/name only when the whole body arrived). Returns false without a network, on an answer
	 * other than 200 or an I/O error.
	 */
	public static boolean downloadFile(Context context, String url, File dir, String name) {
		// A null or empty URL and an offline device both give false without touching dir/name.
		if (TextUtils.isEmpty(url) || !HttpUtils.isConnected(context)) {
			return false;
		}
		try {
			// Only IOException is turned into false; anything else DownloadTask.download throws
			// reaches the caller.
			DownloadTask.download(url, new File(dir, name), false, 0, null);
			return true;
		} catch (IOException e) {
			WMLogger.w("downloadFile " + url + ": " + e);
			return false;
		}
	}

	/**
	 * versionName of the host app, or "" when it has none.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A package without versionName gives "" rather than null; NameNotFoundException for
			// the app's own package also falls back to "".
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The platform a game download is counted for: the package of the host app.
	 */
	public static String getPlatform(Context context) {
		return context.getPackageName();
	}

	public static String getGameCategory(int category) {
		// Valid numbers are 0 to 6; anything else, for example -1 or 7, gets the label at index 0.
		if (category < 0 || category >= GAME_CATEGORIES.length) {
			return GAME_CATEGORIES[0];
		}
		return GAME_CATEGORIES[category];
	}

	/**
	 * Time of a notification, e.g. "2015-03-08 14:05".
	 */
	public static String getStringDate() {
		// A new SimpleDateFormat per call, since instances are not thread-safe; it formats in the
		// default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * The data of a downloaded game that installApk needs: only packageName is kept, the other
	 * arguments are not read anywhere.
	 */
	public static Bundle getExpAppData(int type, String name, String iconUrl,
			String packageName, String appId, String version, String size,
			String description, boolean flag) {
		Bundle data = new Bundle();
		data.putString("packageName", packageName);
		return data;
	}

	/**
	 * Opens the system installer on the game's downloaded file, WMManager.downloadPath +
	 * packageName + ".apk". A missing file is reported with a toast.
	 */
	public static void installApk(Context context, Bundle data) {
		// The path must match where the game was downloaded; a Bundle without packageName looks
		// for "null.apk".
		File file = new File(WMManager.downloadPath, data.getString("packageName") + ".apk");
		if (!file.exists()) {
			DeviceUtils.showToast(context, "安装包不存在，请重新下载!");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Without an app that handles the APK type the ActivityNotFoundException is only logged
		// and the user sees nothing.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			WMLogger.w("installApk: " + e);
		}
	}
}
