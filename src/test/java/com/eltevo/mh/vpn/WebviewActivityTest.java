/*
 * Exercises WebviewActivity under Robolectric. It covers loading the start URL from the intent,
 * and how the WebViewClient handles links: ordinary links are followed, cmd/back closes the
 * screen, and cmd/connvpn becomes a VPN login through VPNManager. It also covers the download
 * listener that saves a file and opens it. go hands a URL to the client and reads the last URL
 * loaded, which is how the redirect to vpnseccess or vpnfailled is observed. VPNManager state is
 * static and outlives a test, so forgetVpnLogin clears its private login flag by reflection, and
 * loginLast records the status that reaches the shared callback.
 */
package com.eltevo.mh.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.eltevo.TestSupport;
import com.eltevo.context.AppContext;
import com.eltevo.mh.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	private static final String PAGE = "http://portal.example/app/index";
	private static final String CMD = "http://portal.example/app/cmd/";

	private PortalServer portal;
	/**
	 * A one-element array lets the anonymous callback write a status that the test thread polls; 0
	 * means the callback has not been called yet.
	 */
	private final int[] status = new int[1];
	private final VPNManager.VpnCallback callback = new VPNManager.VpnCallback() {
		public void onLogin(boolean isSuccess, int vpnStatus, String error, Object[] params) {
			status[0] = vpnStatus;
		}

		public void onLogout(boolean isSuccess, int vpnStatus, String error, Object[] params) {
		}
	};

	@After
	public void stopPortal() {
		if (portal != null) {
			portal.stop();
		}
	}

	private WebviewActivity start(String url) {
		return Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra(WebviewActivity.WEBURL, url)).setup().get();
	}

	private static WebView web(WebviewActivity activity) {
		return (WebView) activity.findViewById(R.id.webivew);
	}

	/** The page going to url, as the WebView asks its client. */
	private static String go(WebviewActivity activity, String url) {
		// Calls the client directly, as the WebView would for a link. The returned URL is the last
		// one loaded; for an ordinary link that is the link itself.
		WebView view = web(activity);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		return shadowOf(view).getLastLoadedUrl();
	}

	// VPNManager keeps the login for the life of the process; a test needing a fresh one clears it.
	private static void forgetVpnLogin() throws Exception {
		// Clears the private static flag behind IsLoginSuccess.
		Field field = VPNManager.class.getDeclaredField("isLoginSuccess");
		field.setAccessible(true);
		field.setBoolean(null, false);
	}

	/** A VPN login through loginLastVpn; returns the status its callback got. */
	private int loginLast() throws Exception {
		status[0] = 0;
		// loginLastVpn returns VPN_STATUS_CALLBACK when the result will arrive through the
		// callback. The test then polls until the callback writes a nonzero status.
		assertEquals(VPNManager.VPN_STATUS_CALLBACK, VPNManager.loginLastVpn(callback, null));
		TestSupport.waitFor(() -> status[0] != 0);
		return status[0];
	}

	@Test
	public void loadsFollowsLinksClosesAndGoesBack() {
		// An empty URL loads nothing.
		assertNull(shadowOf(web(start(""))).getLastLoadedUrl());

		WebviewActivity activity = start(PAGE);
		ShadowWebView view = shadowOf(web(activity));
		assertEquals(PAGE, view.getLastLoadedUrl());
		assertEquals("http://portal.example/app/news?id=3", go(activity, "http://portal.example/app/news?id=3"));
		assertFalse(activity.isFinishing());

		// With history, back calls goBack once and keeps the screen open; without history, back
		// finishes the activity.
		view.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, view.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		view.setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		WebviewActivity other = start(PAGE);
		// The cmd/back link finishes the screen.
		go(other, CMD + "back");
		assertTrue(other.isFinishing());
	}

	@Test
	public void connvpnLogsInAndLoadsTheResultPage() throws Exception {
		forgetVpnLogin();
		// Nothing kept yet: the gateway refuses the empty login.
		assertEquals(VPNManager.VPN_STATUS_FAIL, loginLast());

		WebviewActivity activity = start(PAGE);
		// A login with an empty user or an empty password is not started, and the page stays where
		// it was.
		assertEquals(PAGE, go(activity, CMD + "connvpn?user=&pwd=P&k=v"));
		assertEquals(PAGE, go(activity, CMD + "connvpn?user=U&pwd=&k=v"));

		// A valid login leaves the page as it is until the callback redirects it to vpnseccess,
		// carrying k=v.
		assertEquals(PAGE, go(activity, CMD + "connvpn?user=liwei&pwd=Lw-2026&k=v"));
		// A second login while the first is running is refused at once.
		assertEquals(CMD + "vpnfailled?k=w", go(activity, CMD + "connvpn?user=liwei&pwd=Lw-2026&k=w"));
		TestSupport.waitFor(() -> (CMD + "vpnseccess?k=v").equals(shadowOf(web(activity)).getLastLoadedUrl()));

		// The gateway refuses a password it does not know; the kept pair stays the good one.
		forgetVpnLogin();
		// With the flag cleared the login runs again, and a wrong password ends on vpnfailled.
		go(activity, CMD + "connvpn?user=liwei&pwd=wrong&k=v");
		TestSupport.waitFor(() -> (CMD + "vpnfailled?k=v").equals(shadowOf(web(activity)).getLastLoadedUrl()));
		assertFalse(VPNManager.IsLoginSuccess());
		// vpn.info keeps the last accepted user and password, which loginLast replays.
		SharedPreferences kept = AppContext.getInstance().getSharedPreferences("vpn.info", Context.MODE_PRIVATE);
		assertEquals("liwei", kept.getString("vpn.info.uid", null));
		assertEquals("Lw-2026", kept.getString("vpn.info.pwd", null));
		forgetVpnLogin();
		assertEquals(VPNManager.VPN_STATUS_SUCCESS, loginLast());

		// A gateway that cannot be set up fails the login, and the next one is tried again; the
		// password comes percent-encoded, and a value may hold "=".
		forgetVpnLogin();
		// pairMap holds the gateway settings. A port of x makes setup fail at once, so the failure
		// page is loaded before go returns.
		Field conf = VPNManager.class.getDeclaredField("pairMap");
		conf.setAccessible(true);
		Map<String, String> pairs = (Map<String, String>) conf.get(null);
		pairs.put("port", "x");
		assertEquals(CMD + "vpnfailled?k=v", go(activity, CMD + "connvpn?user=zhangmin&pwd=Zm%21office&k=v"));
		pairs.put("port", "443");
		// Restoring 443 lets the same login succeed. %21 is decoded before use, and k=a=b keeps
		// its whole value after the first "=".
		go(activity, CMD + "connvpn?user=zhangmin&pwd=Zm%21office&k=a=b");
		TestSupport.waitFor(() -> (CMD + "vpnseccess?k=a=b").equals(shadowOf(web(activity)).getLastLoadedUrl()));
	}

	@Test
	public void resultPageKeepsTheOtherQueryParameters() throws Exception {
		// Logs in only if no earlier test in this process left a login in place.
		if (!VPNManager.IsLoginSuccess()) {
			VPNManager.loginVpn("zhangmin", "Zm!office", callback, null);
			TestSupport.waitFor(() -> VPNManager.IsLoginSuccess());
		}
		WebviewActivity activity = start(PAGE);
		// While logged in, connvpn redirects straight to vpnseccess. It drops user and pwd and
		// keeps the other parameters in order; with none left there is no "?", and a bare flag
		// becomes flag=.
		assertEquals(CMD + "vpnseccess", go(activity, CMD + "connvpn?user=U&pwd=P"));
		assertEquals(CMD + "vpnseccess?a=1&b=2", go(activity, CMD + "connvpn?a=1&user=U&pwd=P&b=2"));
		assertEquals(CMD + "vpnseccess?flag=", go(activity, CMD + "connvpn?pwd=P&flag&user=U"));
		// The host, port and path before cmd/ carry over unchanged.
		assertEquals("http://portal.example:8080/x/cmd/vpnseccess?k=v",
				go(activity, "http://portal.example:8080/x/cmd/connvpn?user=U&pwd=P&k=v"));
	}

	@Test
	public void downloadLinkSavesAndOpensTheFile() throws Exception {
		portal = TestSupport.startPortal();
		WebviewActivity activity = start(PAGE);
		DownloadListener listener = shadowOf(web(activity)).getDownloadListener();
		ShadowActivity shadow = shadowOf(activity);
		// The arguments after the URL are the user agent, content disposition, MIME type and
		// length. The file is saved under its URL name at the root of external storage and opened
		// with a VIEW intent of that type.
		listener.onDownloadStart(portal.url() + "notice.txt", "", "", "text/plain", 0);
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent open = shadow.getNextStartedActivity();
		File file = new File(Environment.getExternalStorageDirectory(), "notice.txt");
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals("text/plain", open.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/notice.txt").toPath()), Files.readAllBytes(file.toPath()));

		// A 404 raises one toast naming the status, and no activity is started.
		listener.onDownloadStart(portal.url() + "missing.txt", "", "", "text/plain", 0);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
		assertNull(shadow.getNextStartedActivity());
	}
}
