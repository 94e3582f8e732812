/*
 * Game-side callbacks through which the SDK reports its init, login, pay and logout results.
 */
package com.sdklm.listener;

import com.sdklm.entity.CallbackInfo;

/**
 * 游戏接收SDK结果的回调。code为0表示成功，其它值为状态码。
 */
public interface OnSDKListener {

	void onInit(int code);

	void onLogin(CallbackInfo info, int code);

	void onPay(int code);

	void onLogout(int code);
}
