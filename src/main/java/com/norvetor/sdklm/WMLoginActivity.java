/*
 * Runs the SDK login screen: it fills in customer-service contact lines, prefills the newest
 * stored account, and builds a popup of the other stored accounts. Contact details come from
 * WMManager when cached; otherwise a ServerRequestTask fetches them and callback type 9 fills the
 * views. When the newest account has a remembered password and autoLogin is set, a LoadingDialog
 * is shown with this activity as its OnAutoLoginCallBackListener. onResult then sends the login
 * request, and callback type 0 hands the result to handleLoginResult. Pressing back reports
 * out_from_login to the SDK listener before closing.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdklm.entity.CallbackInfo;
import com.norvetor.sdklm.entity.AccoutPwdInfo;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnAutoLoginCallBackListener;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.widget.SpinerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class WMLoginActivity extends BaseActivity implements OnAutoLoginCallBackListener {
	/**
	 * Assigned in onCreate and used there as the Context for several resource lookups.
	 */
	public static WMLoginActivity instance;

	private Button fastRegisterButton;
	private Button loginButton;
	private TextView titleView;

	private TextView findPwdView;
	CheckBox rememberPasswordBox;
	EditText accountEdit;
	EditText pwdEdit;
	private LinearLayout moreAccountLayout;

	SpinerPopupWindow accountPopup;
	LinearLayout accountLayout;

	private LinearLayout infoLayout;
	private TextView qqView;
	private TextView phoneView;
	private TextView worktimeView;

	/**
	 * Popup entries, built in onCreate as "name+password" or just "name", newest first, leaving
	 * out the account already prefilled in the edit box.
	 */
	List accountHistory = new ArrayList();
	/**
	 * Overwritten in onCreate from the "autoLogin" intent extra, which falls back to true when the
	 * extra is absent.
	 */
	private boolean autoLogin = true;

	/**
	 * Always requests auto login, so a remembered password starts the LoadingDialog as soon as the
	 * screen opens.
	 */
	public static final void launch(Activity activity) {
		Intent intent = new Intent(activity, WMLoginActivity.class);
		intent.putExtra("autoLogin", true);
		activity.startActivity(intent);
	}

	// 历史账号格式为 "账号+密码" 或仅 "账号"
	void selectAccount(int index) {
		// The entry is split at the first plus sign. "abc+123" fills abc and 123 and ticks
		// remember-password; "abc+" or "abc+null" fills abc, clears the password and unticks it.
		// The literal "null" is checked because onCreate appends any non-empty stored password as
		// text.
		if (index >= 0 && index <= accountHistory.size()) {
			String account = (String) accountHistory.get(index);
			if (account.contains("+")) {
				accountEdit.setText(account.substring(0, account.indexOf("+")));
				String pwd = account.substring(account.indexOf("+") + 1, account.length());
				if (!TextUtils.isEmpty(pwd) && !pwd.equals("null")) {
					rememberPasswordBox.setChecked(true);
					pwdEdit.setText(pwd);
				} else {
					rememberPasswordBox.setChecked(false);
					pwdEdit.setText("");
				}
			} else {
				rememberPasswordBox.setChecked(false);
				accountEdit.setText(account);
				pwdEdit.setText(null);
			}
		}
	}

	void showAccountPopup() {
		// The popup is 94% of the account row's width and shifted right by 3%, so it is centred.
		// For a 500 px row, the popup is 470 px wide at x offset 15, leaving 15 px on each side.
		accountPopup.setWidth((int) (accountLayout.getWidth() * 0.94));
		accountPopup.showAsDropDown(accountLayout, (int) (accountLayout.getWidth() * 0.03), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(DeviceUtils.getResourceId(this, "wm_activity_login", "layout"));
		autoLogin = getIntent().getBooleanExtra("autoLogin", true);
		infoLayout = (LinearLayout) findViewById(DeviceUtils.getResourceId(instance, "info_lay", "id"));
		infoLayout.setVisibility(View.VISIBLE);
		qqView = (TextView) findViewById(DeviceUtils.getResourceId(instance, "qq", "id"));
		phoneView = (TextView) findViewById(DeviceUtils.getResourceId(instance, "phone", "id"));
		worktimeView = (TextView) findViewById(DeviceUtils.getResourceId(instance, "worktime", "id"));
		titleView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_top_title", "id"));
		titleView.setText("用户登录");
		fastRegisterButton = (Button) findViewById(DeviceUtils.getResourceId(this, "wm_btn_fast_register", "id"));
		loginButton = (Button) findViewById(DeviceUtils.getResourceId(this, "wm_btn_login", "id"));
		findPwdView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_find_pwd_tv", "id"));
		findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		rememberPasswordBox = (CheckBox) findViewById(DeviceUtils.getResourceId(this, "wm_checkbox", "id"));
		accountEdit = (EditText) findViewById(DeviceUtils.getResourceId(this, "wm_account_ed", "id"));
		pwdEdit = (EditText) findViewById(DeviceUtils.getResourceId(this, "wm_pwd_ed", "id"));
		moreAccountLayout = (LinearLayout) findViewById(DeviceUtils.getResourceId(this, "wm_more_account", "id"));

		// With no cached QQ string, the server is queried and callback type 9 later fills the
		// three contact views. With a cached string, they are filled right away.
		if (TextUtils.isEmpty(WMManager.getInstance(this).getQQs())) {
			new ServerRequestTask(this, null, this).execute();
		} else {
			// Cached QQ numbers are joined by underscores, and only the last one is shown here;
			// "111_222" displays 222.
			String[] qqs = WMManager.getInstance(this).getQQs().split("_");
			qqView.setText("客服QQ: " + qqs[qqs.length -1]);
			phoneView.setText("客服电话: " + WMManager.getInstance(this).getContactPhone());
			worktimeView.setText("服务时间: " + WMManager.getInstance(this).getServiceTime());
		}

		// The last stored entry is treated as the most recent and is the one prefilled below.
		List accountInfo = WMManager.getInstance(this).getAllAccAndPwd();

		int count = accountInfo.size();
		// The dropdown toggle only appears when there is at least one account besides the
		// prefilled one. INVISIBLE keeps its space in the layout.
		if (count > 1) {
			moreAccountLayout.setVisibility(View.VISIBLE);
		} else {
			moreAccountLayout.setVisibility(View.INVISIBLE);
		}
		if (count > 0) {
			accountEdit.setText(((AccoutPwdInfo) accountInfo.get(count - 1)).getName());
			if (TextUtils.isEmpty(((AccoutPwdInfo) accountInfo.get(count - 1)).getPwd())
					|| (((AccoutPwdInfo) accountInfo.get(count - 1)).getPwd().equals("null"))) {
				pwdEdit.setText("");
				rememberPasswordBox.setChecked(false);
			} else {
				rememberPasswordBox.setChecked(true);
				pwdEdit.setText(((AccoutPwdInfo) accountInfo.get(count - 1)).getPwd());
				// Auto login only starts when a password is remembered and the flag is set;
				// without a password the user must type one and tap login.
				if (autoLogin) {
					LoadingDialog dialog = new LoadingDialog(this, 3, this);
					dialog.show();
				}
			}
		}

		// Walks from newest to oldest and skips the prefilled name. Stored [a, b, c] where b has
		// password pw prefills c and yields history ["b+pw", "a"].
		for (int i = accountInfo.size() - 1; i >= 0; i--) {
			if (!((AccoutPwdInfo) accountInfo.get(i)).getName().equals(accountEdit.getText().toString())) {

				String accFormat = ((AccoutPwdInfo) accountInfo.get(i)).getName();
				if (!TextUtils.isEmpty(((AccoutPwdInfo) accountInfo.get(i)).getPwd())) {
					accFormat += "+" + ((AccoutPwdInfo) accountInfo.get(i)).getPwd();
				}
				accountHistory.add(accFormat);
			}
		}

		accountLayout = (LinearLayout) findViewById(DeviceUtils.getResourceId(this, "wm_layout_account", "id"));
		// The popup gets the history list; a selection is routed through AccountItemSelectListener
		// to this activity.
		accountPopup = new SpinerPopupWindow(this);
		accountPopup.setItems(accountHistory);
		accountPopup.setItemSelectListener(new AccountItemSelectListener(this));

		fastRegisterButton.setOnClickListener(new FastRegisterClickListener(this));
		loginButton.setOnClickListener(new LoginClickListener(this));
		findPwdView.setOnClickListener(new FindPwdClickListener(this));
		moreAccountLayout.setOnClickListener(new MoreAccountClickListener(this));
		accountEdit.addTextChangedListener(new AccountTextWatcher(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back tells the game's SDK listener that login was abandoned, passing an empty
		// CallbackInfo, then closes and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CallbackInfo ci = new CallbackInfo();
			WMManager.getInstance(this).getSdkInitInfo().getSdkListener().onLogin(ci, WMStatusCode.out_from_login);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callback(int type, Object obj) {
		// Type 0 carries the UserInfo result of a login request; type 9 means the contact details
		// are now in WMManager.
		if (type == 0) {
			handleLoginResult((UserInfo) obj);
		} else if (type == 9) {
			String[] qqs = WMManager.getInstance(this).getQQs().split("_");
			qqView.setText("客服QQ: " + qqs[0]);
			phoneView.setText("客服电话: " + WMManager.getInstance(this).getContactPhone());
			worktimeView.setText("服务时间: " + WMManager.getInstance(this).getServiceTime());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation is re-applied on every resume from the SDK-wide setting.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE.getValue()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onResult(boolean login) {
		// If auto login is declined the screen simply stays open for manual entry.
		if (!login) {
			return;
		}
		String safeAccount = accountEdit.getText().toString();
		String safePwd = pwdEdit.getText().toString();
		UserInfo userInfo = new UserInfo();
		userInfo.setAccount(safeAccount);
		userInfo.setPassword(safePwd);
		// The current field values are sent as request type 0, so the answer comes back through
		// callback type 0.
		userInfo.setAutoLogin(true);
		userInfo.setRequestType(0);
		task = new ServerRequestTask(WMLoginActivity.this, userInfo, this);
		task.execute();
	}

}
