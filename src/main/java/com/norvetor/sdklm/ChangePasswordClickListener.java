/*
 * Reads the current, new and repeated password fields of WMActionActivity and, when all are valid
 * and the two new entries match, sends a password change for the logged-in account to the server.
 * The request runs in a ServerRequestTask that is stored on the activity.
 */
package com.norvetor.sdklm;

import android.view.View;

import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * 修改密码点击
 * 
 *
 */
final class ChangePasswordClickListener implements View.OnClickListener {
	
	final WMActionActivity activity;
	
	ChangePasswordClickListener (WMActionActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String currentPwd = activity.currentPwdEdit.getText().toString();
		String newPwd = activity.newPwdEdit.getText().toString();
		String newPwdAgain = activity.newPwdAgainEdit.getText().toString();
		// Each field must pass DeviceUtils.checkPassword before the match test runs. Because &&
		// short-circuits, the first failing field stops the remaining checks, and nothing else
		// happens on this click.
		if (DeviceUtils.checkPassword(activity, currentPwd) && DeviceUtils.checkPassword(activity, newPwd) && DeviceUtils.checkPassword(activity, newPwdAgain)) {
			if (!newPwd.equals(newPwdAgain)) {
				DeviceUtils.showToast(activity.activity, "新密码不统一，请重新填写");
			} else {
				//重新设置用户密码，并提交服务器
                UserInfo mUserInfo = new UserInfo();
                mUserInfo.setAccount(WMManager.getInstance(activity.activity).getCurUserInfo().getAccount());//原麦迷的Mp
                mUserInfo.setPassword(currentPwd); //原密码
                mUserInfo.setNewPassword(newPwd);  //新密码
                // Request type 2 is the value ServerRequestTask receives for this call.
                // FeedbackClickListener sends 8 for its own request.
                mUserInfo.setRequestType(2);
                
                // The task reference is kept in activity.task, so each successful click replaces
                // the one stored before it.
                activity.task = new ServerRequestTask(activity.activity, mUserInfo, activity.activity);
                activity.task.execute();
			}
		}
	}
	    	
}
