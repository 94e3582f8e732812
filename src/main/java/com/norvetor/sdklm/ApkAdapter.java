package com.norvetor.sdklm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvetor.sdklm.entity.ApkInfo;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * Game list rows, one ApkAdapter$AppItemLayout per ApkInfo. While the list flings, rows skip
 * loading their icons (busy); when it comes to rest the rows are rebuilt and load them.
 */
final class ApkAdapter extends ArrayAdapter<ApkInfo> implements AbsListView.OnScrollListener {
	final Context context;
	final ListView listView;
	boolean busy;

	ApkAdapter(Context context, ListView listView) {
		super(context, 0);
		this.context = context;
		this.listView = listView;
		listView.setOnScrollListener(this);
	}

	final int getResourceId(String name, String type) {
		return DeviceUtils.getResourceId(context, name, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApkAdapter$AppItemLayout itemLayout;
		if (convertView instanceof ApkAdapter$AppItemLayout) {
			itemLayout = (ApkAdapter$AppItemLayout) convertView;
		} else {
			itemLayout = new ApkAdapter$AppItemLayout(this, context);
		}
		itemLayout.setView(getItem(position), position);
		return itemLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		busy = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
		if (!busy) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
