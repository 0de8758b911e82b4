/*
 * Checks the app-update download path and the OpenFile type lookup under Robolectric, against a
 * local portal server from TestSupport. tapUpdate polls until a new update dialog is the latest
 * alert and confirms it. assertInstalls then waits for the install intent and checks that the
 * saved file matches the served package byte for byte, deleting it afterwards. The first test runs
 * this pair from the home screen and from the about screen, then covers a forced update with no
 * download address; the second maps file names to MIME types.
 */
package com.eltevo.mh.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.eltevo.TestSupport;
import com.eltevo.mh.AboutActivity;
import com.eltevo.mh.MainActivity;
import com.eltevo.mh.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The MIME type an installer intent must carry for a package file.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	private PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = TestSupport.startPortal();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Waits for the update dialog shown after previous and taps 立即更新. */
	private static AlertDialog tapUpdate(final AlertDialog previous) throws Exception {
		TestSupport.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// previous rules out the dialog already tapped, because it stays the latest until a
			// new one is shown. The title check skips any other alert.
			return dialog != null && dialog != previous && "有新版本啦！".equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Waits for the installer the activity opens and checks it holds the served package. */
	private static void assertInstalls(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent install = shadow.getNextStartedActivity();
		// The download is saved as mh.apk at the root of external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "mh.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(APK, install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/mh.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// Deleting the file also asserts that it existed, and the next round must write it anew.
		assertTrue(apk.delete());
	}

	@Test
	public void updateDialogDownloadsAndOpensTheInstaller() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// null accepts any update dialog, since none was shown before.
		AlertDialog dialog = tapUpdate(null);
		assertInstalls(first.get());
		first.destroy();

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_check_btn).performClick();
		// The about screen's check shows a second update dialog, found by passing the first one to
		// skip.
		dialog = tapUpdate(dialog);
		assertInstalls(about);

		// A forced update without a download address: a toast, and the app leaves.
		portal.answer("CheckUpdateVersion", 200, "{\"code\":200,\"reason\":\"\",\"stacktrace\":\"\",\"result\":"
				+ "{\"Version\":\"2\",\"ForceUpdate\":true,\"DownloadURL\":\"\"}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app is still running when the dialog appears. Tapping update with an empty address
		// raises a toast and finishes the home screen.
		assertFalse(main.isFinishing());
		tapUpdate(dialog);
		assertEquals("下载地址不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void openFileChoosesTheTypeByExtension() {
		// Extensions match regardless of case, so .APK and .PNG map like their lower-case forms.
		Intent intent = OpenFile.openFile("/sdcard/Mh.APK");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/Mh.APK")), intent.getData());
		assertEquals(APK, intent.getType());
		// FLAG_ACTIVITY_NEW_TASK is set, which lets the intent be started from a context that is
		// not an activity.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("text/plain", OpenFile.openFile("/sdcard/notice.txt").getType());
		assertEquals("image/png", OpenFile.openFile("/sdcard/news1.PNG").getType());
		assertEquals("*/*", OpenFile.openFile("/sdcard/data.zzq").getType());
		assertEquals("*/*", OpenFile.openFile("/sdcard/README").getType());
	}
}
