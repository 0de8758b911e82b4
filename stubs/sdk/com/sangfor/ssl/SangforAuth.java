// Stand-in for Sangfor's SSL VPN SDK: no gateway can be had, so it answers through the delegate on the main thread.
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * vpnInit ignores host and port and always reports success, and vpnLogin checks the name and
 * password against a local accounts file instead of a VPN gateway.
 */
public class SangforAuth {

	// vpnCallback status values, as VPNManager reads them
	private static final int RESULT_VPN_INIT_SUCCESS = 1;
	private static final int RESULT_VPN_AUTH_SUCCESS = 2;
	private static final int RESULT_VPN_AUTH_LOGOUT = 3;
	private static final int RESULT_VPN_AUTH_FAIL = -1;

	private static SangforAuth instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private String error;

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	/**
	 * Context and mode are ignored; answer() needs this delegate set before any vpn call.
	 */
	public void init(Context context, IVpnDelegate delegate, int mode) {
		this.delegate = delegate;
	}

	public boolean vpnInit(long host, int port) {
		error = null;
		answer(RESULT_VPN_INIT_SUCCESS, 0);
		return true;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnLogin(int authType) {
		String name = loginParams.get("NamePasswordAuth.name");
		String password = loginParams.get("NamePasswordAuth.password");
		// the gateway's accounts: one name=password a line; without the file every login is refused
		boolean known = false;
		try {
			known = name != null && password != null && Files.readAllLines(
					new File("stubs/data/vpn-accounts").toPath(), StandardCharsets.UTF_8).contains(name + "=" + password);
		} catch (IOException e) {
			Log.e("SangforAuth", "no accounts", e);
		}
		if (known) {
			error = null;
			answer(RESULT_VPN_AUTH_SUCCESS, authType);
		} else {
			error = "wrong user name or password";
			answer(RESULT_VPN_AUTH_FAIL, authType);
		}
		return true;
	}

	public boolean vpnLogout() {
		answer(RESULT_VPN_AUTH_LOGOUT, 0);
		return true;
	}

	public String vpnGeterr() {
		return error;
	}

	private void answer(final int status, final int type) {
		final IVpnDelegate target = delegate;
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.vpnCallback(status, type);
			}
		});
	}
}
