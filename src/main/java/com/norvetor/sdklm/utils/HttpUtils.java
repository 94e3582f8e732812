package com.norvetor.sdklm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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
	public static HttpEntity request(Context context, String url) {
		if (!isConnected(context)) {
			WMLogger.w("no network for " + url);
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(escape(url)).openConnection();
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
	 * Percent-encodes in UTF-8 what a URL cannot carry as it is (non-ASCII, spaces, controls), as
	 * Android's HTTP stack does: the raw pay queries hold Chinese texts.
	 */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			try {
				byte[] bytes = url.substring(i, end).getBytes("UTF-8");
				for (int j = 0; j < bytes.length; j++) {
					sb.append('%').append(String.format("%02X", bytes[j] & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
				throw new IllegalStateException(e);
			}
			i = end - 1;
		}
		return sb.toString();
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
