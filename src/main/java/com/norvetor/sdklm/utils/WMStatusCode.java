/*
 * Integer result codes shared by the SDK's account, login, init and payment flows, each with a
 * distinct value. They fall roughly into groups: single digits for app and developer state, 10 to
 * 41 for account and email errors, 80 to 82 for contact format errors, 100 to 102 and 200 to 201
 * for request and init status, and 900 to 999 for failures.
 */
package com.norvetor.sdklm.utils;

public class WMStatusCode {
    
    /** 帐号已存在 */
    public static final int ACCOUT_USED = 10;
    /** 帐号格式不对 */
    public static final int ACCOUT_FORMAT_ERROR = 11;
    /** 密码格式不对 */
    public static final int PWD_FORMAT_ERROR = 12;
    
    /**
     * 未审核的开发者
     */
    public static final int LOCK_CP = 1;
    /**
     * 未审核的应用
     */
    public static final int LOCK_APP = 3;
    /**
     * Highest code here; the 984 to 999 block below holds the other fail_ values, each distinct.
     */
    public static final int FAIL = 999;
    public static final int out_from_login = 900;
    
    
    /*取消支付*/
    public static final int fail_pay_cancel = 949;
    
    /*登陆失败*/
    public static final int fail_login = 948;
    
    /**
     * SUCCESS is 0 while STATUS_SUCCESS is 100. SdkConfig.parseStatusCode returns -1 on an
     * unreadable reply, a value no constant here uses, so a parse failure never equals either.
     */
    public static final int SUCCESS = 0;
    public static final int NO_ACCOUT = 20;
    public static final int LOCK_ACCOUT = 21;
    /** 密码错误 */
    public static final int ERROR_PWD = 22;
    /** key invalid */
    public static final int ERROR_KEY = 23;
    /** 未提供激活邮箱 */
    public static final int ERROR_EMAIL = 30;
    /** 验证码错误 */
    public static final int ERROR_SECURITY_CODE = 31;
    /** 激活成功，但未验证邮箱 */
    public static final int BIND_EMAIL = 32;
    /** 未提供邮箱 */
    public static final int NOT_BIND_EMAIL = 34;
    
    public static final int fail_up_cancel = 990;
    public static final int fail_up_error = 991;
    
    public static final int STATUS_SUCCESS = 100;
    public static final int STATUS_FAIL = 101;
    public static final int REQUEST_INVALID = 102;
    public static final int APP_INVALID = 2;
    public static final int CP_INVALID = 4;
    
    /**
     * The 200 range is used only by these two init codes.
     */
    public static final int INIT_PERMISSION = 200;
    public static final int INIT_COMPONENTS = 201;
    
    /** 渠道商手机号码 */
    public static final int ERROR_FORMAT_PHONE = 80;
    /** 渠道商邮箱 */
    public static final int ERROR_FORMAT_EMAIL = 81;
    /** 渠道商QQ */
    public static final int ERROR_FORMAT_QQ = 82;
    /** 验证码发送失败 */
    public static final int ERROR_SEND_SECURITY_CODE = 33;
    /** 被封账户 未注册 */
    public static final int user_blocked_unregister = 41;
    
    /** 被封账户 未登录 */
    public static final int user_blocked_unlogin = 40;
    
    /*支付失败*/
    public static final int fail_pay=987;
    /*易宝暂不支持此类支付*/
    public static final int fail_yee=984;
    
    /*易宝返回的r1不为1*/
    public static final int fail_yee_r1_not1=993;
    
    /*ali返回不是9000*/
    public static final int fail_ali_not9000=992;
    
    /*appid为空*/
    public static final int fail_appid_null=988;
    
    /*account为空*/
    public static final int fail_account_null=989;
    
    public static final int fail_jsonexception=985;
    
    /*支付验证异常*/
    public static final int fail_runtimeexception=986;
    
    public static final int fail_orderinfo_null=998;
    
    /*tradeno为空*/
    public static final int fail_tradeNo_null=997;
    
    public static final int fail_hamc_error=996;
    /*支付回调地址为空*/
    public static final int fail_urlcallback_null=995;
    
    public static final int fail_exception=994;
    
    /**
     * Sits at 950, next to the 948 and 949 codes, rather than in the 984 to 999 block.
     */
    public static final int fail_pay_maibi=950;

}
