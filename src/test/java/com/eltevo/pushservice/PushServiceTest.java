/*
 * Drives the push service under Robolectric against two local fakes: a PushServer socket that
 * records every frame the client sends and can push notifications, and, for registration, a
 * PortalServer that records posted forms. Each test writes the fake's address into the
 * "config_setting" preference "address" and starts the service with the START action. Because the
 * service talks to the server on its own threads, each test then polls recorded frames or shown
 * notifications with TestSupport.waitFor. Per-app settings are read back both through the AIDL
 * binder and through DataContainer's static maps.
 */
package com.eltevo.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltevo.TestSupport;
import com.eltevo.context.AppContext;
import com.eltevo.mh.MainActivity;
import com.eltevo.mh.R;
import com.eltevo.mh.vpn.WebviewActivity;
import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.connect.NotificationFrame;
import com.eltevo.pushservice.connect.NotificationServiceConnection;
import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.pushservice.util.CompareJson;
import com.eltevo.pushservice.util.NetUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalServer;
import stubs.PushServer;

/**
 * Push: registration with the platform, the service's connection to the push server, the
 * notifications it shows and the AIDL API other apps bind to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * Intent action the service is started and bound with. The registration test expects exactly
	 * this action on the one service start it sees.
	 */
	private static final String START = "com.eltevo.notification.server.NotificationServicepush.mh";

	private AppContext app;
	private PushServer push;
	/**
	 * Only the registration test starts a portal, so tearDown stops it only when this is set.
	 */
	private PortalServer portal;

	/**
	 * Each test gets a fresh PushServer on a free port. The connect thread is cleared before any
	 * startService so that the test's service opens its own connection.
	 */
	@Before
	public void setUp() throws Exception {
		app = AppContext.getInstance();
		push = new PushServer();
		resetConnection();
	}

	/**
	 * Closing the push server closes its listening socket and every client socket it accepted.
	 */
	@After
	public void tearDown() throws Exception {
		push.close();
		if (portal != null) {
			portal.stop();
		}
	}

	@Test
	public void registrationStartsTheServiceOnlyOnSuccess() throws Exception {
		// First run: the portal answers RegUser with status 500.
		portal = TestSupport.startPortal();
		// A fixed device id, so the posted form can be checked for deviceInfo.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		portal.answer("RegUser", 500, "down");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 15 s for the first RegUser body. With no MH_USERID stored, the uid sent is
		// SmartMHGuest.
		String form = portal.posted("RegUser", 1, 15000).get(0);
		assertTrue(form, form.contains("uid=SmartMHGuest") && form.contains("deviceInfo=860000000000001")
				&& form.contains("appPackage=" + app.getPackageName()));

		// Second run: a 200 answer and a stored user id, which must become the uid of the second
		// form.
		portal.answer("RegUser", 200, "ok");
		app.getSharedPreferences("MH_SHARED", 0).edit().putString("MH_USERID", "u7").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(portal.posted("RegUser", 2, 15000).get(1).contains("uid=u7"));
		// Across both activity runs exactly one service start must be recorded, with action START,
		// so the failed first registration started nothing.
		TestSupport.waitFor(() -> !shadowOf(app).getAllStartedServices().isEmpty());
		List<Intent> started = shadowOf(app).getAllStartedServices();
		assertEquals(1, started.size());
		assertEquals(START, started.get(0).getAction());
	}

	@Test
	public void serviceRegistersKeepsTheTokenAndShowsAcknowledgedNotifications() throws Exception {
		// Before startService writes "address", NetUtil reports this address.
		assertEquals("push.example:8090", new NetUtil().getServiceAddress(app));
		startService();
		// The first ping carries the issued token (asserted below), so once it is recorded the
		// register exchange has finished.
		TestSupport.waitFor(() -> !push.getFrames(PushServer.PING).isEmpty());
		// machineUUIDCollection is a JSON string nested inside the register body, hence the second
		// parse.
		JSONObject device = new JSONObject(push.getFrames(PushServer.REGISTER).get(0).getString("machineUUIDCollection"));
		assertTrue(device.has("uuid") && device.has("macAddress"));
		String token = push.getIssuedTokens().get(0);
		// The token issued by the server must be kept in the "notification" preferences under
		// "token".
		assertEquals(token, notification().getString("token", null));
		assertEquals(token, push.getFrames(PushServer.PING).get(0).getString("deviceToken"));

		// The payload's alert must become the notification text, and its url the page opened on
		// tap.
		int id = push.notify("mh", "{\"alert\":\"Road closed\",\"url\":\"http://portal/n/1\"}");
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ack frame and the shown notification both come from service threads, so the test
		// waits until both exist.
		TestSupport.waitFor(() -> !push.getFrames(PushServer.FEEDBACK).isEmpty()
				&& !shadowOf(manager).getAllNotifications().isEmpty());
		JSONObject ack = push.getFrames(PushServer.FEEDBACK).get(0);
		assertEquals(id, ack.getInt("id"));
		assertEquals(token, ack.getString("deviceToken"));
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The custom content view is inflated into a throwaway parent so the textNo view can be
		// read.
		TextView text = (TextView) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.textNo);
		assertEquals("Road closed", text.getText().toString());
		// The tap intent is a back stack: MainActivity underneath, and WebviewActivity on top
		// carrying the url in its WEBURL extra.
		Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
		assertEquals(WebviewActivity.class.getName(), tap[1].getComponent().getClassName());
		assertEquals("http://portal/n/1", tap[1].getStringExtra(WebviewActivity.WEBURL));

		// a later start logs in with the kept token
		resetConnection();
		startService();
		TestSupport.waitFor(() -> !push.getFrames(PushServer.LOGIN).isEmpty());
		assertEquals(token, push.getFrames(PushServer.LOGIN).get(0).getString("deviceToken"));
		// Two pings in all but still one register frame: the second start logged in with the kept
		// token instead of registering again.
		TestSupport.waitFor(() -> push.getFrames(PushServer.PING).size() == 2);
		assertEquals(1, push.getFrames(PushServer.REGISTER).size());
	}

	@Test
	public void boundAppsKeepTheirOwnSettingsUntilTheirBinderDies() throws Exception {
		// A stored token makes the service log in rather than register, and bound apps read the
		// same token back through getToken.
		notification().edit().putString("token", "tok-4").commit();
		// bus and library must be installed as push clients for their frames to be handled.
		install("bus", "library");
		NotificationService service = startService();
		// Captures the DeathRecipient the service links on bus's check binder, so that bus's
		// process dying can be simulated later.
		final IBinder.DeathRecipient[] death = new IBinder.DeathRecipient[1];
		INotificationServiceAIDL api = bind(service, "bus", new INotificationServiceCheckBinderCallBack.Stub() {
			@Override
			public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
				death[0] = recipient;
			}
		});
		// library's check binder keeps the stub's own linkToDeath, so no recipient is captured for
		// it.
		INotificationServiceAIDL other = bind(service, "library", new INotificationServiceCheckBinderCallBack.Stub() {
		});
		assertEquals("tok-4", api.getToken());
		final List<String> heard = new CopyOnWriteArrayList<String>();
		INotificationServiceCallBack callback = new INotificationServiceCallBack.Stub() {
			@Override
			public void setNotifyMessage(String message) {
				heard.add(message);
			}
		};
		api.registerCallback(callback);
		// Each call applies only to the app code its binder was created for. The asserts below
		// expect library to keep the defaults (service status true, no filter) while bus's values
		// change.
		api.setNotificationStatus(false);
		other.setNotificationStatus(true);
		api.setNotificationserviceStatus(false);
		api.setFilterCondition(new Condition[] { condition("{\"type\":\"news\"}", true) });
		assertFalse(api.getNotificationserviceStatus());
		assertTrue(other.getNotificationserviceStatus());
		assertEquals("{\"type\":\"news\"}", api.getFilterCondition()[0].getAppCode());
		assertNull(other.getFilterCondition());
		// The very callback object is kept in DataContainer's static map under bus's app code.
		assertSame(callback, DataContainer.callbackMap.get("bus"));
		assertEquals(Boolean.FALSE, DataContainer.appMap.get("bus"));

		// a frame reaches the callback of its app, but is not shown, as bus turned that off; an app without one only sees it shown
		TestSupport.waitFor(() -> !push.getFrames(PushServer.LOGIN).isEmpty());
		String payload = "{\"alert\":\"Bus 12 is late\",\"url\":\"http://portal/n/2\"}";
		// notify writes only to clients connected at that moment, which is why the login frame is
		// waited for first.
		push.notify("bus", payload);
		push.notify("library", "{\"alert\":\"Library closed\",\"url\":\"http://portal/n/3\"}");
		// Only library's ticker is shown, while bus's raw payload string reaches its callback
		// unchanged.
		TestSupport.waitFor(() -> shown().contains("Library closed"));
		assertEquals(Arrays.asList("Library closed"), shown());
		assertEquals(Arrays.asList(payload), heard);

		// Simulating the death of bus's binder must remove bus from both static maps and leave
		// library's entry in place.
		death[0].binderDied();
		assertFalse(DataContainer.callbackMap.containsKey("bus"));
		assertFalse(DataContainer.appMap.containsKey("bus"));
		assertEquals(Boolean.TRUE, DataContainer.appMap.get("library"));
	}

	@Test
	public void onlyInstalledAppsThatAllowItAndMatchTheirFiltersAreShown() throws Exception {
		notification().edit().putString("token", "tok-6").commit();
		install("tram", "radio", "weather");
		NotificationService service = startService();
		// One rule per app: tram turns the service status off, radio turns notifications off, and
		// weather accepts only payloads matching its storm filter.
		bind(service, "tram", new INotificationServiceCheckBinderCallBack.Stub() {
		}).setNotificationserviceStatus(false);
		bind(service, "radio", new INotificationServiceCheckBinderCallBack.Stub() {
		}).setNotificationStatus(false);
		bind(service, "weather", new INotificationServiceCheckBinderCallBack.Stub() {
		}).setFilterCondition(new Condition[] { condition("{\"type\":\"storm\"}", true) });
		TestSupport.waitFor(() -> !push.getFrames(PushServer.LOGIN).isEmpty());
		push.notify("tram", "{\"alert\":\"switched off\"}");
		push.notify("radio", "{\"alert\":\"not to show\"}");
		// mail has no installed package, so its frame must be dropped even though it has no
		// settings at all.
		push.notify("mail", "{\"alert\":\"not installed\"}");
		push.notify("weather", "{\"alert\":\"sunny\",\"type\":\"sun\"}");
		push.notify("weather", "{\"alert\":\"storm\",\"type\":\"storm\"}");
		// mh's frame is sent last and has no filter, so the test treats its ticker as the sign
		// that every earlier frame was handled. The expected list keeps only weather's storm frame
		// and mh's, in send order.
		push.notify("mh", "{\"alert\":\"no filter\"}");
		TestSupport.waitFor(() -> shown().contains("no filter"));
		assertEquals(Arrays.asList("storm", "no filter"), shown());
	}

	@Test
	public void eachLoginReplyLeavesOnePingThread() throws Exception {
		// This snapshot excludes PingThread instances still alive from earlier tests in the same
		// JVM.
		Set<Thread> before = new HashSet<Thread>(alive(NotificationService.PingThread.class.getName()));
		NotificationService service = startService();
		TestSupport.waitFor(() -> push.getFrames(PushServer.PING).size() == 1);
		// A bare frame with the login command, fed straight to the receiver, as if the server had
		// answered a login twice.
		NotificationFrame login = new NotificationFrame();
		login.setCommand(NotificationService.MSG_LOGIN);
		service.notificationMessageReceicer.receiveMessage(login);
		service.notificationMessageReceicer.receiveMessage(login);
		// Each fed login reply must trigger one more ping, three in all with the first. Afterwards
		// only one PingThread started since the snapshot may still be alive.
		TestSupport.waitFor(() -> push.getFrames(PushServer.PING).size() == 3);
		TestSupport.waitFor(() -> {
			List<Thread> threads = alive(NotificationService.PingThread.class.getName());
			threads.removeAll(before);
			return threads.size() == 1;
		});
	}

	@Test
	public void closingAConnectionEndsItsSenderThread() throws Exception {
		// SendDataThread is a nested class, so its runtime name uses the $ form that Class.getName
		// gives.
		String sender = NotificationServiceConnection.class.getName() + "$SendDataThread";
		// Sender threads already alive from earlier tests are subtracted, so exactly one new
		// thread must come from conn.
		List<Thread> mine = alive(sender);
		NotificationServiceConnection connection = new NotificationServiceConnection("127.0.0.1", push.getPort());
		connection.conn(5000);
		final List<Thread> started = alive(sender);
		started.removeAll(mine);
		assertEquals(1, started.size());
		connection.close();
		// After close the new sender thread must end, which is polled through isAlive.
		TestSupport.waitFor(() -> !started.get(0).isAlive());
	}

	@Test
	public void storedFiltersAreParsedAndMatchedAsComparePluginDoes() throws Exception {
		NotificationService service = startService();
		// Two filters: a traffic filter with a tags array, switched on, and a weather filter,
		// switched off.
		bind(service, "news", new INotificationServiceCheckBinderCallBack.Stub() {
		}).setFilterCondition(new Condition[] { condition("{\"type\":\"traffic\",\"tags\":[1,2]}", true),
				condition("{\"type\":\"weather\"}", false) });
		// Filters are read back per app code, and an app code that never set any gives null.
		Condition[] filters = service.getFilterCondition("news");
		assertEquals(2, filters.length);
		assertTrue(filters[0].isAppStatus());
		assertEquals("{\"type\":\"weather\"}", filters[1].getAppCode());
		assertFalse(filters[1].isAppStatus());
		assertNull(service.getFilterCondition("mail"));

		// The array order differs ([2,1] against [1,2]) and the payload has an extra key, yet it
		// matches. The switched-off weather filter still matches too, because matches never looks
		// at isAppStatus.
		assertTrue(matches(filters, "{\"alert\":\"x\",\"tags\":[2,1],\"type\":\"traffic\"}"));
		assertTrue(matches(filters, "{\"type\":\"weather\"}"));
		assertFalse(matches(filters, "{\"type\":\"sport\"}"));
		// Tags [1,3] are not [1,2], so neither filter matches. Text that is not JSON matches
		// nothing.
		assertFalse(matches(filters, "{\"type\":\"traffic\",\"tags\":[1,3]}"));
		assertFalse(matches(filters, "not json"));
	}

	/** Only the first NotificationService in a JVM connects (static connectThread); each start here needs its own. */
	private static void resetConnection() throws Exception {
		Field thread = NotificationService.class.getDeclaredField("connectThread");
		thread.setAccessible(true);
		// The field is static, so it is written with a null receiver.
		thread.set(null, null);
	}

	/**
	 * The address is written before create so that the service connects to this test's fake. The
	 * created service is returned so tests can bind to it and call into it directly.
	 */
	private NotificationService startService() {
		app.getSharedPreferences("config_setting", Context.MODE_PRIVATE).edit()
				.putString("address", push.getAddress()).commit();
		return Robolectric.buildService(NotificationService.class, new Intent(START)).create().get();
	}

	/** Client apps of the push service, as their manifests declare them. */
	private void install(String... appCodes) {
		for (String appCode : appCodes) {
			PackageInfo info = new PackageInfo();
			// The package name is derived from the app code. The two metadata entries are what
			// mark the package as a push client with that app code.
			info.packageName = "org.example." + appCode;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.metaData = new Bundle();
			info.applicationInfo.metaData.putBoolean("eltevo.notification", true);
			info.applicationInfo.metaData.putString("eltevo.notification.appcode", appCode);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	/** Tickers of the notifications shown so far. */
	private List<String> shown() {
		List<String> tickers = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// tickerText holds the alert text, and the filter tests compare shown notifications by
			// it.
			tickers.add(n.tickerText.toString());
		}
		return tickers;
	}

	/**
	 * Thread.getAllStackTraces gives the live threads. They are matched on their exact runtime
	 * class name, so threads of subclasses are not counted.
	 */
	private static List<Thread> alive(String className) {
		List<Thread> found = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals(className)) {
				found.add(thread);
			}
		}
		return found;
	}

	/**
	 * The preferences where the service keeps the token; tests seed and read them directly.
	 */
	private SharedPreferences notification() {
		return app.getSharedPreferences("notification", Context.MODE_PRIVATE);
	}

	/**
	 * Calls onBind directly, with no ServiceConnection. The returned binder hands out an API tied
	 * to the given app code and check binder.
	 */
	private static INotificationServiceAIDL bind(NotificationService service, String appCode,
			INotificationServiceCheckBinderCallBack check) throws Exception {
		return ICreateNotificationServiceAIDL.Stub.asInterface(service.onBind(new Intent(START)))
				.getINotificationServiceAIDL(appCode, check);
	}

	/**
	 * The filter JSON goes into the appCode field and the on/off flag into appStatus.
	 */
	private static Condition condition(String filter, boolean on) {
		Condition condition = new Condition();
		condition.setAppCode(filter);
		condition.setAppStatus(on);
		return condition;
	}

	/** What comparePlugin does: any stored filter that CompareJson finds in the payload. */
	private static boolean matches(Condition[] filters, String payload) {
		for (Condition filter : filters) {
			if (new CompareJson().compare(filter.getAppCode(), payload)) {
				return true;
			}
		}
		return false;
	}
}
