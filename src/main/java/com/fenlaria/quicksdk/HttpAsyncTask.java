/*
 * Runs one form POST through HttpUtils.post on the AsyncTask background thread. It hands the body,
 * or null after an IOException, to the listener on the main thread. setMessage must be called
 * before execute, because onPreExecute reads mMessage only once to decide whether to show the wait
 * dialog.
 */
package com.fenlaria.quicksdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.norvetor.sdklm.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 向游戏服务器POST表单参数, 完成后在UI线程把应答交给监听器; 设置了提示文字时请求期间显示等待框
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "HttpAsyncTask";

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
		// A finishing Activity gets no dialog, since a window shown on it can fail to attach.
		if (mMessage != null && mActivity != null && !mActivity.isFinishing()) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage(mMessage);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			return HttpUtils.post(mUrl, mParams);
		} catch (IOException e) {
			Log.w(TAG, mUrl + " failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// success means only result != null, so an empty body still counts as success; mListener
		// must not be null.
		mListener.onHttpFinish(result != null, result);
	}
}
