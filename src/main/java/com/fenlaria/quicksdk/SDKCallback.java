/*
 * Implemented by the game; the SDK calls these methods to report login, logout, exit and payment
 * outcomes.
 */
package com.fenlaria.quicksdk;

/**
 * 游戏一侧接收SDK结果的回调, 由游戏在doLogin时传入
 */
public interface SDKCallback {

	// 登录成功, json含platformId/platformUrl/id/token/orderUrl, 由游戏服务器验证
	void onLoginCallback(String json);

	void onLogoutCallback();

	void onExitGameCallback();

	// 充值成功
	void onPayCallback();
}
