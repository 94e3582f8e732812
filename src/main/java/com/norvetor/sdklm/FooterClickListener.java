package com.norvetor.sdklm;

import android.view.View;
import android.widget.TextView;

final class FooterClickListener implements View.OnClickListener {
	final MessageListAdapter adapter;
	final TextView footView;

	FooterClickListener(MessageListAdapter adapter, TextView textview) {
		super();
		this.adapter =  adapter;
		this.footView = textview;
	}

	/**
	 * Once hasMore is false this does nothing. Otherwise it marks the adapter as loading and hides
	 * the footer, then asks for the next page.
	 */
	public final void onClick(View view) {
		if (adapter.hasMore)
		{
			adapter.loading = true;
			this.footView.setVisibility(View.GONE);
			adapter.footListener.onFootDataLoading();
		}
	}
}
