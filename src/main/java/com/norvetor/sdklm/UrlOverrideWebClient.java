/*
 * WebView client that loads every requested link inside the same WebView and returns true, so the
 * link is never handed to another app.
 */
package com.norvetor.sdklm;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideWebClient extends WebViewClient {
    final WMActionActivity activity;

    UrlOverrideWebClient(WMActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String param) {
        view.loadUrl(param);
        return true;
    }
}
