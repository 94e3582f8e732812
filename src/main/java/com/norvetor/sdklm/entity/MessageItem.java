/*
 * Public mutable fields let list code set readed and id directly; fromJsonArray builds the rows of
 * one page in array order.
 */
package com.norvetor.sdklm.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice of the message list. A new item with id -1 stands for the list's "load more" footer.
 */
public class MessageItem {
	/**
	 * -1 marks the footer; parsed items always overwrite it with the server id.
	 */
	public int id = -1;
	public String title;
	/** milliseconds since the epoch */
	public long time;
	public boolean readed;

	/**
	 * Items of a findNoticeList page ("resDate"): each object gives "id", "noticeTitle" and
	 * "createTime" (epoch ms). readed is left false; the caller marks read items.
	 */
	public static ArrayList<MessageItem> fromJsonArray(JSONArray array) throws JSONException {
		ArrayList<MessageItem> list = new ArrayList<MessageItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MessageItem item = new MessageItem();
			// getInt throws when an object has no numeric id, failing the whole page, while a
			// missing title or time only gives "" or 0.
			item.id = obj.getInt("id");
			item.title = obj.optString("noticeTitle");
			item.time = obj.optLong("createTime");
			list.add(item);
		}
		return list;
	}
}
