/*
 * Wraps HttpURLConnection for the SDK's two request shapes. request checks connectivity with
 * isConnected, escapes the URL, GETs it and buffers a 200 body into an HttpEntity whose content
 * type always names a charset, reporting every failure as null. post builds a UTF-8 form body,
 * sends it and returns the 200 body as text, reporting failures as IOException instead. Both use
 * the same timeouts, disconnect in a finally block and keep no state between calls.
 */
package com.norvetor.sdklm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HTTP access of the SDK. Its requests carry their data in the URL and are sent as a GET; post
 * serves the card gateway and the game server, which take a form.
 */
public final class HttpUtils {

	/**
	 * Milliseconds to wait for the connection (15 s) and, below, for each read (20 s), shared by
	 * request and post.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GETs the url and returns the body of a 200 answer, or null without a network, for any other
	 * answer or on an I/O error. A content type without a charset is taken as UTF-8, the charset
	 * of the platform's answers, so EntityUtils.toString decodes the Chinese texts right.
	 */
	public static HttpEntity request(Context context, String url) {
		// Checked before any connection, so an offline device gets null at once instead of waiting
		// out CONNECT_TIMEOUT.
		if (!isConnected(context)) {
			WMLogger.w("no network for " + url);
			return null;
		}
		HttpURLConnection connection = null;
		try {
			// The URL is escaped first because java.net.URL does not percent-encode characters
			// itself.
			connection = (HttpURLConnection) new URL(escape(url)).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("GET");
			// getResponseCode is where the request is actually sent and the answer's status read;
			// any code but 200 ends in null.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				WMLogger.w("http " + code + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			// The whole body is read into memory before the finally block disconnects, so the
			// returned entity stays readable after the connection is gone.
			ByteArrayEntity entity = new ByteArrayEntity(WMTools.toBytes(in));
			in.close();
			String contentType = connection.getContentType();
			// Example: no header gives "text/plain; charset=UTF-8", "text/html" becomes
			// "text/html; charset=UTF-8", while "text/html; Charset=GBK" is kept as is because the
			// check lower-cases first.
			if (contentType == null) {
				contentType = "text/plain; charset=UTF-8";
			} else if (contentType.toLowerCase().indexOf("charset=") < 0) {
				contentType = contentType + "; charset=UTF-8";
			}
			entity.setContentType(contentType);
			return entity;
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, a timeout or a read error, is logged and
			// turned into null.
			WMLogger.w("http error for " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POSTs the form, keys and values URL-encoded in UTF-8 (a null value as ""), and returns the body
	 * of a 200 answer as UTF-8 text. Any other answer throws an IOException.
	 */
	public static String post(String url, Map<String, String> form) throws IOException {
		// Pairs are joined with '&' in the map's iteration order and an empty map sends an empty
		// body; for example {a="x y", b=null} gives "a=x+y&b=" since URLEncoder writes a space as
		// '+'.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		// Unlike request, the URL is used as given and connectivity is not checked; failures from
		// here on surface as IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			// setDoOutput(true) is required before getOutputStream may be called.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// The body is fully written and the stream closed before getResponseCode, which waits
			// for the answer.
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Callers learn the status only through this exception's message.
				throw new IOException("http " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return WMTools.toString(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs even when writing, the status check or reading throws, so no connection is left
			// open.
			connection.disconnect();
		}
	}

	/**
	 * Percent-encodes in UTF-8 what a URL cannot carry as it is (non-ASCII, spaces, controls), as
	 * Android's HTTP stack does: the raw pay queries hold Chinese texts.
	 */
	private static String escape(String url) {
		// Each char above space and below 0x7f is copied unchanged, so '%', '?', '&' and '=' keep
		// their URL meaning and already-escaped sequences are not escaped twice; everything else
		// becomes %XX per UTF-8 byte, for example "a b" gives "a%20b" and an e with acute accent
		// gives "%C3%A9".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			// A high surrogate followed by another char is taken together with it, so a character
			// outside the BMP yields its four UTF-8 bytes instead of two separate halves.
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
			// Moves to the last consumed char; the loop's i++ then steps past the pair.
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
		// A missing ConnectivityManager is treated as offline.
		if (cm == null) {
			return false;
		}
		// No active network, or one that is still connecting, counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
