/*
 * Holds the SDK's fixed settings: its version strings, the server endpoint URLs and the
 * shared-preferences names. Every endpoint is built from one base address. The system property
 * jzyx.api replaces that base; without it, onLine picks the live or the development host.
 */
package com.zensatra.sdk.core;

public class JZAPI {

	private static final String TAG = "JZAPI";

	/**
	 * The endpoint strings are static finals built once when the class loads, so setting this flag
	 * later does not change them.
	 */
	public static boolean onLine = true;
	
	public static final String API_VERSION_DEFAULT = "1.1";
	
	//sdk版本号自定义
	public static final String SDK_VERSION = "1.1.9.05";
	
	//服务器域名配置（系统属性 jzyx.api 给出另一个地址时用它）
	public static final String API_JZYX = System.getProperty("jzyx.api", onLine ? "https://h5sdk.studio.example/" : "http://dev-h5sdk.partner.example/");

	//公用配置
	public static final String INTERFACE_INIT = API_JZYX + "sdk/device/init";

	//上报接口
	public static final String INTERFACE_SUBMIT = API_JZYX + "user/rd";

	//登录接口
	public static final String API_LOGIN = API_JZYX + "s/a";

	//自动登录接口
	public static final String API_AUTOLOGIN = API_JZYX + "auth/quickLogin";

	//支付接口
	public static final String API_PAY = API_JZYX + "s/p";

	//红包接口
	public static final String API_HB = API_JZYX + "hongbao/lists";

	//个人红包信息查询
	public static final String API_PERSONAL = API_JZYX + "hongbao/personal";

	//日志上报接口
	public static final String API_REPORT = API_JZYX + "log/report";

	//认证接口
	public static final String API_TRI_AUTH = API_JZYX + "auth/ar";

	//心跳接口
	public static final String API_HEART_BEAT = API_JZYX + "user/xt";
	
	//隐私协议接口
	public static final String API_PRIVACY = API_JZYX + "privacy/agreement";

	//游戏分析接口
	public static final String API_ANALYTICS = API_JZYX + "analytics";
	
	//第三方平台绑定接口
	public static final String API_BINDING  = API_JZYX + "auth/binding";
	
	//请求企业统一的uid
	public static final String API_QY_UID = API_JZYX + "sdk/personal/qyu";
	
	//弹窗接口
	public static final String API_POPUP = System.getProperty("jzyx.api") != null ? API_JZYX + "sdk/popups" : (onLine ? "https://h5serv.studio.example/sdk/popups" : "https://dev-h5serv.studio.example/sdk/popups");

	/**
	 * Fixed client-type string.
	 */
	public static final String API_TYPE = "nvandroid";
	
	public static final String LOGIN_API_VER = "2";//登录API版本号

	//SharedPreferences保存信息位置
	public static final String SDK_SP_NAME = "jzgame";

	/**
	 * Key for the first-run flag saved under that preferences file.
	 */
	public static final String SDK_IS_FIRSTRUN = "firstrun";
}
