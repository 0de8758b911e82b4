/*
 * Drives one process-wide VPN login through the SangforAuth library, with all state kept in static
 * fields. A static initializer loads key=value settings from the vpn.conf asset into pairMap, and
 * its Auth value decides where the credentials come from. loginVpn runs on the main thread: it
 * marks a login as started, remembers the credentials and calls initVpn. The library then reports
 * progress to vpnInitDelegate, which sends the actual login once init succeeds. The delegate
 * delivers the outcome to the callback saved at the start and then clears it. Calls from other
 * threads are reposted to the main thread through handler.
 */
package com.eltevo.mh.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eltevo.context.AppContext;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class VPNManager {

	// 状态：成功
	public static final int VPN_STATUS_SUCCESS = 1;
	// 状态：失败
	public static final int VPN_STATUS_FAIL = 2;
	// 状态：结果以callback为准
	public static final int VPN_STATUS_CALLBACK = 3;

	private static final String SHARED_PREFERENCE_VPN_KEY = "vpn.info";
	private static final String SHARED_VPN_UID_KEY = SHARED_PREFERENCE_VPN_KEY + ".uid";
	private static final String SHARED_VPN_PWD_KEY = SHARED_PREFERENCE_VPN_KEY + ".pwd";
	private static final String LogTag = "VPNManager";

	public interface VpnCallback {
		public void onLogin(boolean isSuccess, int vpnStatus, String error, Object[] params);

		public void onLogout(boolean isSuccess, int vpnStatus, String error, Object[] params);
	}

	/**
	 * Set only by the delegate, when the library reports login success or logout.
	 */
	private static boolean isLoginSuccess = false;
	private static String lastUid;
	private static String lastPwd;

	private static final int HANDLER_MSG_WHAT_LOGIN = 0x1;
	private static final int HANDLER_MSG_WHAT_LOGOUT = 0x2;

	private static final int STATUS_STOP = 1;
	private static final int STATUS_START = 2;

	/**
	 * Guards against overlapping logins: loginVpn rejects a call while this is STATUS_START, and
	 * every final delegate outcome resets it to STATUS_STOP.
	 */
	private static int currentStatus = STATUS_STOP;
	private static Object[] currentParams;
	private static VpnCallback currentCallback;

	/**
	 * Must be declared above the static block, since static initializers run in text order and
	 * initConf fills this map.
	 */
	private static Map<String, String> pairMap = new HashMap<String, String>();

	/**
	 * With Auth set to none no VPN is needed, so login counts as already successful and loginVpn
	 * returns at once.
	 */
	public static boolean IsLoginSuccess() {
		if (IsNone()) {
			return true;
		} else {
			return isLoginSuccess;
		}
	}

	public static boolean IsNone() {
		return pairMap.get("Auth").equalsIgnoreCase("none");
	}

	static {
		initConf(AppContext.getInstance());
	}

	/**
	 * Only starting a login saves the callback and params. Stopping clears the callback so that
	 * later library events reach no one, while currentParams keeps its last value.
	 */
	private static void setCurrentStatus(int status, VpnCallback callback, Object[] params) {
		currentStatus = status;
		if (currentStatus == STATUS_START) {
			currentCallback = callback;
			currentParams = params;
		} else {
			currentCallback = null;
		}
	}

	/**
	 * Reads the whole asset in 50-byte chunks, decodes it as UTF-8 and splits it on CRLF. Each
	 * line is cut at its first '=', so a value may itself contain '=', and lines without '=' are
	 * ignored. Example: "Auth=conf" maps Auth to conf. A missing or unreadable asset forces Auth
	 * to none, which turns VPN login off.
	 */
	private static void initConf(Context context) {
		try {
			InputStream inputStream = context.getAssets().open("vpn.conf");

			ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(50);
			byte[] buffer = new byte[50];
			int bytes_read;
			while ((bytes_read = inputStream.read(buffer)) > 0) {
				arrayBuffer.append(buffer, 0, bytes_read);
			}
			inputStream.close();

			String[] lines = new String(arrayBuffer.toByteArray(), "UTF-8").split("\r\n");
			for (String line : lines) {
				String[] keyValue = line.split("=", 2);
				if (keyValue.length == 2) {
					pairMap.put(keyValue[0], keyValue[1]);
				}
			}
		} catch (Exception ex) {
			pairMap.put("Auth", "none");
		}
	}

	/*
	 * 使用最后一次登录的用户名密码登录VPN
	 */
	public static int loginLastVpn(VpnCallback callback, Object[] params) {
		// 如果已经成功登录到vpn，则不再重复登录
		if (IsLoginSuccess()) {
			return VPN_STATUS_SUCCESS;
		}

		// The credentials stay empty unless Auth is user; with Auth conf, internalLoginVPN later
		// replaces them with Uid and Pwd from the config.
		String userName = "";
		String password = "";

		if (pairMap.get("Auth").equalsIgnoreCase("user")) {
			SharedPreferences preference = AppContext.getInstance().getSharedPreferences(SHARED_PREFERENCE_VPN_KEY, Context.MODE_PRIVATE);
			userName = preference.getString(SHARED_VPN_UID_KEY, "");
			password = preference.getString(SHARED_VPN_PWD_KEY, "");
		}
		return loginVpn(userName, password, callback, params);
	}

	/**
	 * Returns VPN_STATUS_SUCCESS when already logged in, and VPN_STATUS_FAIL when another login is
	 * running or init fails at once. Otherwise it returns VPN_STATUS_CALLBACK, and the result
	 * arrives later through callback.onLogin.
	 */
	public static int loginVpn(String uid, String password, VpnCallback callback, Object[] params) {
		// 如果已经成功登录到vpn，则直接返回成功
		if (IsLoginSuccess()) {
			return VPN_STATUS_SUCCESS;
		}
		// 如果当前不是在主线程，抛到主线程中去执行，并且返回转异步状态
		else if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			Message msg = new Message();
			msg.what = HANDLER_MSG_WHAT_LOGIN;
			msg.obj = new Object[] { uid, password, callback, params };
			handler.sendMessage(msg);
			return VPN_STATUS_CALLBACK;
		}
		// 如果已经在登录中，直接返回失败
		else if (currentStatus == STATUS_START) {
			return VPN_STATUS_FAIL;
		} else {
			// The delegate reports only through currentCallback, so the callback must be saved
			// before the library is asked to init.
			setCurrentStatus(STATUS_START, callback, params);
		}

		// Kept for internalLoginVPN, which runs later from the delegate, and for saving to
		// preferences after success.
		lastUid = uid;
		lastPwd = password;

		// initVpn returns only FAIL or CALLBACK, so once init has started, the login stays running
		// until the delegate ends it.
		int initStatus = initVpn();
		if (initStatus == VPN_STATUS_FAIL) {
			setCurrentStatus(STATUS_STOP, null, null);
			return VPN_STATUS_FAIL;
		} else if (initStatus == VPN_STATUS_CALLBACK) {
			return VPN_STATUS_CALLBACK;
		}

		if (initStatus != VPN_STATUS_CALLBACK) {
			setCurrentStatus(STATUS_STOP, null, null);
		}
		return initStatus;
	}

	/**
	 * Bound to the main looper, so login messages posted from worker threads are handled on the
	 * main thread.
	 */
	private static final Handler handler = new Handler(AppContext.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_WHAT_LOGIN: {
				onLoginHandle(msg);
				break;
			}
			case HANDLER_MSG_WHAT_LOGOUT: {
				onLogoutHandle(msg);
				break;
			}
			}
		}
	};

	private static void onLogoutHandle(Message msg) {
		internalLogoutVpn();
	}

	/**
	 * When the reposted call ends synchronously, the status is delivered here, because the
	 * original caller only got VPN_STATUS_CALLBACK. Otherwise the delegate calls the callback
	 * later.
	 */
	private static void onLoginHandle(Message msg) {
		Object[] objs = (Object[]) msg.obj;
		String uid = (String) objs[0];
		String password = (String) objs[1];
		VpnCallback callback = (VpnCallback) objs[2];
		Object[] params = (Object[]) objs[3];

		int status = loginVpn(uid, password, callback, params);
		if (status != VPN_STATUS_CALLBACK) {
			callback.onLogin(true, status, null, params);
		}
	}

	public static int LogoutVpn(VpnCallback callback, Object[] params) {
		return VPN_STATUS_SUCCESS;
	}

	/**
	 * Runs after the library reports init success. With Auth conf, the credentials come from Uid
	 * and Pwd in vpn.conf and replace what loginVpn stored. A true vpnLogin only means the request
	 * was sent, hence VPN_STATUS_CALLBACK; the real result arrives in the delegate.
	 */
	private static int internalLoginVPN() {
		if (pairMap.get("Auth").equalsIgnoreCase("conf")) {
			lastUid = pairMap.get("Uid");
			lastPwd = pairMap.get("Pwd");
		}

		SangforAuth sfAuth;
		try {
			sfAuth = SangforAuth.getInstance();
		} catch (Exception e) {
			Log.e(LogTag, "vpn error", e);
			return VPN_STATUS_FAIL;
		}

		sfAuth.setLoginParam("NamePasswordAuth.name", lastUid);
		sfAuth.setLoginParam("NamePasswordAuth.password", lastPwd);

		try {
			boolean result = sfAuth.vpnLogin(1);
			if (result) {
				Log.d(LogTag, "do vpnLogin success.");
				return VPN_STATUS_CALLBACK;
			} else {
				Log.d(LogTag, "do login vpn fail, error is " + sfAuth.vpnGeterr());
				return VPN_STATUS_FAIL;
			}
		} catch (Throwable e) {
			Log.d(LogTag, "vpnLogin is error", e);
			return VPN_STATUS_FAIL;
		}
	}

	/**
	 * Registers vpnInitDelegate with the library and then starts init. A started init means the
	 * result will come through the delegate, so it returns CALLBACK. Any exception or failed start
	 * returns FAIL.
	 */
	private static int initVpn() {
		Context context = AppContext.getInstance();
		try {
			SangforAuth.getInstance().init(context, vpnInitDelegate, 1);
			if (initSslVpn(context)) {
				return VPN_STATUS_CALLBACK;
			}
		} catch (Exception e) {
			Log.e(LogTag, "intiVPN", e);
			return VPN_STATUS_FAIL;
		}
		return VPN_STATUS_FAIL;
	}

	/**
	 * Resolves IPAddress from the config, which may be a host name, and turns the dotted address
	 * into a long with VpnCommon.ipToLong. That long and port are then passed to vpnInit.
	 */
	private static boolean initSslVpn(Context context) {
		SangforAuth sfAuth = SangforAuth.getInstance();

		InetAddress iAddr = null;
		try {
			iAddr = InetAddress.getByName(pairMap.get("IPAddress"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (iAddr == null || iAddr.getHostAddress() == null) {
			Log.d(LogTag, "vpn host error");
			return false;
		}

		long host = VpnCommon.ipToLong(iAddr.getHostAddress());
		// A missing or non-numeric port throws here; initVpn catches the exception and reports
		// VPN_STATUS_FAIL.
		int port = Integer.valueOf(pairMap.get("port"));
		if (!sfAuth.vpnInit(host, port)) {
			Log.d(LogTag, "vpn init fail, errno is " + sfAuth.vpnGeterr());
			return false;
		}

		return true;
	}

	/**
	 * Like internalLoginVPN: a true vpnLogout only means the request was sent, and the outcome
	 * arrives as the logout status in the delegate.
	 */
	private static int internalLogoutVpn() {
		SangforAuth sfAuth;
		try {
			sfAuth = SangforAuth.getInstance();
		} catch (Exception e) {
			Log.e(LogTag, "vpn error", e);
			return VPN_STATUS_FAIL;
		}

		try {
			boolean result = sfAuth.vpnLogout();
			if (result) {
				Log.d(LogTag, "do vpnLogout success.");
				return VPN_STATUS_CALLBACK;
			} else {
				Log.d(LogTag, "do login vpn fail, error is " + sfAuth.vpnGeterr());
				return VPN_STATUS_FAIL;
			}
		} catch (Throwable e) {
			Log.d(LogTag, "vpnLogin is error", e);
			return VPN_STATUS_FAIL;
		}
	}

	/**
	 * Reads currentCallback at call time, so outcomes that arrive after
	 * setCurrentStatus(STATUS_STOP) are dropped.
	 */
	private static void onVpnLoginCallback(boolean success, int vpnStatus, String error) {
		// 有可能取不到，多异常情况
		if (currentCallback != null) {
			currentCallback.onLogin(success, vpnStatus, error, currentParams);
		}
	}

	private static void onVpnLogoutCallback(boolean success, int vpnStatus, String error) {
		// 有可能取不到，多异常情况
		if (currentCallback != null) {
			currentCallback.onLogout(success, vpnStatus, error, currentParams);
		}
	}

	/**
	 * Each handled status except the one logged as RESULT_VPN_INIT_SUCCESS ends the login: it
	 * reports to the saved callback and resets the status to STATUS_STOP.
	 */
	static private IVpnDelegate vpnInitDelegate = new IVpnDelegate() {
		@Override
		public void vpnCallback(int status, int type) {
			switch (status) {
			case -1: {
				Log.i(LogTag, "RESULT_VPN_AUTH_FAIL");
				// isSuccess is true on every path of this delegate; the outcome itself is carried
				// by vpnStatus.
				boolean success = true;
				int errorCode = VPN_STATUS_FAIL;
				String errorMsg = SangforAuth.getInstance().vpnGeterr();
				onVpnLoginCallback(success, errorCode, errorMsg);

				setCurrentStatus(STATUS_STOP, null, null);

				break;
			}
			case 3: {
				Log.i(LogTag, "RESULT_VPN_AUTH_LOGOUT");
				// 登出成功
				isLoginSuccess = false;

				onVpnLogoutCallback(true, VPN_STATUS_SUCCESS, null);

				setCurrentStatus(STATUS_STOP, null, null);
				break;
			}
			case 2: {
				Log.i(LogTag, "RESULT_VPN_AUTH_SUCCESS");
				// 登录成功
				isLoginSuccess = true;
				// Only Auth user saves the credentials, which loginLastVpn reads back; the file
				// name matches SHARED_PREFERENCE_VPN_KEY.
				if (pairMap.get("Auth").equalsIgnoreCase("user")) {
					SharedPreferences preference = AppContext.getInstance().getSharedPreferences("vpn.info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString(SHARED_VPN_UID_KEY, lastUid);
					editor.putString(SHARED_VPN_PWD_KEY, lastPwd);
					editor.commit();
				}
				
				try {
					// Waits two seconds before telling the callback, blocking the thread that
					// delivered this event.
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				onVpnLoginCallback(true, VPN_STATUS_SUCCESS, null);

				setCurrentStatus(STATUS_STOP, null, null);
				break;
			}
			case 1: {
				Log.i(LogTag, "RESULT_VPN_INIT_SUCCESS");
				// Init success is where the login request is actually sent. When sending works,
				// nothing more happens here and the login stays running until an auth status
				// arrives.
				if (internalLoginVPN() == VPN_STATUS_FAIL) {
					//失败
					onVpnLoginCallback(true, VPN_STATUS_FAIL, null);
					setCurrentStatus(STATUS_STOP, null, null);
				}
				
				break;
			}
			case -2: {
				Log.i(LogTag, "RESULT_VPN_INIT_FAIL");
				boolean success = true;
				int errorCode = VPN_STATUS_FAIL;
				String errorMsg = null;
				onVpnLoginCallback(success, errorCode, errorMsg);

				setCurrentStatus(STATUS_STOP, null, null);

				break;
			}
			default: {
				Log.i(LogTag, "default");
				break;
			}
			}
		}

		@Override
		public void vpnRndCodeCallback(byte[] pRndCode) {
		}

		@Override
		public void reloginCallback(int status, int type) {
		}
	};
}
