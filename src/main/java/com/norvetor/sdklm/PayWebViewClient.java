/*
 * WebViewClient for a payment page. It shows a LoadingDialog while each page loads and records the
 * latest started or failing URL through WMManager.setTempUrl. http and https links stay in the
 * WebView, tel links open the dialer, and any other scheme is sent to the system as a browsable
 * intent. A missing handler is ignored without any message.
 */
package com.norvetor.sdklm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetor.sdklm.utils.WMLogger;

public final class PayWebViewClient extends WebViewClient {
	
	private LoadingDialog loadingDialog;
	private Context context;
	
	public PayWebViewClient(Context context) {
		// A single dialog is made per client and reused: it is shown at every page start and
		// dismissed at every page finish.
		loadingDialog = new LoadingDialog(context, 0, null);
		this.context = context;
	}
	
	private void saveTempUrl(String url) {
		WMManager.getInstance(context).setTempUrl(url);
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		loadingDialog.dismiss();
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The URL is saved before loading begins, so WMManager holds the page in progress.
		// onReceivedError later overwrites it with the failing URL.
		saveTempUrl(url);
		WMLogger.w("onPageStarted:" + url);
		loadingDialog.show();
		loadingDialog.setMessage("页面加载中...");
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		WMLogger.w("onReceivedError:" + failingUrl);
		saveTempUrl(failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// isPass starts true, so for tel and other schemes the URL is reported as handled and the
		// WebView does not load it itself. For http and https, the return value comes from super.
		boolean isPass = true;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		WMLogger.w("scheme:" + uri.getScheme());
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			view.loadUrl(url);
			isPass = super.shouldOverrideUrlLoading(view, url);
		} else if ("tel".equals(uri.getScheme())) {
			Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
			try {
				context.startActivity(intent2);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			try {
				intent.setData(uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component keeps the intent implicit, so the system picks the
				// handler from the URI and the browsable category.
				intent.setComponent(null);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
		return isPass;
	}

}
