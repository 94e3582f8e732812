/*
 * Handles taps on the message list: an unread message is marked read both in memory and in storage
 * for the current account, the list is trimmed and refreshed, and WMPushMsgActivity is then opened
 * in push mode for that message.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvetor.sdklm.entity.MessageItem;
import com.norvetor.sdklm.utils.DeviceUtils;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final WMActionActivity activity;

    MessageItemClickListener(WMActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final MessageItem messageItem = (MessageItem) parent.getItemAtPosition(position);
        // the "load more" row (id -1) is not a message
        if (messageItem.id != -1) {
            if (!messageItem.readed) {
                DeviceUtils.writeReadedMsg(WMManager.getInstance(activity.activity).getCurUserInfo().getAccount(),
                    messageItem.id, activity.activity);
                messageItem.readed = true;
                // With 20 or more rows the last row is dropped before the refresh; for example, 20
                // rows become 19.
                if (activity.messageAdapter.getCount() > 19)
                    activity.messageAdapter.remove(
                        activity.messageAdapter.getItem(activity.messageAdapter.getCount() - 1));
                activity.messageAdapter.refresh();
            }
            activity.messageAdapter.notifyDataSetChanged();
            // The detail screen receives only the message id and the push mode flag, not the item
            // itself, so it cannot see the read flag set here.
            final Intent intent = new Intent(activity.activity, WMPushMsgActivity.class);
            intent.putExtra(WMPushMsgActivity.modeKey, WMPushMsgActivity.modePush);
            intent.putExtra(WMPushMsgActivity.idKey, messageItem.id);
            activity.startActivity(intent);
        }
    }
}
