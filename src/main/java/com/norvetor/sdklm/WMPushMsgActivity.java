/*
 * Screen that shows one notice with an HTML body and a close button. Started with mode equal to
 * modePush, it fetches the notice by id through a ServerRequestTask with request type 17 and
 * renders it when callback gets the reply; otherwise it takes title and content straight from the
 * intent extras. In push mode renderContent therefore runs twice, first with empty fields in
 * onCreate and again after a successful fetch.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class WMPushMsgActivity extends BaseActivity {
	/* 推送标题,内容和id的key */
	public static String titleKey = "title";
	public static String contentKey = "content";
	public static String idKey = "id";
	public static String modeKey = "mode";
	/**
	 * Mode value that makes onCreate fetch the notice from the server instead of reading it from
	 * the extras.
	 */
	public static int modePush = 1;
	private String title;
	private String content;
	/**
	 * -1 means not set; both stay -1 when the intent lacks those extras.
	 */
	private int pushId = -1, mode = -1;
	private TextView titleView, contentView, closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this,
				"wm_push_activity", "layout"));
		
		Intent intent = this.getIntent();
		mode = intent.getIntExtra(modeKey, -1);
		if (mode == modePush) {
			// Without an id extra, -1 is sent as the notice id.
			pushId = intent.getIntExtra(idKey, -1);
			UserInfo uinfo = new UserInfo();
			uinfo.setRequestType(17);
			uinfo.setNoticeId(pushId);
			// The activity is passed as both context and callback receiver; callback handles what
			// 17, the same number as this request type.
			ServerRequestTask task = new ServerRequestTask(this, uinfo, this);
			task.execute();
		} else {
			// The casts need the extras to be Strings; a CharSequence of another type, such as a
			// Spanned, would throw ClassCastException.
			title = (String) intent.getCharSequenceExtra(titleKey);
			content = (String) intent.getCharSequenceExtra(contentKey);
		}
		titleView = (TextView) this.findViewById(DeviceUtils
				.getResourceId(this, "wm_top_title", "id"));
		contentView = (TextView) this.findViewById(DeviceUtils
				.getResourceId(this, "note_content", "id"));
		closeButton = (TextView) this.findViewById(DeviceUtils.getResourceId(this, "wm_tv_close", "id"));
		// In push mode title and content are still null here, so the title is cleared and the body
		// is left as the layout has it.
		renderContent();
	}

	private void  renderContent() {
		titleView.setText(title);
		// The selected state lets the title scroll as a marquee when the layout sets that
		// ellipsize mode.
		titleView.setSelected(true);
		if (!TextUtils.isEmpty(content)) {
			contentView.setText(Html.fromHtml(content));
			// LinkMovementMethod makes link spans in the TextView respond to taps.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = contentView.getText();
			// The text from Html.fromHtml is copied with every URLSpan replaced by a
			// UrlClickableSpan covering the same start and end.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) contentView.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					// The copied URLSpan is taken out, or it would also react to clicks alongside the
					// new span; the other spans (bold, colours) stay.
					style.removeSpan(url);
					// Each new span is built with this activity and the link's URL.
					UrlClickableSpan clickableSpan =  new UrlClickableSpan(this,url.getURL());
					// Start and end come from sp, the original text; the copy holds the same
					// characters, so the offsets match.
					style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				contentView.setText(style);
			}
		}
		// The close button is shown and given a new listener on every render.
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new CloseClickListener(this));
	}
	
	@Override
	public void callback(int what, Object data) {
		// Only what 17, the notice fetch, is handled; other codes are ignored.
		if (what == 17) {
			UserInfo usrInfo = (UserInfo) data;
			// An empty result is treated as a network failure, and nothing is rendered.
			if (TextUtils.isEmpty(usrInfo.getResult())) {
				DeviceUtils.showToast(this, "获取数据失败!请检查网络连接!");
				return;
			}
			JSONObject joInfo = null;
			try {
				joInfo = new JSONObject(usrInfo.getResult());
				// status picks the branch; codes other than success and fail go to
				// handleErrorCode.
				int code = joInfo.getInt("status");
				switch (code) {
				case WMStatusCode.STATUS_SUCCESS:
					if(joInfo.getJSONObject("data") == null)
						DeviceUtils.showToast(this, "11111111");
					else {
						// Both fields are read before rendering; if either is missing, getString
						// throws and the catch leaves the screen as it was.
						title = joInfo.getJSONObject("data").getString("noticeTitle");
						content = joInfo.getJSONObject("data").getString("noticeDetail");
						renderContent();
					}
					break;
				case WMStatusCode.STATUS_FAIL:
					DeviceUtils.showToast(this, "获取公告失败,请检查网络连接!");
					break;
				default:
					handleErrorCode(code);
					break;
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the user sees no message.
				e.printStackTrace();
			}
		}
	}
}
