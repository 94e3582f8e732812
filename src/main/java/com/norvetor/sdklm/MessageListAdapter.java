/*
 * List adapter for the action screen's messages, with paging. Rows are MessageItem objects; when
 * the last item has id -1, getView draws it as a footer that shows footText and, when clicked,
 * asks footListener for the next page. loading hides the footer text while a page is fetched, and
 * hasMore, cleared by setFootText, stops further requests. refresh rebuilds the rows through the
 * activity's markExistingEntries and appends a blank item when the page is full.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.sdklm.entity.MessageItem;
import com.norvetor.sdklm.entity.OnFootListener;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.widget.MailViewClose;
import com.norvetor.sdklm.widget.MailViewOpen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class MessageListAdapter extends ArrayAdapter {
	/**
	 * True while a page is being fetched; getView then hides the footer text. Set by
	 * FooterClickListener and setLoading.
	 */
	boolean loading;
	/**
	 * Starts true; once setFootText clears it, footer clicks do nothing.
	 */
	boolean hasMore;
	final WMActionActivity activity;
	private Context context;
	/**
	 * Text drawn in the footer row; setFootText replaces it.
	 */
	private String footText;
	/**
	 * Called by FooterClickListener to load the next page.
	 */
	OnFootListener footListener;
	private ListView listView;

	public MessageListAdapter(WMActionActivity activity, Context context,
			ListView listView, OnFootListener footListener){
		// Resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default row view.
		super(context, 0);
		loading = false;
		hasMore = true;
		footText = "点击加载更多信息";
		this.activity = activity;
		this.context = context;
		this.listView = listView;
		this.footListener = footListener;
	}
	
	/**
	 * Takes out all items, removing back to front so the indexes stay valid. It then re-adds the
	 * first count items that markExistingEntries returns, so that result must hold at least count
	 * items.
	 */
	final void refresh() {
		// count is taken before anything is removed; it sizes both the re-add loop and the
		// full-page check.
		int count = getCount();
		ArrayList items = new ArrayList();
		for (int k = 0; k < count; k++)
			items.add(getItem(k));

		for (int j = count - 1; j >= 0; j--)
			remove(getItem(j));

		// The snapshot is passed, not the adapter's contents, because the adapter is empty by now.
		ArrayList markedItems = activity.markExistingEntries(items);
		// With count 20, twenty marked items are re-added and then, since 20 > 19, one blank item
		// follows.
		for (int l = 0; l < count; l++)
			add(markedItems.get(l));

		// 满一页时在末尾加入"加载更多"项
		if (count > 19)
			add(new MessageItem());
	}

	/**
	 * Sets the final footer text and records that no more pages exist; the redraw shows the new
	 * text.
	 */
	public final void setFootText(String s) {
		footText = s;
		hasMore = false;
		notifyDataSetChanged();
	}

	/**
	 * Redraws so getView shows or hides the footer text for the new state.
	 */
	public final void setLoading(boolean flag) {
		loading = flag;
		notifyDataSetChanged();
	}

	/**
	 * Each call inflates a fresh layout; convertView is not reused.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		MessageItem messageitem = (MessageItem) getItem(position);
		View itemView;
		// Only the last row with id -1 becomes the footer; an id -1 item anywhere else is drawn as
		// an ordinary message.
		if ((position == getCount() - 1) && (messageitem.id == -1)) {
			itemView = LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(context,
					"wm_bottom_update", "layout"), null);
			TextView footView = (TextView) itemView.findViewById(DeviceUtils.getResourceId(context,
					"add_more", "id"));
			if (loading)
				footView.setVisibility(View.GONE);
			else
				footView.setVisibility(View.VISIBLE);
			footView.setText(footText);
			// A new listener per draw holds this footer's TextView so a click can hide it.
			footView.setOnClickListener(new FooterClickListener(this,
					footView));

		} else {
			itemView = LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(context, 
							"wm_msg_list_item", "layout"), null);
			MessageViewHolder viewHolder = new MessageViewHolder(this);
			viewHolder.unreadIcon= (MailViewClose) itemView
				.findViewById(DeviceUtils.getResourceId(context, "msg_unread", "id"));
			viewHolder.titleView = (TextView) itemView
				.findViewById(DeviceUtils.getResourceId(context, "msg_title", "id"));
			viewHolder.timeView = (TextView) itemView
				.findViewById(DeviceUtils.getResourceId(context, "msg_time", "id"));
			viewHolder.readIcon = (MailViewOpen) itemView
				.findViewById(DeviceUtils.getResourceId(context, "msg_readed", "id"));
			// Exactly one of the two icons is visible: the open one for read messages, the closed
			// one otherwise.
			if (messageitem.readed){
				viewHolder.readIcon.setVisibility(View.VISIBLE);
				viewHolder.unreadIcon.setVisibility(View.GONE);
			}else{
				viewHolder.readIcon.setVisibility(View.GONE);
				viewHolder.unreadIcon.setVisibility(View.VISIBLE);
			}
			// time is taken as epoch milliseconds and shown as year-month-day in the device's
			// default locale and time zone.
			viewHolder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(messageitem.time)));
			viewHolder.titleView.setText(messageitem.title);
		}
		return itemView;
	}
}
