/*
 * Two static helpers: one returns the device ID that TelephonyManager reports, and the other
 * shortens text for display.
 */
package com.eltevo.mh.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UtilString {

	
	public static String getIMIE(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);    
		return tm.getDeviceId();
	}
	
	/**
	 * 字符串按指定长度截取，超出部分以省略号代替
	 * @param text
	 * @param breakNumInsteadPoint
	 * @return String
	 */
	public static String textCutInsteadPoint(String text, int breakNumInsteadPoint) {
		// Example: "abcdef" with 3 gives "abc……". A null text, a text no longer than the limit, or
		// a limit of zero or less comes back unchanged.
		if (text != null && text.length() > breakNumInsteadPoint && breakNumInsteadPoint > 0) {
			return new StringBuilder(text.substring(0, breakNumInsteadPoint)).append("……").toString();
		} else {
			return text;
		}
	}
}
