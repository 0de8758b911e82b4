// Stand-in for Sangfor's SSL VPN SDK: ipToLong as VPNManager calls it.
package com.sangfor.ssl.common;

public class VpnCommon {

	/** "a.b.c.d" to the number a*2^24 + b*2^16 + c*2^8 + d. */
	public static long ipToLong(String ip) {
		String[] parts = ip.split("\\.");
		long value = 0;
		for (int i = 0; i < parts.length; i++) {
			value = (value << 8) | (Long.parseLong(parts[i].trim()) & 0xff);
		}
		return value;
	}
}
