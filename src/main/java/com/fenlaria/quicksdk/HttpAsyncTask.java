package com.fenlaria.quicksdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向游戏服务器POST表单参数, 完成后在UI线程把应答交给监听器; 设置了提示文字时请求期间显示等待框
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "HttpAsyncTask";
	private static final int TIMEOUT = 15000;

	private Activity mActivity;
	private String mUrl;
	private Map<String, String> mParams;
	private HttpAsyncTaskListener mListener;
	private String mMessage = null;
	private ProgressDialog mDialog = null;

	public HttpAsyncTask(Activity activity, String url, Map<String, String> params, HttpAsyncTaskListener listener) {
		mActivity = activity;
		mUrl = url;
		mParams = params;
		mListener = listener;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	@Override
	protected void onPreExecute() {
		if (mMessage != null && mActivity != null && !mActivity.isFinishing()) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage(mMessage);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, mUrl + " -> HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				buffer.write(buf, 0, len);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Log.w(TAG, mUrl + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mListener.onHttpFinish(result != null, result);
	}
}
