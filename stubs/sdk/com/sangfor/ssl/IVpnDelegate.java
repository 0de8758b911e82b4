// Stand-in for Sangfor's SSL VPN SDK: the delegate SangforAuth answers through (as VPNManager implements it).
package com.sangfor.ssl;

public interface IVpnDelegate {

	void vpnCallback(int status, int type);

	void vpnRndCodeCallback(byte[] pRndCode);

	void reloginCallback(int status, int type);
}
