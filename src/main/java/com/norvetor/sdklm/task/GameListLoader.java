/*
 * Runs as an AsyncTask: doInBackground reads the version of the kept list, builds one query, tries
 * the primary host and then the secondary, and rewrites game.json only when a successful answer
 * carries a list; onPostExecute reports the outcome. Its result is false both when the kept list
 * is current and when every step failed, so the callback cannot tell those cases apart.
 */
package com.norvetor.sdklm.task;

import android.content.Context;
import android.os.AsyncTask;

import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.utils.WMTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the game list from the ads host (SdkConfig.advUrlPrimary, then advUrlSecondary) and
 * keeps an answer with status ("s") SUCCESS that holds the list ("r") as WMManager.rootPath + package
 * + "/game.json". The version of the kept list is sent along; the host leaves "r" out while it is
 * current. The callback then gets 1 if the file was renewed, 0 if not; either way it reads the
 * file, so the last list fetched is shown while the hosts cannot be reached.
 */
public final class GameListLoader extends AsyncTask<Void, Void, Boolean> {
	private final Context context;
	private final OnCallBackListener callback;

	public GameListLoader(Context context, OnCallBackListener callback) {
		// The application context keeps the task from holding an activity while it runs.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	/**
	 * The answer of url if its status is SUCCESS, else null.
	 */
	private String fetchList(String url) {
		HttpEntity entity = HttpUtils.request(context, url);
		// A null entity is taken as a failed request to this host.
		if (entity == null) {
			return null;
		}
		try {
			String content = EntityUtils.toString(entity);
			WMLogger.d(getClass(), "gameList:" + content);
			// Anything but SUCCESS returns null, which makes doInBackground try the secondary
			// host.
			return SdkConfig.parseStatusCode(content) == WMStatusCode.SUCCESS ? content : null;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File dir = new File(WMManager.rootPath + context.getPackageName());
		File file = new File(dir, "game.json");
		// 0 when no list is kept yet; otherwise the version parsed from the kept file is sent.
		int version = file.exists() ? SdkConfig.parseVersion(WMTools.readTxtFile(file)) : 0;
		String query = "?app_id=" + DeviceUtils.getAppId(context) + "&channel="
				+ DeviceUtils.getChannelId(context) + "&platform=" + WMTools.getPlatform(context)
				+ "&imei=" + DeviceUtils.getImei(context) + "&version=" + version;
		String content = fetchList(SdkConfig.advUrlPrimary + query);
		if (content == null) {
			content = fetchList(SdkConfig.advUrlSecondary + query);
		}
		// A SUCCESS answer without "r" leaves the kept file untouched.
		if (content == null || SdkConfig.parseResult(content) == null) {
			return false;
		}
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Overwrites the previous game.json; the whole answer, status included, is stored as
			// UTF-8.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean renewed) {
		// The second argument is always null; the caller reads game.json itself.
		callback.callback(renewed ? 1 : 0, null);
	}
}
