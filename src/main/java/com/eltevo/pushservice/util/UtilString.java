/*
 * Turns bytes into hex text; masking with 0xff makes a negative byte such as -1 print as ff.
 */
package com.eltevo.pushservice.util;

public class UtilString {

	/**
	 * Two lower-case hex digits per byte; null for null or no bytes.
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
