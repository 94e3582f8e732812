/*
 * Shows the signed-in user's account page: nickname, account and coin balance from WMManager's
 * current UserInfo, plus rows that open the password, profile, message, consumption and
 * charge-history screens. Views are found by tag and onClick dispatches on the same tag strings,
 * so a tag renamed in the layout must change in both places. Balance refresh is driven by
 * needRefresh. It is set on first creation and after opening the pay screen, and it makes onResume
 * start a type-7 request. That request's callback shows the result and clears the flag. Logging
 * out notifies the SDK listener and closes the host activity.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.WMStatusCode;

public class FragmentUser extends Fragment implements OnClickListener, OnCallBackListener {

	private ServerRequestTask loadTask;
	private ImageView logoView;
	private TextView accountView, nickView, amountView, chargeView,tipsView;
	private RelativeLayout userInfoLayout, consumeLayout, chargeLayout, updatePwdLayout,msgLayout;
	private Button changeButton;
	/**
	 * True means the next onResume refetches the balance; callback clears it.
	 */
	private boolean needRefresh = false;
	/**
	 * Set when the profile screen is opened and never cleared, so every later onResume re-reads
	 * the nickname.
	 */
	private boolean userInfoChanged = false;

	@Override
	public void callback(int taskId, Object result) {
		// Result is cast to UserInfo, the type onResume sends with the request; this overwrites
		// the bare number onResume wrote with a labelled balance.
		if (taskId == 7) {
			needRefresh = false;
			UserInfo uif = (UserInfo) result;
			amountView.setText("麦币: " + uif.getMiBi());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("wm_person_logo")) {
		} else if (v.getTag().equals("wm_charge_tv")) {
			Intent intent = new Intent(getActivity(), WMPayActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			// Set after starting the pay screen so the balance is refetched when this fragment
			// resumes.
			needRefresh = true;
		} else if (v.getTag().equals("wm_rl_update_pwd")) {
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}else if (v.getTag().equals("wm_rl_userinfo")) {
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 2);
			userInfoChanged = true;
			startActivity(intent);
		}else if (v.getTag().equals("wm_rl_consume_record")) {
			Intent intent = new Intent(getActivity(), WMHistoryActivity.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}else if (v.getTag().equals("wm_rl_charge_record")) {
			Intent intent = new Intent(getActivity(), WMHistoryActivity.class);
			intent.putExtra("mode", 0);
			startActivity(intent);
		}else if (v.getTag().equals("wm_change_btn")) {
			// Logs out before reporting SUCCESS to the listener, then finishes the host activity.
			WMManager.getInstance(getActivity()).sdkLogout();
			WMManager.getInstance(getActivity()).getSdkInitInfo().getSdkListener().onLogout(WMStatusCode.SUCCESS);
			getActivity().finish();
		}else if (v.getTag().equals("wm_refresh_tv")) {
		}else if (v.getTag().equals("wm_rl_msg_lsit")) {
			// Both branches hide the new-message marker. The else branch also records that the
			// current account has read its messages, so onCreateView keeps the marker hidden for
			// that account later. Another account signing in sees the marker again because the
			// stored user no longer matches.
			if(WMManager.getInstance(getActivity()).messagesRead
					&& WMManager.getInstance(getActivity()).messagesReadUser.equals(WMManager.getInstance(getActivity())
							.getCurUserInfo().getAccount())){
				
				tipsView.setVisibility(View.GONE);
			}else{
				WMManager.getInstance(getActivity()).messagesRead = true;
				WMManager.getInstance(getActivity()).messagesReadUser = WMManager.getInstance(getActivity()).getCurUserInfo().getAccount();
				tipsView.setVisibility(View.GONE);
			}
			// Mode 8 is the value sent for the message row, as 1 and 2 are for the password and
			// profile rows above.
			Intent intent = new Intent(getActivity(), WMActionActivity.class);
			intent.putExtra("mode", 8);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(DeviceUtils.getResourceId(getActivity(), "wm_fragment_user", "layout"),
				container, false);

		logoView = (ImageView) view.findViewWithTag("wm_person_logo");
		accountView = (TextView) view.findViewWithTag("wm_account_tv");
		nickView = (TextView) view.findViewWithTag("wm_nick_tv");
		amountView = (TextView) view.findViewWithTag("wm_amount_tv");
		chargeView = (TextView) view.findViewWithTag("wm_charge_tv");
		updatePwdLayout = (RelativeLayout) view.findViewWithTag("wm_rl_update_pwd");
		msgLayout = (RelativeLayout) view.findViewWithTag("wm_rl_msg_lsit");
		tipsView = (TextView) view.findViewWithTag("newTips");
		userInfoLayout = (RelativeLayout) view.findViewWithTag("wm_rl_userinfo");
		consumeLayout = (RelativeLayout) view.findViewWithTag("wm_rl_consume_record");
		chargeLayout = (RelativeLayout) view.findViewWithTag("wm_rl_charge_record");
		changeButton = (Button) view.findViewWithTag("wm_change_btn");

		logoView.setOnClickListener(this);
		chargeView.setOnClickListener(this);
		updatePwdLayout.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		consumeLayout.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		chargeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// The marker shows unless messages were read by the very account now signed in.
		if(WMManager.getInstance(getActivity()).messagesRead
				&& WMManager.getInstance(getActivity()).messagesReadUser.equals(WMManager.getInstance(getActivity())
						.getCurUserInfo().getAccount())){
			tipsView.setVisibility(View.GONE);
		}else{
			tipsView.setVisibility(View.VISIBLE);
		}
		
		String nickname = WMManager.getInstance(getActivity()).getCurUserInfo().getNickName();
		// Both an empty nickname and the literal text "null" fall back to the account name.
		if(!TextUtils.isEmpty(nickname) && !nickname.equals("null")){
			nickView.setText(nickname);
		}else{
			nickView.setText(WMManager.getInstance(getActivity()).getCurUserInfo().getAccount());
		}
		accountView.setText("账号: "+WMManager.getInstance(getActivity()).getCurUserInfo().getAccount());
		
		// The balance request is deferred to onResume, which runs right after the view is created
		// and again after every return from another screen.
		needRefresh = true;// 第一次进来开一个线程
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needRefresh) {
			// The request reuses the shared current UserInfo, marking it with request type 7
			// before handing it to the task.
			UserInfo ui = WMManager.getInstance(getActivity()).getCurUserInfo();
			ui.setRequestType(7);
			loadTask = new ServerRequestTask(getActivity(), ui, this);
			loadTask.execute();
			
			// Until callback arrives, the cached balance shows as a bare number without the label
			// callback adds.
			int amount = WMManager.getInstance(getActivity()).getCurUserInfo().getMiBi();
			amountView.setText(String.valueOf(amount));
		}
		
		if(userInfoChanged){
			String nickname = WMManager.getInstance(getActivity()).getCurUserInfo().getNickName();
			if(!TextUtils.isEmpty(nickname) && !nickname.equals("null")){
				nickView.setText(nickname);
			}else{
				nickView.setText(WMManager.getInstance(getActivity()).getCurUserInfo().getAccount());
			}
		}
	}
	
}
