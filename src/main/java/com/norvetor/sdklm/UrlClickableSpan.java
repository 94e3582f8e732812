/*
 * Link span used in WMPushMsgActivity text. A click starts WMMainActivity with the span's URL, a
 * showTabId extra of 3 and FragmentWeb's MODE_FORCE_NOTE mode. It then shows the URL in a long
 * toast. The intent and toast both use the clicked widget's context.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * 超链接点击
 * 
 *
 */
final class UrlClickableSpan extends ClickableSpan {
	
	final WMPushMsgActivity activity;
    private String url ;

    UrlClickableSpan(WMPushMsgActivity activity, String url) {
	    this.activity = activity;
	    this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(widget.getContext(), WMMainActivity.class);
        intent.putExtra(FragmentWeb.URLNOTIFI, url);
        intent.putExtra("showTabId", 3);
        intent.putExtra(FragmentWeb.MODE, FragmentWeb.MODE_FORCE_NOTE);
        widget.getContext().startActivity(intent);
        Toast.makeText(widget.getContext(), url, Toast.LENGTH_LONG).show();
	}
	    	
}
