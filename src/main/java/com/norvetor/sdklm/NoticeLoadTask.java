/*
 * Loads one page of notices in the background and appends them to the activity's message adapter.
 * fetchNotices builds a query from the channel id, the activity's current page and a page size of
 * 20. It encodes the query with Codec and then URL-encodes it as the p parameter of
 * findNoticeList. A success status with a notice array moves the page counter forward, so the next
 * run fetches the following page. onPostExecute either appends the notices before a new footer
 * item or sets the no-more-notices footer text, and always clears the adapter's loading flag.
 */
package com.norvetor.sdklm;

import android.os.AsyncTask;

import com.norvetor.sdklm.entity.MessageItem;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class NoticeLoadTask extends AsyncTask  {

	private ArrayList fetchNotices()
	{
		ArrayList list = new ArrayList();
		HttpEntity httpEntity = null;
		// debugMode picks the test server base URL instead of the normal SDK URL.
		String cmd = SdkConfig.debugMode ? SdkConfig.testUrl : SdkConfig.sdkUrl;
		String query = new StringBuilder().append("channelId=").append(DeviceUtils.getChannelId(activity.activity)).append("&page=").append(activity.page).append("&pageSize=").append(20).toString();
		WMLogger.d(getClass(), "paramString:" + query);
		query = Codec.encode(query);
		String url = cmd + "/action/user/findNoticeList?p=" + WMActionActivity.encodeUrl(query, "utf-8");
		httpEntity = HttpUtils.request(activity.activity, url);
		
		// A null entity returns null, which onPostExecute treats the same as having no more
		// notices.
		if (httpEntity == null)
			return null;
		try {
			String data = EntityUtils.toString(httpEntity);
			JSONObject json = new JSONObject(data);
			WMLogger.w("data:" + data);
			switch (json.getInt("status")) {
			case WMStatusCode.STATUS_SUCCESS:
				// Only this branch advances activity.page. A failure or unknown status returns
				// null and leaves page unchanged, so a later run asks for the same page again.
				if (json.getJSONObject("data").getJSONArray("resDate") != null) {
					list = MessageItem.fromJsonArray(json.getJSONObject("data").getJSONArray("resDate"));
					activity.page++;
					break;
				}
				list = null;
				break;
				case WMStatusCode.STATUS_FAIL:
//					无数据
					list = null;
					break;
				default:
					list = null;
					break;
				}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	final WMActionActivity activity;
	
	NoticeLoadTask (WMActionActivity activity) {
	    this.activity = activity;
	}

	@Override
	protected ArrayList doInBackground(Object[] params) {
		return fetchNotices();
	}

	@Override
	protected void onPostExecute(Object result) {
    	ArrayList list = (ArrayList)result;
    	if (list != null && list.size() > 0) {
    		// The adapter's last item is taken to be the footer placeholder. It is removed, the
    		// new notices are appended, and a fresh empty MessageItem is added so the footer stays
    		// last.
    		activity.messageAdapter.remove(activity.messageAdapter.getItem(activity.messageAdapter.getCount() - 1));
    		for (int i = 0; i < list.size(); i++)
    			activity.messageAdapter.add(list.get(i));
    		activity.messageAdapter.add(new MessageItem());
    		activity.messageAdapter.notifyDataSetChanged();
    	} else {
    		activity.messageAdapter.setFootText("没有更多公告信息!");
    	}
    	activity.messageAdapter.setLoading(false);
    	super.onPostExecute(list);
    }
}
