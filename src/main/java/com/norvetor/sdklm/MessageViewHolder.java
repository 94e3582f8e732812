/*
 * Holds the four views of one message row, the read and unread icons, title and time, plus the
 * adapter that created it.
 */
package com.norvetor.sdklm;

import android.widget.TextView;

import com.norvetor.sdklm.widget.MailViewClose;
import com.norvetor.sdklm.widget.MailViewOpen;

final class MessageViewHolder {
	final MessageListAdapter adapter;
	public MailViewClose unreadIcon;
	public TextView titleView;
	public TextView timeView;
	public MailViewOpen readIcon;

	MessageViewHolder(MessageListAdapter adapter){
		super();
		this.adapter = adapter;
	}
}
