/*
 * Background service that polls the server for push messages and shows each new one as a system
 * notification. onHandleIntent sends an encoded request with the app and channel ids, parses the
 * message array and skips ids already flagged in the TwConfig preferences. A message whose icon
 * still has to be downloaded waits in pendingMessages until the image manager calls onImageLoaded
 * with its index; the rest are shown at once. showNotification builds a custom view, links it
 * either to a web page or to WMPushMsgActivity, and flags the id so later polls skip it.
 */
package com.norvetor.sdklm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvetor.sdklm.entity.UserInfo2;
import com.norvetor.sdklm.image.ImageDownloaderCallback;
import com.norvetor.sdklm.utils.Codec;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.HttpUtils;
import com.norvetor.sdklm.utils.SdkConfig;
import com.norvetor.sdklm.utils.SdkStats;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.utils.WMTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMPushService extends IntentService implements
		ImageDownloaderCallback {

	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Messages parsed so far, in arrival order; the index given to loadImage is a position in this
	 * list, which is never cleared in this class.
	 */
	private ArrayList pendingMessages = new ArrayList();

	/**
	 * IntentService takes a name for its worker thread; the class name is used.
	 */
	public WMPushService() {
		super(WMPushService.class.getName());
	}

	/**
	 * Returns an empty string for null or empty input and null if the charset is not supported;
	 * otherwise the URL-encoded form, so "a b" in utf-8 becomes "a+b".
	 */
	private static String urlEncode(String value, String charset) {
		String str = "";
		if (TextUtils.isEmpty(value))
			return str;
		try {
			str = URLEncoder.encode(value, charset);
			return str;
		} catch (UnsupportedEncodingException encodingException) {
			return null;
		}
	}

	/**
	 * show notification
	 * @param message
	 */
	private void showNotification(UserInfo2 message) {
		// The same drawable is the status bar icon and the fallback image in the custom view.
		int icon = DeviceUtils.getResourceId(this, "wm_notifition_icon",
					"drawable");
		// The UserInfo2 fields are reused here: nickname carries the link, password the title,
		// token the body, account the icon URL and status the message id.
		notification = new Notification();
		notification.icon = icon;
		notification.tickerText = "New Message";
		// Sound is added to the defaults; FLAG_AUTO_CANCEL then removes the notification once it
		// is tapped.
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 设置通知为自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 获取系统的通知管理器
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent;
		notification.when = System.currentTimeMillis();

		// 有链接时打开网页,否则打开消息详情
		if (!"".equals(message.getNickname()) && !"null".equals(message.getNickname())) {
			// A link opens the main activity on tab 3 in notification web mode; the message id is
			// the request code, so each message gets its own PendingIntent.
			Intent acIntent = new Intent(this, WMMainActivity.class);
			acIntent.putExtra(FragmentWeb.MODE, FragmentWeb.MODE_NOTIFITTION);
			acIntent.putExtra(FragmentWeb.URLNOTIFI, message.getNickname());
			acIntent.putExtra("showTabId", 3);
			pendingIntent = PendingIntent.getActivity(this,
					message.getStatus(), acIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentIntent = pendingIntent;
		}else {
			// Without a link, WMPushMsgActivity gets the title and body as extras and, having no
			// mode extra, shows them directly.
			Intent acIntent = new Intent(this, WMPushMsgActivity.class);
			acIntent.putExtra(WMPushMsgActivity.titleKey, message.getPassword());
			acIntent.putExtra(WMPushMsgActivity.contentKey, message.getToken());
			pendingIntent = PendingIntent.getActivity(this,
					message.getStatus(), acIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentIntent = pendingIntent;
		}
		// 获取远程试图
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				DeviceUtils.getResourceId(this,
						"wm_notifity_backgroud_layout", "layout"));
		// 添加标题
		remoteViews.setTextViewText(DeviceUtils.getResourceId(this,
				"notify_title_tv", "id"), message.getPassword());
		// 添加主题
		remoteViews.setTextViewText(DeviceUtils.getResourceId(this,
				"notify_content_tv", "id"), Html.fromHtml(message.getToken()));
		// 添加时间
		remoteViews.setTextViewText(
				DeviceUtils.getResourceId(this, "notify_time", "id"),
				WMTools.getStringDate());
		// 如果有图片
		if(message.getAccount() != null){
			// An icon URL is still set only if the bitmap was in the cache when parsed or has just
			// loaded, so the cached bitmap is set on the view by name through setImageBitmap.
			remoteViews.setBitmap(
					DeviceUtils.getResourceId(this, "notify_iv", "id"),
					"setImageBitmap",
					WMManager.getInstance(this).getImageManager().getBitmap(message.getAccount()));
		}else{
			// Without an icon URL, the app's notification drawable is shown instead.
			remoteViews.setImageViewResource(DeviceUtils.getResourceId(this, "notify_iv", "id"), DeviceUtils.getResourceId(this, "wm_notifition_icon", "drawable"));
		}
		notification.contentView = remoteViews;
		// The message id is also the notification id, so a later notify with the same id replaces
		// this one.
		notificationManager.notify(message.getStatus(), notification);
		// Static counter of notifications shown while this process runs.
		SdkStats.pushCount++;
		// 记录该消息已推送
		int id = message.getStatus();
		SharedPreferences preferences = getSharedPreferences("TwConfig",
				Context.MODE_PRIVATE);
		// onHandleIntent checks this flag, so later polls skip the id; commit writes it before
		// returning.
		preferences.edit().putBoolean("tmPush" + id, true).commit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HttpEntity httpEntity = null;
		// A null intent does nothing.
		if (null != intent) {
			// debugMode picks the test server address over the normal one.
			String url = SdkConfig.debugMode? SdkConfig.testUrl : SdkConfig.sdkUrl;
			// idx is the current time in milliseconds, so no two request strings are alike.
			String paramString = "appId=" + DeviceUtils.getAppId(this)
					+ "&channelId="
					+ WMManager.getInstance(this).getSdkInitInfo().getExtStr()
					+ "&idx=" + System.currentTimeMillis();
			WMLogger.d(getClass(), "paramString:" + paramString);
			// The query is encoded by Codec and then URL-encoded as UTF-8 so it travels as the
			// single p parameter.
			String tempStr = Codec.encode(paramString);
			httpEntity = HttpUtils
					.request(this,
							url
									+ "/action/user/sendMsgToClient?p="
									+ urlEncode(tempStr,
											"utf-8"));
			// With no response entity this poll ends without a notification.
			if (null != httpEntity) {
				try {
					String str = EntityUtils.toString(httpEntity);
					// An empty body is only logged.
					if (TextUtils.isEmpty(str)) {
						WMLogger.w("string：null");
					} else {
						WMLogger.w("pushstring：" + str);
						JSONArray jaResDate;
						JSONObject joStat = new JSONObject(str);
						// Only STATUS_SUCCESS is processed; any other status drops the reply
						// silently.
						int status = joStat.getInt("status");
						if (status == WMStatusCode.STATUS_SUCCESS) {
					    // data.resDate must exist, or the outer catch ends this poll.
					    jaResDate =	joStat.getJSONObject("data").getJSONArray("resDate");
					    // A new message's index in pendingMessages is the list's size when it is added. The
					    // list only grows, so an icon that arrives after a later poll still finds its message.
					    for (int i = 0; i < jaResDate.length(); i++) {
					      // a message that lacks a field is passed over; the others are still shown
					      try {
					    	JSONObject job=jaResDate.getJSONObject(i);
					    	int Pushid=job.getInt("id");
							SharedPreferences pre = getSharedPreferences("TwConfig", Context.MODE_PRIVATE);
							// Ids already flagged by showNotification are skipped.
							if (!pre.getBoolean("tmPush" + Pushid, false)) {
								UserInfo2 twMessage = new UserInfo2();
								twMessage.setStatus(job.getInt("id"));
								twMessage.setPassword(job.getString("sendTitle"));
								twMessage.setToken(job.getString("sendDetail"));
								twMessage.setNickname(job.getString("sendHref"));
								// A sendIco of "" or of the text "null" leaves the icon URL unset.
								if(!"".equals(job.getString("sendIco")) && !("null".equals(job.getString("sendIco")))){
									twMessage.setAccount(job.getString("sendIco"));
								}
								//加载图片
								boolean iconLoading = twMessage.getAccount() != null && WMManager.getInstance(getApplicationContext()).getImageManager().getBitmap(twMessage.getAccount()) == null;
								if(iconLoading){
									// This service is the callback; the image manager later calls
									// onImageLoaded with this index.
									WMManager.getInstance(getApplicationContext()).getImageManager().loadImage(twMessage.getAccount(), pendingMessages.size(), this); 
								}else{
									// Messages that need no download are marked verified at once,
									// as onImageLoaded does after a successful load.
									twMessage.markVerified();
								}
								pendingMessages.add(twMessage);
								// Messages with no icon or an icon already in the cache are shown
								// from this loop, the others from onImageLoaded.
								if (!iconLoading) {
					        		showNotification(twMessage);
								}
							}
					      } catch (JSONException e) {
					    	e.printStackTrace();
					      }
						}
					}
					}
				} catch (Exception e) {
					// Network, parsing or any other failure ends this poll after logging.
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onImageLoaded(Bitmap bitmap, String imgUrl, int index) {
		// index must be a valid position in pendingMessages; with a loaded bitmap and a matching
		// URL the message is shown with its icon.
		if(bitmap != null && (imgUrl.equals(((UserInfo2)pendingMessages.get(index)).getAccount()))){
			((UserInfo2)pendingMessages.get(index)).markVerified();
			showNotification(((UserInfo2)pendingMessages.get(index)));
		}else{
			((UserInfo2)pendingMessages.get(index)).setAccount(null);
			// The icon URL was cleared just above, so showNotification falls back to the default
			// drawable and the message is still shown.
			showNotification(((UserInfo2)pendingMessages.get(index)));
		}
	}

}
