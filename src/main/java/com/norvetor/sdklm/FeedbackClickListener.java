/*
 * Collects phone, QQ, email and nickname from WMActionActivity's feedback fields and sends them
 * for the current account as request type 8. The request runs in a ServerRequestTask stored in
 * activity.task. No field is checked here, so empty strings are sent as they are.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;

/**
 * 意见反馈提交监听
 * 
 *
 */
final class FeedbackClickListener implements View.OnClickListener {
	
	final WMActionActivity activity;
	
	FeedbackClickListener (WMActionActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String phone = activity.phoneEdit.getText().toString();
		String qq = activity.qqEdit.getText().toString();
		String email = activity.emailEdit.getText().toString();
		String nick = activity.nickEdit.getText().toString();
		//发起意见反馈请求
        UserInfo mUserInfo = new UserInfo();
        // The current user is read from WMManager without a null check, so a logged-in user must
        // exist when this click runs.
        mUserInfo.setAccount(WMManager.getInstance(activity.activity).getCurUserInfo().getAccount());//原麦迷的Mp
        mUserInfo.setEmail(email);
        mUserInfo.setPhone(phone);
        mUserInfo.setQq(qq);
        mUserInfo.setNick(nick);
        mUserInfo.setRequestType(8);
		//发起反馈请求
        activity.task = new ServerRequestTask(activity.activity, mUserInfo, activity.activity);
        activity.task.execute();
	}
	    	
}
