/*
 * Drives the right-hand menu of the home screen end to end under Robolectric, against a local
 * portal server that TestSupport starts. Each test starts MainActivity, clicks a menu row, takes
 * the Intent the home screen started and builds the screen it names from that Intent, then checks
 * what that screen did and what the portal received. setUp, startMain and the helpers share the
 * portal and home-screen fields, so startMain must run before menu, next or tiles are used on
 * main. Portal calls finish off the main thread, so tests poll with TestSupport.waitFor and drain
 * the main looper with idle.
 */
package com.eltevo.mh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.TestSupport;
import com.eltevo.UtilContent;
import com.eltevo.context.AppContext;
import com.eltevo.mh.vpn.WebviewActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServer;

/** The right menu of the home screen and the screens it opens, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test sees only the requests it caused.
	 */
	private PortalServer portal;
	/**
	 * Kept so a test can pause and resume the home screen around a child screen.
	 */
	private ActivityController<MainActivity> home;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		portal = TestSupport.startPortal();
		// Every startup checks the version. Answering 1 makes the check report that the app is
		// current, as the about test shows, so no update dialog appears until a test answers 2.
		portal.answer("CheckUpdateVersion", 200, version("1"));
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void settingIconAndDragOpenAndShutMenuUserRowOpensLoginOrUserCenter() throws Exception {
		startMain(null);
		// The menu container is the parent of the user row, and its visibility shows whether the
		// menu is open.
		View right = (View) menu(main, R.id.menu_right_ll_user).getParent();
		View setting = main.findViewById(R.id.main_iv_setting);
		// The setting icon toggles the menu: the first click opens it and the second shuts it.
		setting.performClick();
		assertEquals(View.VISIBLE, right.getVisibility());
		setting.performClick();
		assertEquals(View.INVISIBLE, right.getVisibility());
		View sliding = menu(main, R.id.base_slide_menu);
		int y = sliding.getHeight() - 20;
		touch(sliding, sliding.getWidth() - 20, y, 20, y);
		assertEquals(View.VISIBLE, right.getVisibility());
		touch(sliding, 20, y, sliding.getWidth() - 20, y);
		assertEquals(View.INVISIBLE, right.getVisibility());

		// With no session the user row shows the logged-out label and opens the login page. Once a
		// session id is set, the same row opens the user centre instead.
		assertEquals("未登录", text(main, R.id.menu_right_tv_user));
		menu(main, R.id.menu_right_ll_user).performClick();
		assertEquals(AppContext.loginUrl, next(WebviewActivity.class).getStringExtra("url"));
		AppContext.getInstance().setSessionId("s1");
		menu(main, R.id.menu_right_ll_user).performClick();
		assertEquals(AppContext.userCenterUrl, next(WebviewActivity.class).getStringExtra("url"));
	}

	@Test
	public void loginPageBridgeStoresUserAndEveryOpenMenuShowsIt() throws Exception {
		startMain(null);
		menu(main, R.id.menu_right_ll_user).performClick();
		// Builds the login screen from the intent that the user row started, then fetches the
		// object that screen exposes to JavaScript under connectvpn.
		Activity web = Robolectric.buildActivity(WebviewActivity.class, next(WebviewActivity.class)).setup().get();
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webivew)).getJavascriptInterface("connectvpn");
		// login takes the user id, session id, a flag for showing the mobile-office row, that
		// row's title and its address, in the order the preference check below reads them.
		Method login = bridge.getClass().getMethod("login", String.class, String.class, boolean.class,
				String.class, String.class);
		login.setAccessible(true);
		// a closed screen is no longer told
		ActivityController<SuggestionActivity> closed = Robolectric.buildActivity(SuggestionActivity.class).setup();
		// The screen is fully destroyed before the login, and it must keep the logged-out label.
		closed.pause().stop().destroy();
		login.invoke(bridge, "u1", "s1", true, "移动办公", "http://m.cityportal.example/oa");
		// Draining the looper runs the menu refresh that the login posts to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录", text(closed.get(), R.id.menu_right_tv_user));
		SharedPreferences p = main.getSharedPreferences(UtilContent.MH_SHARED, Context.MODE_PRIVATE);
		// All five login values must reach the shared preferences; they are compared as one
		// space-joined string.
		assertEquals("u1 s1 true 移动办公 http://m.cityportal.example/oa", p.getString(UtilContent.MH_USERID, "")
				+ " " + p.getString(UtilContent.MH_SESSIONID, "") + " " + p.getBoolean(UtilContent.MH_ISSHOWMOBILE, false)
				+ " " + p.getString(UtilContent.MH_MOBILE_CONTENT, "") + " " + p.getString(UtilContent.MH_MOBILE_URL, ""));
		// Both the home screen and the login screen itself show the new user and the mobile-office
		// row.
		for (Activity screen : new Activity[] { main, web }) {
			assertEquals("u1", text(screen, R.id.menu_right_tv_user));
			assertEquals(View.VISIBLE, menu(screen, R.id.menu_right_ll_mobile_office).getVisibility());
			assertEquals("移动办公", text(screen, R.id.menu_right_tv_mobile_office));
		}
		menu(main, R.id.menu_right_ll_mobile_office).performClick();
		assertEquals("http://m.cityportal.example/oa", next(WebviewActivity.class).getStringExtra("url"));

		// A second login with the flag off replaces the user and hides the mobile-office row
		// entirely (GONE).
		login.invoke(bridge, "u2", "s2", false, "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u2", text(main, R.id.menu_right_tv_user));
		assertEquals(View.GONE, menu(main, R.id.menu_right_ll_mobile_office).getVisibility());
	}

	@Test
	public void subscribeReordersTilesAndHomeShowsTheSavedOrder() throws Exception {
		startMain(null);
		// The tiles start in the order the portal serves them.
		assertEquals("政策 交通 医疗 教育 意见反馈", tiles());
		menu(main, R.id.menu_right_ll_book).performClick();
		ActivityController<EditMenuItemActivity> edit = Robolectric.buildActivity(EditMenuItemActivity.class,
				next(EditMenuItemActivity.class)).setup();
		ListView rows = (ListView) edit.get().findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags the first row by its handle to the middle of the third row, so it lands after the
		// next two: A B C becomes B C A.
		View first = rows.getChildAt(0);
		View handle = first.findViewById(R.id.drag_handle);
		int x = handle.getLeft() + handle.getWidth() / 2;
		View third = rows.getChildAt(2);
		touch(rows, x, first.getTop() + first.getHeight() / 2, x, third.getTop() + third.getHeight() / 2);
		// The home screen is paused while the edit screen goes back and is destroyed, then
		// resumed, and the tiles read afterwards must show the saved order.
		home.pause();
		edit.get().findViewById(R.id.edit_menu_iv_back).performClick();
		edit.pause().stop().destroy();
		home.resume();
		assertEquals("交通 医疗 政策 教育 意见反馈", tiles());
	}

	@Test
	public void feedbackNeedsContentThenPostsItAndCloses() throws Exception {
		startMain(null);
		menu(main, R.id.menu_right_ll_feedback).performClick();
		// Builds the feedback screen from the intent that the menu row started.
		final Activity screen = Robolectric.buildActivity(SuggestionActivity.class,
				next(SuggestionActivity.class)).setup().get();
		// The device id is set on the telephony shadow so the feedback body can carry it.
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		View send = screen.findViewById(R.id.suggestion_btn_send);
		// An empty message only raises a toast asking for content, and nothing is posted.
		send.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.suggestion_edt_sugestion)).setText(" 路灯坏了 ");
		((EditText) screen.findViewById(R.id.suggestion_edt_email_sugestion)).setText("13800000000");
		// The message is posted trimmed of its spaces, together with the device id and the
		// contact.
		send.performClick();
		List<String> posted = portal.posted("AddFeedback", 1, 15000);
		assertEquals(1, posted.size());
		JSONObject feedback = new JSONObject(posted.get(0));
		assertEquals("860001 13800000000 路灯坏了", feedback.getString("deviceId") + " "
				+ feedback.getString("contact") + " " + feedback.getString("feedbackContent"));
		// The screen finishes once the post is answered and then shows the thanks toast.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutChecksVersionAndSharesThroughTheChooser() throws Exception {
		startMain(null);
		menu(main, R.id.menu_right_ll_about).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
		about.findViewById(R.id.about_check_btn).performClick();
		// The check shows a progress dialog while it waits, and the dialog closes when the portal
		// answers.
		final Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		TestSupport.waitFor(() -> !spinner.isShowing());
		assertEquals("当前版本是最新版本。", ShadowToast.getTextOfLatestToast());

		// Waits until two version checks have been posted, so both have read version 1 before the
		// answer changes to 2.
		portal.posted("CheckUpdateVersion", 2, 15000);
		portal.answer("CheckUpdateVersion", 200, version("2"));
		about.findViewById(R.id.about_check_btn).performClick();
		final Dialog spinner2 = ShadowDialog.getLatestDialog();
		// With version 2 the spinner gives way to the update dialog, which then becomes the latest
		// dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != spinner2);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing() && !spinner2.isShowing());
		assertEquals("有新版本啦！", shadowOf(update).getTitle());

		// Share goes through a chooser that wraps an ACTION_SEND intent, and that intent's text
		// ends with the app's address.
		about.findViewById(R.id.about_share_btn).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("智慧闵行，魅力都市。") && text.endsWith("http://m.cityportal.example/app"));
	}

	@Test
	public void subscribeFeedbackAndAboutEachPostARequestLog() throws Exception {
		// Logged in as u6, so every request log must name that user.
		startMain("u6");
		menu(main, R.id.menu_right_ll_book).performClick();
		menu(main, R.id.menu_right_ll_feedback).performClick();
		menu(main, R.id.menu_right_ll_about).performClick();
		List<String> logs = portal.posted("WriteRequestLog", 3, 15000);
		assertEquals(3, logs.size());
		// Begin and end times use this pattern, and each logged request must take between 0 and
		// 1000 ms.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Set<String> actions = new HashSet<String>();
		for (String body : logs) {
			JSONObject log = new JSONObject(body);
			actions.add(log.getString("Action"));
			// Each log has an empty Argument and a ResponseState of 1.
			assertEquals(" 1 u6", log.getString("Argument") + " " + log.getInt("ResponseState") + " "
					+ log.getString("RequestUser"));
			long took = format.parse(log.getString("EndRequestTime")).getTime()
					- format.parse(log.getString("BeginRequestTime")).getTime();
			assertTrue(took >= 0 && took <= 1000);
			// The device's IPv4 address; a machine with none leaves it out.
			String ip = log.optString("RequestIP");
			assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
		}
		// One log per opened row, told apart by its Action title.
		assertEquals(new HashSet<String>(Arrays.asList("订阅", "意见反馈", "关于")), actions);
	}

	@Test
	public void exitAsksThenRegistersTheGuestAndEndsTheApp() throws Exception {
		startMain("u7");
		// Startup registers the logged-in user with the portal.
		assertTrue(portal.posted("RegUser", 1, 15000).get(0).contains("uid=u7"));
		menu(main, R.id.menu_right_ll_exit).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认退出", shadowOf(ask).getMessage());
		// the process ends only once the guest registration is answered
		synchronized (portal) {
			// The confirm click and the looper drain run inside a block synchronized on the
			// portal, and the process must not be killed by the end of that block.
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		}
		// Robolectric only records the kill, so the run goes on.
		TestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		// After the kill is recorded, the home screen is finishing.
		assertTrue(main.isFinishing());
		// The second RegUser body registers the guest id.
		List<String> reg = portal.posted("RegUser", 2, 15000);
		assertEquals(2, reg.size());
		assertTrue(reg.get(1).contains("uid=SmartMHGuest"));
	}

	/** Starts the home screen, logged in as user when not null, and waits for its tiles. */
	private void startMain(String user) throws Exception {
		// The user is stored before the screen is built so that MainActivity finds it at startup.
		if (user != null) {
			AppContext.getInstance().getSharedPreferences(UtilContent.MH_SHARED, Context.MODE_PRIVATE).edit()
					.putString(UtilContent.MH_USERID, user).commit();
		}
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
		final ListView tiles = (ListView) main.findViewById(R.id.listview);
		// Tiles arrive from the portal on another thread, so this polls until the list has rows.
		TestSupport.waitFor(() -> tiles.getCount() > 0);
	}

	/**
	 * Builds a portal reply with code 200 whose result carries the given Version.
	 */
	private static String version(String version) {
		return "{\"code\":200,\"reason\":\"\",\"stacktrace\":\"\",\"result\":{\"Version\":\"" + version + "\"}}";
	}

	/** A view of the screen's window, the right menu included. */
	private static View menu(Activity screen, int id) {
		return screen.getWindow().findViewById(id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) menu(screen, id)).getText().toString();
	}

	/**
	 * Pops the next intent started by the home screen and fails unless it targets the given class.
	 * Only main's intents are read here.
	 */
	private Intent next(Class<?> screen) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The tile titles of the home screen, row by row. */
	private String tiles() {
		ListView list = (ListView) main.findViewById(R.id.listview);
		int[] names = { R.id.list_item_tv_name1, R.id.list_item_tv_name2, R.id.list_item_tv_name3,
				R.id.list_item_tv_name4 };
		StringBuilder s = new StringBuilder();
		// Builds each row fresh through the adapter and joins the non-empty titles with single
		// spaces; empty slots add nothing. Rows A B C D and E _ _ _ give "A B C D E".
		for (int row = 0; row < list.getCount(); row++) {
			View view = list.getAdapter().getView(row, null, list);
			for (int name : names) {
				CharSequence title = ((TextView) view.findViewById(name)).getText();
				s.append(title.length() == 0 || s.length() == 0 ? "" : " ").append(title);
			}
		}
		return s.toString();
	}

	/** A finger put down at one point, moved to another and lifted there. */
	private static void touch(View view, int x0, int y0, int x1, int y1) {
		// All three events share one down time and are 30 ms apart. The looper is then drained so
		// work posted by the gesture runs.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
