package com.norvetor.sdklm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HTTP access of the SDK. Every request carries its data in the URL and is sent as a GET.
 */
public final class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GETs the url and returns the body of a 200 answer, or null without a network, for any other
	 * answer or on an I/O error. A content type without a charset is taken as UTF-8, the charset
	 * of the platform's answers, so EntityUtils.toString decodes the Chinese texts right.
	 */
	public static HttpEntity requestEntity(Context context, String url) {
		if (!isConnected(context)) {
			WMLogger.w("no network for " + url);
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				WMLogger.w("http " + code + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			String contentType = connection.getContentType();
			if (contentType == null) {
				contentType = "text/plain; charset=UTF-8";
			} else if (contentType.toLowerCase().indexOf("charset=") < 0) {
				contentType = contentType + "; charset=UTF-8";
			}
			entity.setContentType(contentType);
			return entity;
		} catch (IOException e) {
			WMLogger.w("http error for " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * True when the device has an active, connected network.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
