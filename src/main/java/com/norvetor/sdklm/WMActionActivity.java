/*
 * Hosts several account screens in one activity and picks one from the integer "mode" intent
 * extra: registration, password change, profile editing, customer contact details for password
 * recovery, and a paged message list. onCreate inflates the layout for that mode, binds its views
 * and wires listeners. Each action fills a UserInfo with a request type and runs a
 * ServerRequestTask on the task field, and the result comes back through callback under a
 * resultFlag equal to that request type (1, 2, 8, 14, 16, and 0 for the login that follows
 * registration). In modes 0 and 1 the step field records which ViewFlipper child is showing, and
 * both the return text and the back key read it to decide between flipping back and finishing. The
 * page field carries the message list's position across requests.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvetor.sdklm.entity.MessageItem;
import com.norvetor.sdklm.entity.OnFootListener;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMStatusCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开注册界面的activity
 */
public class WMActionActivity extends BaseActivity implements
		OnFootListener {
	/**
	 * Set once in onCreate and read again by onKeyDown. Layouts exist for 0, 1, 2, 3 and 8; any
	 * other value loads no layout.
	 */
	private int mode;// 0为注册，1为修改密码

	private TextView returnText;// 返回
	TextView titleText;// 标题
	ViewFlipper viewFlipper;
	/**
	 * Screen state for the flipper: 5 is the registration form and 4 the agreement page in mode 0;
	 * 6 is the password form and 7 the find-password page in mode 1.
	 */
	int step;
	/**
	 * Set to this at the start of onCreate, so anonymous listeners and callbacks can use it as the
	 * Context and the callback target.
	 */
	WMActionActivity activity;

	/**
	 * Next page to request; starts at 1 and handleMessageList advances it only after a successful
	 * response that carries a resDate array.
	 */
	int page = 1;
	/**
	 * Sent as the page size, and also the threshold at which handleMessageList appends a
	 * placeholder footer item.
	 */
	private int pageSize = 20;
	/**
	 * Comma-terminated string of read message ids for the current account, reloaded on each call
	 * to markExistingEntries.
	 */
	private StringBuilder contentBuilder;
	private ListView msgListView;
	MessageListAdapter messageAdapter;

	// register
	EditText accountEdit;// 新的用户名
	EditText pwdEdit;// 新的密码
	CheckBox agreeCheckBox;
	private Button registerSubmitButton;// 确定
	private WebView agreementWebView;

	// update password
	private TextView curAccountText;// 当前账号
	private TextView findPwdText;// 忘记密码
	private Button updatePwdButton;
	EditText currentPwdEdit;// 当前密码
	EditText newPwdEdit;// 新的密码
	EditText newPwdAgainEdit;// 再次输入新的密码

	// update userinfo
	private TextView accountText;
	EditText nickEdit;
	EditText phoneEdit;
	EditText qqEdit;
	EditText emailEdit;
	private Button userInfoSubmitButton;

	// part of find password
	private String qqs;// qq联系方式
	private String contactPhone;// 联系电话号码
	private TextView copyText;// 复制
	private TextView callText;// 呼叫
	TextView qqText;// qq号码
	TextView phoneText;// 联系电话

	/**
	 * Default constructor.
	 */
	public WMActionActivity() {
	}

	/**
	 * URL-encodes a value with the given charset; returns null if the charset
	 * is not supported.
	 */
	public static String encodeUrl(String value, String encoding) {
		// Null or empty input yields "" rather than null; null is returned only when the charset
		// is unknown. For example, "a b" in UTF-8 encodes to "a+b".
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		String encoded = null;
		try {
			encoded = URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException ignore) {
			return null;
		}
		return encoded;
	}

	/**
	 * 标记已查看消息条目
	 */
	ArrayList markExistingEntries(ArrayList list) {
		// The read record is reloaded for the current account on every call, so it reflects marks
		// saved since the last page. The returned list holds the same items, with readed set on
		// them in place.
		contentBuilder = DeviceUtils
				.readReadedMsg(
						WMManager.getInstance(activity).getCurUserInfo()
								.getAccount(), activity);
		ArrayList newList = new ArrayList();
		String sb = "," + contentBuilder.toString();
		for (int i = 0; i < list.size(); i++) {
			// Read ids are stored as one string with a comma after each id, so an entry counts as
			// read when ",id," appears in it with a comma put before the first id.
			if (sb.contains("," + ((MessageItem) list.get(i)).id + ",")) {
				((MessageItem) list.get(i)).readed = true;
			}
			newList.add(list.get(i));
		}
		return newList;
	}

	/**
	 * Binds the contact views and fills them from the values cached in WMManager, or fetches them
	 * first when missing. The copy and call listeners read the qqs and contactPhone fields at
	 * click time, so values filled in later by callback are used too.
	 */
	private void initContactViews() {
		qqText = (TextView) findViewById(DeviceUtils
				.getResourceId(this, "wm_qq_tv", "id"));
		phoneText = (TextView) findViewById(DeviceUtils
				.getResourceId(this, "wm_phone_tv", "id"));
		// /得到客服联系信息
		qqs = WMManager.getInstance(this).getQQs();
		contactPhone = WMManager.getInstance(this)
				.getContactPhone();
		// Only null triggers the fetch; an empty cached string is shown as is. On the fetch path,
		// callback's flag-9 branch re-reads both values and calls showContacts.
		if (qqs == null || contactPhone == null) {
			task = new ServerRequestTask(this, null, this);
			task.execute();
		} else {
			showContacts();
		}
		copyText = (TextView) findViewById(DeviceUtils
				.getResourceId(this, "wm_copy_tv", "id"));
		callText = (TextView) findViewById(DeviceUtils
				.getResourceId(this, "wm_call_tv", "id"));
		copyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		callText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		copyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 复制到剪贴板
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies only the last "_" part; for example, "x_12345" copies "12345", and a
				// value without "_" is copied whole.
				if (!TextUtils.isEmpty(qqs)) {
					String[] qqsArray = qqs.split("_");
					cm.setText(qqsArray[qqsArray.length - 1]);
					DeviceUtils.showToast(
							WMActionActivity.this, "已复制QQ到粘贴板!");
				}

			}
		});
		callText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils
						.dialPhone(WMActionActivity.this,
								contactPhone);
			}
		});
	}

	/**
	 * Needs qqText and phoneText already bound; initContactViews binds them before either of its
	 * paths can reach here.
	 */
	private void showContacts() {
		if (!TextUtils.isEmpty(qqs)) {
			String[] qqsArray = qqs.split("_");
			qqText.setText(qqsArray[qqsArray.length - 1]);
		}
		phoneText.setText(contactPhone);
	}

	/**
	 * 处理和显示消息列表
	 */
	private void handleMessageList(UserInfo dataInfo) {
		ArrayList newsList = new ArrayList();
		// An empty response only shows a toast; the adapter and page stay unchanged.
		if (TextUtils.isEmpty(dataInfo.getResult())) {
			DeviceUtils.showToast(activity, "获取数据失败!请检查网络连接!");
		} else {
			try {
				JSONObject json = new JSONObject(dataInfo.getResult());
				int status = json.getInt("status");
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:
					if (null != json.getJSONObject("data").optJSONArray(
							"resDate")) {
						newsList = MessageItem.fromJsonArray(json.getJSONObject("data")
								.getJSONArray("resDate"));
						page++;
					} else {
						DeviceUtils.showToast(activity, "暂无用户公告信息");
					}
					break;
				case WMStatusCode.STATUS_FAIL:
					DeviceUtils.showToast(activity, "获取列表数据失败,请检查网络连接!");
					break;
				default:
					// Any status other than success or fail goes to handleErrorCode.
					handleErrorCode(status);
					break;
				}
			} catch (JSONException e) {
				// On a parse error newsList stays empty, so nothing is appended but the adapter is
				// still notified below.
				e.printStackTrace();
			}
			if (newsList.size() > 0) {
				newsList = markExistingEntries(newsList);
			}
			for (int i = 0; i < newsList.size(); i++) {
				messageAdapter.add(newsList.get(i));
			}
			// A full page gets an empty MessageItem footer: 20 items gives 20 > 19 and a footer is
			// added, while 19 items gives no footer.
			if (newsList.size() > pageSize - 1) {
				messageAdapter.add(new MessageItem());
			}
			messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 回调处理网络请求
	 */
	@Override
	public void callback(int resultFlag, Object result) {
		// Stays -1 when the response cannot be parsed, so in the flag 1, 2 and 8 branches a bad
		// body reaches the default case and handleErrorCode(-1).
		int status = -1;
		if (resultFlag == 1) {
			// 注册
			UserInfo userInfo = (UserInfo) result;
			if (TextUtils.isEmpty(userInfo.getResult())) {
				DeviceUtils
						.showToast(activity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(userInfo.getResult());
					status = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:// 注册成功
					DeviceUtils.showToast(activity, "注册成功!");

					// After a successful registration the account and password are saved, and the
					// same UserInfo is sent again as request type 0 to log in; that result returns
					// as flag 0 below.
					WMManager.getInstance(activity).saveAccPwd(
							userInfo, true);
					userInfo.setRegistered(true);
					// 登录
					userInfo.setRequestType(0);
					task = new ServerRequestTask(activity, userInfo,
							activity);
					task.execute();
					break;
				case WMStatusCode.STATUS_FAIL:// 注册失败
					DeviceUtils.showToast(activity, "注册失败,请检查网络连接!");
					break;
				default:
					handleErrorCode(status);
					break;
				}

			}
		} else if (resultFlag == 0) {
			// 注册成功返回登录
			UserInfo user = (UserInfo) result;
			// Handles the login that follows a successful registration, by passing the returned
			// UserInfo to handleLoginResult.
			handleLoginResult(user);

		} else if (resultFlag == 2) {
			// 修改密码返回
			UserInfo userInfo = (UserInfo) result;
			if (TextUtils.isEmpty(userInfo.getResult())) {
				DeviceUtils
						.showToast(activity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(userInfo.getResult());
					status = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:// 修改成功
					DeviceUtils.showToast(activity, "密码成功!");
					// The in-memory current user takes the new password before saveAccPwd runs,
					// and then the screen closes.
					WMManager.getInstance(activity).getCurUserInfo()
							.setPassword(userInfo.getNewPassword());
					WMManager.getInstance(activity).saveAccPwd(
							userInfo, true);
					finish();
					break;
				case WMStatusCode.STATUS_FAIL:// 修改失败
					DeviceUtils.showToast(activity, "修改失败,请检查网络连接!");
					break;
				default:
					handleErrorCode(status);
					break;
				}
			}
		} else if (resultFlag == 8) {
			// 提交个人资料
			UserInfo userInfo = (UserInfo) result;
			if (TextUtils.isEmpty(userInfo.getResult())) {
				DeviceUtils
						.showToast(activity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(userInfo.getResult());
					status = json.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
				case WMStatusCode.STATUS_SUCCESS:// 成功
					DeviceUtils.showToast(activity, "资料已成功提交!");
					// The submitted profile values are copied into the current user only after the
					// server reports success.
					WMManager.getInstance(activity).getCurUserInfo()
							.setPhone(userInfo.getPhone());
					WMManager.getInstance(activity).getCurUserInfo()
							.setNick(userInfo.getNickName());
					WMManager.getInstance(activity).getCurUserInfo()
							.setEmail(userInfo.getEmail());
					WMManager.getInstance(activity).getCurUserInfo()
							.setQq(userInfo.getQq());
					finish();
					break;
				case WMStatusCode.STATUS_FAIL:// 失败
					DeviceUtils.showToast(activity, "提交失败,请检查网络连接!");
					break;
				default:
					handleErrorCode(status);
					break;
				}
			}

		} else if (resultFlag == 9) {
			// 得到qq和客服电话
			qqs = WMManager.getInstance(this).getQQs();
			contactPhone = WMManager.getInstance(this)
					.getContactPhone();
			showContacts();
		} else if (resultFlag == 14) {
			// 获取用户资料
			UserInfo userInfo = (UserInfo) result;
			if (TextUtils.isEmpty(userInfo.getResult())) {
				DeviceUtils.showToast(activity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(userInfo.getResult());
					status = json.getInt("status");
					switch (status) {
					case WMStatusCode.STATUS_SUCCESS:// 成功
						JSONObject dataJos = json.getJSONObject("data");
						if (null != dataJos) {
							phoneEdit.setText(dataJos
									.getString("bindMobile"));
							qqEdit.setText(dataJos.getString("bindQq"));
							emailEdit.setText(dataJos
									.getString("bindEmail"));
							nickEdit.setText(dataJos
									.getString("realName"));
						}
						break;
					case WMStatusCode.STATUS_FAIL:// 失败

						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (resultFlag == 16) {
			// 消息列表
			handleMessageList((UserInfo) result);
		} else if (resultFlag == 17) {
			// 消息详情
			UserInfo userInfo = (UserInfo) result;
			if (TextUtils.isEmpty(userInfo.getResult())) {
				DeviceUtils
						.showToast(activity, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject json = new JSONObject(userInfo.getResult());
					status = json.getInt("status");
					switch (status) {
					case WMStatusCode.STATUS_SUCCESS:// 成功
						JSONObject jos = json.getJSONObject("data");
						if (null != jos) {
							// 打开公告页面
							String title = json.getJSONObject("data")
									.getString("noticeTitle");
							String info = json.getJSONObject("data").getString(
									"noticeDetail");

							Intent intent = new Intent(activity,
									WMPushMsgActivity.class);
							intent.putExtra(WMPushMsgActivity.titleKey, title);
							intent.putExtra(WMPushMsgActivity.contentKey, info);
							startActivity(intent);
						} else {
							DeviceUtils.showToast(activity, "");
						}
						break;
					case WMStatusCode.STATUS_FAIL:// 失败
						DeviceUtils.showToast(activity, "获取公告失败,请检查网络连接!");
						break;
					default:
						handleErrorCode(status);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// 0注册, 1修改密码, 2完善信息, 3忘记密码, 8消息列表
		mode = getIntent().getIntExtra("mode", -1);
		if (mode == 0) {
			setContentView(DeviceUtils.getResourceId(this,
					"wm_mode_register", "layout"));
		} else if (mode == 1) {
			setContentView(DeviceUtils.getResourceId(this,
					"wm_mode_update_pwd", "layout"));
		} else if (mode == 2) {
			setContentView(DeviceUtils.getResourceId(this,
					"wm_mode_userinfo", "layout"));
		} else if (mode == 3) {
			setContentView(DeviceUtils.getResourceId(this,
					"wm_mode_find_pwd", "layout"));
		} else if (mode == 8) {
			setContentView(DeviceUtils.getResourceId(this,
					"wm_mode_list_msg", "layout"));
		}
		// Every mode layout needs these two views; the return text is made visible in all modes
		// and gets its handler per mode below.
		titleText = (TextView) findViewById(DeviceUtils.getResourceId(this,
				"wm_top_title", "id"));
		returnText = (TextView) findViewById(DeviceUtils.getResourceId(this,
				"wm_tv_return", "id"));
		returnText.setVisibility(View.VISIBLE);
		if (mode == 0) {// 新用户注册
			accountEdit = (EditText) findViewById(DeviceUtils
					.getResourceId(this, "wm_account_ed", "id"));
			pwdEdit = (EditText) findViewById(DeviceUtils.getResourceId(this,
					"wm_pwd_ed", "id"));
			agreeCheckBox = (CheckBox) findViewById(DeviceUtils
					.getResourceId(this, "wm_cb", "id"));
			registerSubmitButton = (Button) findViewById(DeviceUtils
					.getResourceId(this, "wm_btn_submit", "id"));
			agreementWebView = (WebView) findViewById(DeviceUtils
					.getResourceId(this, "wm_webview", "id"));
			viewFlipper = (ViewFlipper) findViewById(DeviceUtils
					.getResourceId(this, "wm_viewflipper", "id"));
			// Starts on the registration form, child 0 of the flipper.
			step = 5;
			titleText.setText("新用户注册");

			// The agreement page is loaded from the app's assets. Setting a WebViewClient keeps
			// link navigation inside this WebView.
			agreementWebView.getSettings().setJavaScriptEnabled(true);
			// Transparent, so the layout background shows through.
			agreementWebView.setBackgroundColor(Color.TRANSPARENT);
			agreementWebView.setWebViewClient(new WebViewClient() {
			});

			agreementWebView
					.loadUrl("file:///android_asset/html/agreement.html");

			// Builds a default account name: "wm" plus the milliseconds modulo 100000000,
			// zero-padded to 8 digits. For example, 1234567 becomes "wm01234567" and 12345678
			// stays "wm12345678".
			String currentTimeMillis = String.valueOf(System
					.currentTimeMillis() % 100000000);
			String newName = "";
			if (currentTimeMillis.length() == 7) {
				newName = "wm0" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 6) {
				newName = "wm00" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 5) {
				newName = "wm000" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 4) {
				newName = "wm0000" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 3) {
				newName = "wm00000" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 2) {
				newName = "wm000000" + currentTimeMillis;
			} else if (currentTimeMillis.length() == 1) {
				newName = "wm0000000" + currentTimeMillis;
			} else {
				newName = "wm" + currentTimeMillis;
			}
			accountEdit.setText(newName);
			// 默认密码随机生成, 与账号无关
			String newPwd = String.format("%06d",
					new SecureRandom().nextInt(1000000));
			pwdEdit.setText(newPwd);
			final TextView ptTextView = (TextView) findViewById(DeviceUtils
					.getResourceId(this, "wm_protocol_tv", "id"));
			// Shows the agreement page, child 1, and records step 4 so that return and back go to
			// the form.
			ptTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					viewFlipper.setDisplayedChild(1);
					step = 4;
					titleText.setText("用户协议");
				}
			});
			// Does the same as the mode 0 back-key branch in onKeyDown: from the agreement page it
			// returns to the form, and from the form it finishes.
			returnText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (step != 5) {
						if (step == 4) {
							viewFlipper.setDisplayedChild(0);
							step = 5;
							titleText.setText("新用户注册");
						}

					} else {
						finish();
					}
				}
			});
			registerSubmitButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only a blank account after trimming is rejected here; the "wm" prefix is
					// only warned about by the text watcher.
					if (accountEdit.getText() != null
							&& TextUtils.isEmpty(accountEdit.getText()
									.toString().trim())) {
						DeviceUtils.showToast(activity, "请输入游戏账号!");
						return;
					}
					if (!agreeCheckBox.isChecked()) {
						DeviceUtils.showToast(activity, "您还未同意用户协议!");
						return;
					}

					// Request type 1; the result arrives in callback under flag 1.
					UserInfo userInfo = new UserInfo();
					userInfo.setAppId(WMManager.getInstance(
							WMActionActivity.this).getAppid());
					userInfo.setAccount(accountEdit.getText().toString());
					userInfo.setPassword(pwdEdit.getText().toString());
					userInfo.setRequestType(1);
					userInfo.setShowProgress(true);
					task = new ServerRequestTask(WMActionActivity.this,
							userInfo, WMActionActivity.this);
					task.execute();
				}

			});

			accountEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Warns on every text change whose first two characters are not "wm",
					// including while fewer than two characters remain, such as after deleting
					// down to "w"; input is never blocked.
					if (s.length() >= 2) {
						if (s.charAt(0) == 'w' && s.charAt(1) == 'm') {

						} else {
							DeviceUtils.showToast(
									WMActionActivity.this,
									"游戏账号只能以wm开头!");
						}
					} else {
						DeviceUtils.showToast(WMActionActivity.this,
								"游戏账号只能以wm开头!");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} else if (mode == 1) {// 修改密码
			viewFlipper = (ViewFlipper) findViewById(DeviceUtils
					.getResourceId(this, "wm_viewflipper", "id"));
			// Starts on the password form; step 7 marks the find-password page.
			step = 6;
			titleText.setText("修改密码");
			curAccountText = (TextView) findViewById(DeviceUtils
					.getResourceId(this, "wm_cur_account", "id"));
			findPwdText = (TextView) findViewById(DeviceUtils
					.getResourceId(this, "wm_find_pwd_tv", "id"));
			updatePwdButton = (Button) findViewById(DeviceUtils
					.getResourceId(this, "wm_btn_submit", "id"));
			currentPwdEdit = (EditText) findViewById(DeviceUtils
					.getResourceId(this, "wm_cur_pwd", "id"));
			newPwdEdit = (EditText) findViewById(DeviceUtils
					.getResourceId(this, "wm_new_pwd", "id"));
			newPwdAgainEdit = (EditText) findViewById(DeviceUtils
					.getResourceId(this, "wm_new_pwd_again", "id"));
			curAccountText.setText("当前帐号:  "
					+ WMManager.getInstance(activity)
							.getCurUserInfo().getAccount());
			// Binds the contact views used on the find-password page, and may start a request for
			// them.
			initContactViews();
			findPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Shows the find-password page, child 1; only the back key returns from it to the
			// form.
			findPwdText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewFlipper.setDisplayedChild(1);
					step = 7;
					titleText.setText("找回密码");
				}
			});
			// Unlike the back key, this always finishes, even while the find-password page is
			// showing.
			returnText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			updatePwdButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and the first failure shows a toast and stops;
					// comparisons use the text exactly, without trimming.
					if (TextUtils.isEmpty(currentPwdEdit.getText()
							.toString())) {
						DeviceUtils.showToast(activity, "请输入当前密码!");
						return;
					}
					if (TextUtils.isEmpty(newPwdEdit.getText().toString())) {
						DeviceUtils.showToast(activity, "请输入新密码!");
						return;
					}
					if (TextUtils.isEmpty(newPwdAgainEdit.getText()
							.toString())) {
						DeviceUtils.showToast(activity, "请输入重复新密码!");
						return;
					}
					if (currentPwdEdit.getText().toString()
							.equals(newPwdEdit.getText().toString())) {
						DeviceUtils
								.showToast(activity, "当前密码与新密码相同!");
						return;
					}
					if (!newPwdAgainEdit.getText().toString()
							.equals(newPwdEdit.getText().toString())) {
						DeviceUtils.showToast(activity, "两次新密码不一致!");
						return;
					}
					// password carries the current password and newPassword the new one; request
					// type 2 returns as flag 2.
					UserInfo userInfo = new UserInfo();
					userInfo.setAppId(WMManager.getInstance(
							WMActionActivity.this).getAppid());
					userInfo.setAccount(WMManager.getInstance(
							WMActionActivity.this).getCurUserInfo()
							.getAccount());
					userInfo.setPassword(currentPwdEdit.getText().toString());
					userInfo.setNewPassword(newPwdEdit.getText().toString());
					userInfo.setRequestType(2);
					userInfo.setShowProgress(true);
					task = new ServerRequestTask(WMActionActivity.this,
							userInfo, WMActionActivity.this);
					task.execute();
				}
			});
		} else {
			if (mode == 2) {// 完善信息
				titleText.setText("完善信息");
				accountText = (TextView) findViewById(DeviceUtils.getResourceId(
						this, "wm_account", "id"));
				nickEdit = (EditText) findViewById(DeviceUtils.getResourceId(this,
						"wm_nick", "id"));
				accountText.setText(WMManager.getInstance(activity)
						.getCurUserInfo().getAccount());
				phoneEdit = (EditText) findViewById(DeviceUtils.getResourceId(this,
						"wm_phone", "id"));
				qqEdit = (EditText) findViewById(DeviceUtils.getResourceId(this,
						"wm_qq", "id"));
				emailEdit = (EditText) findViewById(DeviceUtils.getResourceId(this,
						"wm_email", "id"));
				// Fetches the existing profile as request type 14 so that callback's flag-14
				// branch can prefill the four fields.
				UserInfo userInfo = new UserInfo();
				userInfo.setAccount(WMManager.getInstance(activity)
						.getCurUserInfo().getAccount());
				userInfo.setRequestType(14);
				task = new ServerRequestTask(activity, userInfo, activity);
				task.execute();
				userInfoSubmitButton = (Button) findViewById(DeviceUtils
						.getResourceId(this, "wm_btn_submit", "id"));
				userInfoSubmitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends all four fields as typed, empty ones included, as request type 8.
						UserInfo userInfo = new UserInfo();
						userInfo.setAppId(WMManager.getInstance(
								WMActionActivity.this).getAppid());
						userInfo.setAccount(WMManager.getInstance(
								WMActionActivity.this).getCurUserInfo()
								.getAccount());
						userInfo.setNick(nickEdit.getText().toString());
						userInfo.setEmail(emailEdit.getText().toString());
						userInfo.setQq(qqEdit.getText().toString());
						userInfo.setPhone(phoneEdit.getText().toString());
						userInfo.setRequestType(8);
						userInfo.setShowProgress(true);
						task = new ServerRequestTask(WMActionActivity.this,
								userInfo, WMActionActivity.this);
						task.execute();
					}
				});
			} else if (mode == 3) {// 忘记密码
				titleText.setText("忘记密码");
				// Shows only the contact details.
				initContactViews();
			} else if (mode == 8) {// 消息列表
				titleText.setText("消息列表");
				msgListView = (ListView) findViewById(DeviceUtils
						.getResourceId(this, "msg_list", "id"));
				messageAdapter = new MessageListAdapter(this, activity,
						msgListView, WMActionActivity.this);
				msgListView.setAdapter(messageAdapter);
				msgListView.setOnItemClickListener(new MessageItemClickListener(this));

				messageAdapter.notifyDataSetChanged();
				// Requests the first page (page 1, size 20) as type 16; the response goes through
				// callback to handleMessageList.
				UserInfo userInfo = new UserInfo();
				userInfo.setPage(page);
				userInfo.setPageSize(pageSize);
				userInfo.setRequestType(16);
				task = new ServerRequestTask(activity, userInfo, this);
				task.execute();

			}
			// In modes 2, 3 and 8 the return text simply finishes.
			returnText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * 后台进行数据加载
	 * 
	 */
	private class NoticeLoadTask extends
			AsyncTask<Void, Void, ArrayList> {

		@Override
		protected ArrayList doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ArrayList newsItems = new ArrayList();
			UserInfo userInfo = new UserInfo();
			userInfo.setPage(page);
			userInfo.setPageSize(pageSize);
			userInfo.setRequestType(16);
			task = new ServerRequestTask(activity, userInfo, activity);
			task.execute();
			return newsItems;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			// Loading is cleared when the wait ends, which can be before the page's response has
			// arrived.
			WMLogger.w("执行完加载页面，设置loading为false");
			messageAdapter.setLoading(false);
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFootDataLoading() {
		messageAdapter.setLoading(true);
		WMLogger.w("设置loading为true");
		new com.norvetor.sdklm.NoticeLoadTask(this)
				.execute();
	}

	@Override
	public void onFootDataLoadCompeted() {
	}

	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// For the back key: mode 0 flips the agreement page back to the form or finishes from the
		// form; mode 1 flips step 7 back to 6 or finishes from 6; every other mode finishes. The
		// key is always reported as handled, and other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode == 0) {
				if (step != 5) {
					if (step == 4) {
						viewFlipper.setDisplayedChild(0);
						step = 5;
						titleText.setText("新用户注册");
					}
				} else {
					finish();
				}
			} else if (mode == 1) {
				if (step != 6) {
					if (step == 7) {
						step = 6;
						viewFlipper.setDisplayedChild(0);
						titleText.setText("修改密码");
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, msg);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE
				.getValue()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
