/*
 * Collects string constants, each valued as its own name, so other code can refer to one spelling
 * of each key instead of repeating the literal; nothing here holds state or logic.
 */
package com.eltevo;

public class UtilContent {

	/**
	 * 是否首次打开应用
	 */
	public static final String LAUNCH = "LAUNCH";
	
	/**
	 * 共享参数
	 */
	public static final String MH_SHARED = "MH_SHARED";

	/**
	 * 用户当前sessionID
	 */
	public static final String MH_SESSIONID = "MH_SESSIONID";

	/**
	 * 本次登录用户ID
	 */
	public static final String MH_USERID = "MH_USERID";
	
	public static final String MH_MOBILE_URL = "MH_MOBILE_URL";

	public static final String MH_ISSHOWMOBILE = "MH_ISSHOWMOBILE";
	
	/**
	 * sso 注册获取本地的手机号
	 */
	public static final String MH_MOBILE_CONTENT = "MH_MOBILE_CONTENT";
}
