/*
 * Static SDK settings: debug mode, service addresses, and a debug app id and channel id, plus
 * helpers that pull single fields from a JSON reply. debugMode makes DeviceUtils.getChannelId and
 * getAppId return channelId and appId from here instead of the manifest and init info.
 */
package com.norvetor.sdklm.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置变量
 * 
 */
public final class SdkConfig {

	/** 是否开开发模式 */
	public static boolean debugMode = false;
	
	/** 广告地址 (非https协议的地址) */
	public static String advUrlPrimary = "http://ads1.example";
	/** 广告地址(备份) (非https协议的地址) */
	public static String advUrlSecondary = "http://ads2.example";
	/**平台地址 (非https协议的地址)*/
	public static String sdkUrl = "http://platform.example";
	/**测试地址 */
	public static String testUrl = "http://staging.example:3081";
	/** 开发调试用的APPID*/
	public  static String appId = "YOUR_APP_ID";
	/** 开发调试用的渠道 */
	public static String channelId = "9900001";
	
	/**
	 * 从接口返回数据中 提取 状态码
	 * @param json
	 * @return
	 */
	public  static int parseStatusCode(String json){
		// Returns -1 when the text is not JSON or has no integer "s"; e.g. {"s":0} gives 0.
		int result = -1;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			result = jsonObj.getInt("s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
    /**
     * 从接口返回数据中 提取 返回码
     * @param json
     * @return
     */
    public  static String parseResult(String json){
        // Stays null when the text is not JSON or has no "r".
        String result = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            result = jsonObj.getString("r");
         } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public  static int parseVersion(String json){
        // Gives 0 when "version" cannot be read, so a failed parse looks the same as version 0.
        int result=0;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            result = jsonObj.getInt("version");
         } catch (JSONException e) {
            e.printStackTrace();
        }
		return result;
    }
	
}
