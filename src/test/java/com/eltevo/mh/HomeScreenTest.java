/*
 * Starts MainActivity against a PortalServer with a fixed telephony device id, then checks what
 * the home screen sends and shows. The tests cover the start-up requests, the weather strip, the
 * picture carousel and its timing, the menu tiles and how they merge with the saved list, and
 * pull-to-refresh. They also cover the update dialog, failure toasts with the retry dialog and the
 * double back, search and settings, and location reports. The helpers read views, started intents
 * and adapter-built tiles. later advances the main looper's clock, so timed tasks run without real
 * waiting. waitFor covers answers that arrive on worker threads.
 */
package com.eltevo.mh;

import static com.eltevo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.TestSupport;
import com.eltevo.context.AppContext;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.mode.PicNews;
import com.eltevo.mh.util.UtilSaveDate;
import com.eltevo.mh.view.InfiniteLoopViewPager;
import com.eltevo.mh.view.PointWidget;
import com.eltevo.mh.view.PullToRefreshView;
import com.eltevo.mh.vpn.WebviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.PortalServer;

/**
 * The home screen started against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Set as the telephony device id in setUp, and expected later in the DeviceLog and
	 * AddGpsMobileInfo bodies.
	 */
	private static final String DEVICE = "860000000000001";

	private PortalServer portal;
	private AppContext app;
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void setUp() throws Exception {
		portal = TestSupport.startPortal();
		app = AppContext.getInstance();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private void start() {
		// setup creates, starts and resumes MainActivity; the start-up requests to the portal
		// follow from that.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	/**
	 * The cast is unchecked: the type the caller assigns to decides T.
	 */
	private <T extends View> T view(int id) {
		return (T) a.findViewById(id);
	}

	private void assertOpens(Class<?> screen, String url) {
		// Takes the next started intent off the shadow's queue, so each assertOpens consumes
		// exactly one launch.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Screens started without a WEBURL extra are checked with a null url.
		assertEquals(url, intent.getStringExtra(WebviewActivity.WEBURL));
	}

	private static void later(int seconds) {
		// Moves the looper clock forward and runs every task that falls due in that span; this is
		// how the 3 s carousel ticks fire.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	private static int resId(ImageView v) {
		// The resource id a drawable was created from tells icons and dots apart without comparing
		// images.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds the row view fresh from the adapter, with no view to reuse, then takes the child at
	 * that slot; each row has four slots.
	 */
	private View tile(int row, int slot) {
		ListView lv = view(R.id.listview);
		return ((ViewGroup) lv.getAdapter().getView(row, null, lv)).getChildAt(slot);
	}

	private static String title(View tile) {
		// The title is the third child of a tile.
		return ((TextView) ((ViewGroup) tile).getChildAt(2)).getText().toString();
	}

	private static MenuInfo item(int id, String title, boolean shown, int version) {
		MenuInfo m = new MenuInfo();
		m.setId(id);
		m.setTitle(title);
		m.setShowInMainScreen(shown);
		m.setMenuVersion(version);
		return m;
	}

	private static int topMargin(View v) {
		return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
	}

	private static void touch(View v, int action, int y) {
		// x stays at 50; only the action and y vary between calls.
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void startPostsRequestsAndShowsWeather() throws Exception {
		start();
		// Each of the four start-up methods must have exactly one posted body.
		for (String m : new String[] { "GetTodayWeather", "CheckUpdateVersion", "GetMenuFullList", "GetPictureNews" }) {
			assertEquals(m, 1, portal.posted(m, 1, 5000).size());
		}
		// The DeviceLog body is JSON whose deviceId is the telephony id set in setUp.
		assertEquals(DEVICE, new JSONObject(portal.posted("DeviceLog", 1, 5000).get(0)).getString("deviceId"));
		final TextView temperature = view(R.id.main_layout_weather_tv);
		// The weather arrives from a worker thread, so the text is polled until it is filled.
		waitFor(() -> temperature.getText().length() > 0);
		// Built from the minimum 3 and the maximum 11, each followed by ℃ and joined by a slash.
		assertEquals("3℃/11℃", temperature.getText().toString());
		ImageView icon = view(R.id.main_layout_weather_iv);
		// The answer's IconId 7 shows as drawable a7.
		assertEquals(R.drawable.a7, resId(icon));
		// Both the text and the icon open the weather page from the answer's Link.
		temperature.performClick();
		assertOpens(WebviewActivity.class, portal.url() + "weather.html");
		icon.performClick();
		assertOpens(WebviewActivity.class, portal.url() + "weather.html");
	}

	@Test
	public void pictureNewsCarouselAdvancesUnlessHeldAndOpensDetail() throws Exception {
		// a slow portal: the news come 4 s after the start, past the first 3 s tick
		synchronized (portal) {
			start();
			later(4);
		}
		final InfiniteLoopViewPager pager = view(R.id.pager);
		final PointWidget points = view(R.id.home_adv_ponit);
		// Two dots mean both news pictures have reached the pager.
		waitFor(() -> points.getChildCount() == 2);
		// From here on the carousel moves one page per 3 s tick; after the first tick it shows
		// first + 1.
		int first = pager.getCurrentItem();
		later(3);
		assertEquals(first + 1, pager.getCurrentItem());
		// The dot for the shown page uses the hover drawable and the other dot the normal one;
		// after one move that is dot 1 of 2.
		assertEquals(R.drawable.dot_news_hover, resId((ImageView) points.getChildAt(1)));
		assertEquals(R.drawable.dot_news_nor, resId((ImageView) points.getChildAt(0)));
		later(3);
		assertEquals(first + 2, pager.getCurrentItem());
		// a quick tap, once the page has settled, keeps one move every 3 s
		later(1);
		// A down and an up at the same point make a tap, which leaves the ticks running.
		touch(pager, MotionEvent.ACTION_DOWN, 10);
		touch(pager, MotionEvent.ACTION_UP, 10);
		later(3);
		assertEquals(first + 3, pager.getCurrentItem());
		later(3);
		assertEquals(first + 4, pager.getCurrentItem());
		// a finger on the pager, once its page has settled, holds it (the move already due still happens)
		later(1);
		// Down with no up leaves the finger on the pager.
		touch(pager, MotionEvent.ACTION_DOWN, 10);
		later(2);
		int held = pager.getCurrentItem();
		// Nine more seconds, three ticks' worth, pass with no move while the finger stays down.
		later(9);
		assertEquals(held, pager.getCurrentItem());
		touch(pager, MotionEvent.ACTION_UP, 10);
		later(3);
		// Lifting the finger restarts the ticks: one move 3 s later.
		assertEquals(held + 1, pager.getCurrentItem());

		// Finds the page that shows the second news by its title and taps its picture, which must
		// open that news's detail URL.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.viewpager_item_tv_title)).getText().equals("冬季道路养护通告")) {
				page.findViewById(R.id.viewpager_item_tupian).performClick();
				assertOpens(WebviewActivity.class, portal.url() + "news2.html");
				return;
			}
		}
		// Reached only if no laid-out page shows that title.
		throw new AssertionError("no page shows the second news");
	}

	@Test
	public void tilesShowMainScreenItemsAndOpenTheirScreens() throws Exception {
		start();
		final ListView lv = view(R.id.listview);
		// Two rows: the portal's main-screen items fill the first row and part of the second.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Eight slots in two rows of four; the slots after the last item have empty titles.
		String[] titles = { "政策", "交通", "医疗", "教育", "意见反馈", "", "", "" };
		for (int i = 0; i < 8; i++) {
			// i / 4 is the row and i % 4 the slot; for example, i = 4 is row 1, slot 0, which
			// shows 意见反馈.
			assertEquals(titles[i], title(tile(i / 4, i % 4)));
		}
		// The first tile opens its web page; the feedback tile opens SuggestionActivity with no
		// URL extra.
		tile(0, 0).performClick();
		assertOpens(WebviewActivity.class, portal.url() + "zhengce.html");
		tile(1, 0).performClick();
		assertOpens(SuggestionActivity.class, null);
	}

	@Test
	public void restartShowsSavedMenuAndNewsBeforeThePortal() throws Exception {
		// The saved menu has one shown and one hidden item and there is one saved news item, while
		// both portal lists fail with HTTP 500.
		UtilSaveDate.write(new ArrayList<MenuInfo>(Arrays.asList(item(1, "旧政策", true, 1),
				item(2, "交通", false, 1))), app);
		PicNews news = new PicNews();
		news.setTitle("旧闻");
		news.setDetailUrl(portal.url() + "old.html");
		UtilSaveDate.writePicNews(new ArrayList<PicNews>(Arrays.asList(news)), app);
		portal.answer("GetMenuFullList", 500, "");
		portal.answer("GetPictureNews", 500, "");
		start();
		// Waits for both requests to reach the portal, then polls for their two failure toasts.
		portal.posted("GetPictureNews", 1, 5000);
		portal.posted("GetMenuFullList", 1, 5000);
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		ListView lv = view(R.id.listview);
		// Only the one shown saved item fills the grid: a single row whose second slot is empty.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("旧政策", title(tile(0, 0)));
		assertEquals("", title(tile(0, 1)));
		PointWidget points = view(R.id.home_adv_ponit);
		// One dot for the single saved news item.
		assertEquals(1, points.getChildCount());
		InfiniteLoopViewPager pager = view(R.id.pager);
		TextView page = (TextView) pager.getChildAt(0).findViewById(R.id.viewpager_item_tv_title);
		assertEquals("旧闻", page.getText().toString());
	}

	@Test
	public void laterMenuListIsMergedSavedAndTapClearsNew() throws Exception {
		// the user's saved list: 1 shown with an older version, 5 hidden, 99 no longer on the portal
		UtilSaveDate.write(new ArrayList<MenuInfo>(Arrays.asList(item(1, "旧政策", true, 0),
				item(5, "意见反馈", false, 1), item(99, "已下线", true, 1))), app);
		start();
		// Waits until the merged menu has six items and the news list is set.
		waitFor(() -> app.getMenuInfo().size() == 6 && app.getNewsPicture() != null);
		// items are equal by id
		List<MenuInfo> expected = Arrays.asList(item(1, null, false, 0), item(5, null, false, 0),
				item(2, null, false, 0), item(3, null, false, 0), item(4, null, false, 0), item(6, null, false, 0));
		List<MenuInfo> merged = app.getMenuInfo();
		assertEquals(expected, merged);
		// Item 1 keeps the user's shown flag and, with a saved version below the portal's, is
		// marked new; item 5 stays hidden and not new; the added items arrive hidden and not new.
		boolean[] shown = { true, false, false, false, false, false };
		boolean[] isNew = { true, false, false, false, false, false };
		for (int i = 0; i < 6; i++) {
			assertEquals(i + " shown", shown[i], merged.get(i).isShowInMainScreen());
			assertEquals(i + " new", isNew[i], merged.get(i).isShowNew());
		}
		// The title and version come from the portal, not from the saved copy.
		assertEquals("政策", merged.get(0).getTitle());
		assertEquals(1, merged.get(0).getMenuVersion());
		// The merged list, new flag included, is also what was saved.
		assertEquals(expected, UtilSaveDate.read(app));
		assertTrue(UtilSaveDate.read(app).get(0).isShowNew());
		// Both portal news items are saved as well.
		assertEquals(2, UtilSaveDate.readPicNews(app).size());

		ListView lv = view(R.id.listview);
		assertEquals(1, lv.getAdapter().getCount());
		View tile = tile(0, 0);
		assertEquals("政策", title(tile));
		// The new badge shows until the tile is tapped; the tap also saves the cleared flag, and a
		// freshly built tile then hides the badge.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.list_item_im_new1).getVisibility());
		tile.performClick();
		assertOpens(WebviewActivity.class, portal.url() + "zhengce.html");
		assertFalse(UtilSaveDate.read(app).get(0).isShowNew());
		assertEquals(View.GONE, tile(0, 0).findViewById(R.id.list_item_im_new1).getVisibility());
	}

	@Test
	public void pullingDownRefreshesAndHeaderHidesOnMenuAnswer() throws Exception {
		start();
		final ListView lv = view(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		PullToRefreshView pull = view(R.id.main_pull_refresh_view);
		final View header = pull.getChildAt(0);
		// The header starts above the list, hidden by a negative top margin.
		final int hidden = topMargin(header);
		assertTrue(hidden < 0);
		// the second pull gets a failed menu answer, which hides the header too
		for (int pulls = 2; pulls <= 3; pulls++) {
			touch(pull, MotionEvent.ACTION_DOWN, 10);
			touch(pull, MotionEvent.ACTION_MOVE, 60);
			// The last move ends 40 px beyond the header's full height below the down point; for
			// example, hidden = -60 gives y = 110.
			touch(pull, MotionEvent.ACTION_MOVE, 10 - hidden + 40);
			touch(pull, MotionEvent.ACTION_UP, 10 - hidden + 40);
			// Right after this release the header is fully open at margin 0.
			assertEquals(0, topMargin(header));
			// A pull repeats all five start-up requests, DeviceLog included.
			for (String m : new String[] { "GetTodayWeather", "CheckUpdateVersion", "DeviceLog", "GetMenuFullList", "GetPictureNews" }) {
				assertEquals(m, pulls, portal.posted(m, pulls, 5000).size());
			}
			// The header closes again once the menu answer arrives.
			waitFor(() -> topMargin(header) == hidden);
			// Set after round 2, so only round 3 gets the failed menu answer.
			portal.answer("GetMenuFullList", 500, "");
		}
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		start();
		// The portal's version check reports a newer version, so a dialog appears once its answer
		// arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("有新版本啦！", dialog.getTitle().toString());
		assertEquals("新增天气详情\r\n修复已知问题\r\n", dialog.getMessage().toString());
		// An ordinary update can be cancelled.
		assertTrue(dialog.isCancelable());

		// a forced update stays on back
		controller.pause().stop().destroy();
		// ForceUpdate true together with Version 2.
		portal.answer("CheckUpdateVersion", 200,
				"{\"code\":200,\"reason\":\"\",\"stacktrace\":\"\",\"result\":{\"Version\":\"2\",\"ForceUpdate\":true}}");
		// The first dialog is kept so that the wait below can tell the new dialog apart from it.
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// Back leaves a forced dialog showing.
		forced.onBackPressed();
		assertTrue(forced.isShowing());
	}

	@Test
	public void failuresToastByTypeNotFoundOffersRetryAndBackTwiceLeaves() throws Exception {
		// HTTP 500 for the weather, and an error code inside a valid reply for the update check;
		// the menu and news still load normally.
		portal.answer("GetTodayWeather", 500, "");
		portal.answer("CheckUpdateVersion", 200, "{\"code\":500,\"reason\":\"x\",\"stacktrace\":\"\"}");
		start();
		final ListView lv = view(R.id.listview);
		final PointWidget points = view(R.id.home_adv_ponit);
		// By ClientTest's mapping, 网络出错 comes from the NETERROR weather failure and 接口异常 from the
		// BAD_PORT update failure.
		waitFor(() -> ShadowToast.showedToast("网络出错") && ShadowToast.showedToast("接口异常")
				&& lv.getAdapter().getCount() == 2 && points.getChildCount() == 2);
		// Neither failure here is NOT_FOUND, and no update dialog is expected.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		controller.pause().stop().destroy();
		// A news reply that is not JSON is NOT_FOUND; it toasts 网络异常 and opens the retry dialog.
		portal.answer("GetPictureNews", 200, "<html>not json</html>");
		start();
		waitFor(() -> ShadowToast.showedToast("网络异常") && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不给力，请检查您的网络是否连接正常", shadowOf(retry).getMessage().toString());
		// Retry sends the start-up requests again: the weather has now been posted three times,
		// once per start and once for the retry.
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, portal.posted("GetTodayWeather", 3, 5000).size());

		// The first back only shows a toast and the activity stays.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Waits past the double-press window, so the next back counts as a first press again and
		// only the one after it finishes.
		Thread.sleep(2300);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchOpensSearchPageAndSettingOpensRightMenu() {
		start();
		view(R.id.main_iv_search).performClick();
		// Search opens the web screen at the fixed AppContext.searchUrl.
		assertOpens(WebviewActivity.class, AppContext.searchUrl);
		View about = a.getWindow().getDecorView().findViewById(R.id.menu_right_ll_about);
		// The right menu starts hidden, and the setting icon shows it.
		assertFalse(about.isShown());
		view(R.id.main_iv_setting).performClick();
		assertTrue(about.isShown());
	}

	@Test
	public void locationFixIsReportedUntilLeaving() throws Exception {
		start();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.38);
		fix.setLatitude(31.11);
		fix.setTime(1700000000000L);
		// The shadow feeds the fix to the registered listeners; idling lets the report that
		// follows be sent.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The report carries the device id, the longitude as GpsX, the latitude as GpsY and the
		// fix time formatted in the default time zone.
		JSONObject body = new JSONObject(portal.posted("AddGpsMobileInfo", 1, 5000).get(0));
		assertEquals(DEVICE, body.getString("mobileID"));
		assertEquals("121.38", body.getString("GpsX"));
		assertEquals("31.11", body.getString("GpsY"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)),
				body.getString("GTime"));

		// Two backs in a row leave the screen, and the location listener is gone by then.
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
