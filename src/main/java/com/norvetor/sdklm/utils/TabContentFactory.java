/*
 * Supplies TabHost with a new, empty View for every tag, with zero minimum width and height, so a
 * tab takes no room in the host's content area.
 */
package com.norvetor.sdklm.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the tabs only switch fragments, which sit outside the TabHost's content.
 */
public final class TabContentFactory implements TabHost.TabContentFactory {
	private final Context context;

	public TabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
