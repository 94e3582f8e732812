/*
 * Hosts a JavaScript-enabled WebView and chooses its page in onCreateView. It opens a stored temp
 * address or a notification address through the portal's auto-login page, loads a forced note as
 * given, or fetches the site address with ServerRequestTask. onCreate must read the host intent
 * first, because the mode and notification address it stores decide that choice. go2GuanWang and
 * goBack let the hosting screen reload the site or step back in page history.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.WMLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FragmentWeb extends Fragment implements OnCallBackListener {

	private WebView webView;
	/** 官网门户地址(自动登录页在其下的/auto_login/) */
	public static String baseUrl = "https://m.portal.example";
	private String tempUrl;
	private String webUrl;
	private int mode;
	private String notifyUrl;
	private ServerRequestTask loadTask;

	/**
	 * Values compared with the mode extra; MODE and URLNOTIFI are the extra keys onCreate reads.
	 */
	public static int MODE_NOTIFITTION = 1;
	public static int MODE_FLOAT_VIEW = 0;
	public static int MODE_FORCE_NOTE = 3;
	public static String MODE = "mode";
	public static String URLNOTIFI = "urlnoti";
	
	/**
	 * Joins account and password into a query string, URL-encodes it, passes it through
	 * Codec.encode and turns any "+" into %2B. It then appends the target address, URL-encoded, as
	 * push_url. If encoding throws, whatever start held at that point is returned.
	 */
	private String buildLoginUrl(String url) {
		WMLogger.w("myurl："+url);
		final String pre = "user_name=" + WMManager.getInstance(getActivity())
				.getCurUserInfo().getAccount() + "&user_pass="
				+ WMManager.getInstance(getActivity()).getCurUserInfo().getPassword();

		String start = pre;
		try {
			start = URLEncoder.encode(pre, "utf-8");
			start = Codec.encode(start);
			start = start.replace("+", "%2B");
			String end = URLEncoder.encode(url, "utf-8");
			start = start + "&push_url=" + end;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return start;
	}
	
	@Override
	public void callback(int taskId, Object result) {
		// The fetched address is kept in webUrl so go2GuanWang can reload it later without another
		// request.
		if (taskId == 9) {
			webUrl = WMManager.getInstance(getActivity()).getGuanwangUrl();
			WMLogger.w("webUrl："+webUrl);
			webView.loadUrl(webUrl);
		}
	}

	public void go2GuanWang() {
		if (webUrl == null) {
			loadTask = new ServerRequestTask(getActivity(), null, this);
			loadTask.execute();
		} else {
			webView.loadUrl(webUrl);
		}
	}

	/**
	 * Returns false when page history is empty, leaving the back press to the caller.
	 */
	public boolean goBack() {
		boolean canBack = webView.canGoBack();
		if (canBack) {
			webView.goBack();
		}

		return canBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		// An absent mode extra gives -1, which matches no constant, so onCreateView requests the
		// site address unless a temp address is stored.
		mode = intent.getIntExtra(MODE, -1);
		notifyUrl = intent.getStringExtra(URLNOTIFI);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				DeviceUtils.getResourceId(getActivity(), "wm_fragment_web", "layout"),
				container, false);
		webView = (WebView) view.findViewById(DeviceUtils.getResourceId(getActivity(),
				"wm_webview", "id"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new PayWebViewClient(getActivity()));

		tempUrl = WMManager.getInstance(getActivity()).getTempUrl();
		// Order matters: a stored temp address wins over the intent, and notification mode needs a
		// non-empty address before it goes through auto-login.
		if (!TextUtils.isEmpty(tempUrl)) {
			webView.loadUrl(baseUrl
					+ "/auto_login/?p="
					+ buildLoginUrl(tempUrl));
			// the logged URL leaves out the encoded credentials
			WMLogger.w("last time，the temp："+tempUrl);
		} else if (mode == MODE_NOTIFITTION
				&& !TextUtils.isEmpty(notifyUrl)) {
			webView.loadUrl(baseUrl
					+ "/auto_login/?p="
					+ buildLoginUrl(notifyUrl));

		} else if (mode == MODE_FORCE_NOTE) {
			// Loaded as given, without the auto-login wrapper.
			webView.loadUrl(notifyUrl);
		} else {
			loadTask = new ServerRequestTask(getActivity(), null, this);
			loadTask.execute();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a site address still out must not call back into a fragment that is gone
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
