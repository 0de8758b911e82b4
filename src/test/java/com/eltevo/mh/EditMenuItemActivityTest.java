/*
 * Drives the menu editor. open seeds the app's menu from short tile codes and starts the activity.
 * rows reads the titles of the laid-out rows, addChoices opens the add dialog and lists what it
 * offers, and pick chooses one of those. saved reads back what the editor persisted. Each test
 * hides or adds tiles, pauses the activity, and checks the saved order: shown tiles first in
 * screen order, then hidden ones. saved marks shown tiles with + and hidden ones with -.
 */
package com.eltevo.mh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.util.UtilSaveDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditMenuItemActivityTest {

	private ActivityController<EditMenuItemActivity> edit;
	private ListView list;

	@Test
	public void leavingSavesShownRowsInOrderThenHiddenOnes() throws Exception {
		// X and Y start hidden, so only A and B appear as rows, while both hidden tiles are
		// offered in the add dialog.
		open("-X", "A", "B", "-Y");
		assertEquals("A B", rows());
		assertEquals("X Y", addChoices());
		// Position 1 in the dialog is Y; picking it adds Y after the rows already shown.
		pick(1);
		assertEquals("A B Y", rows());
		edit.pause();
		// Pausing triggers the save: A, B and Y are saved shown, and X, still hidden, comes last.
		assertEquals("A+ B+ Y+ X-", saved());
	}

	@Test
	public void deleteIconAndSidewaysFlingHideRowsButKeepThem() throws Exception {
		open("A", "B", "C", "D");
		// Clicking the delete icon of row 1 hides B.
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		idle();
		assertEquals("A C D", rows());
		View row = list.getChildAt(1);
		// The swipe runs along the vertical middle of row 1, which is now C, from a quarter to
		// three quarters of the row's width within 60 ms.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, row.getWidth() / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, row.getWidth() * 3 / 4, y, 0));
		idle();
		// Hidden tiles leave the list but stay in the menu: both B and C are offered for adding
		// again.
		assertEquals("A D", rows());
		assertEquals("B C", addChoices());
		edit.pause();
		// The shown rows keep their screen order, and both hidden tiles follow them.
		assertEquals("A+ D+ B- C-", saved());
	}

	/** Seeds the menu ("-" marks a hidden tile) and opens the editor. */
	private void open(String... tiles) {
		// An id is the 1-based position and a title is the code without its "-"; for example, "-X"
		// in first place becomes id 1, title X, not shown.
		List<MenuInfo> menu = new ArrayList<MenuInfo>();
		for (String tile : tiles) {
			MenuInfo info = new MenuInfo();
			info.setId(menu.size() + 1);
			info.setTitle(tile.replace("-", ""));
			info.setShowInMainScreen(!tile.startsWith("-"));
			menu.add(info);
		}
		AppContext.getInstance().setMenuInfo(menu);
		// setup takes the activity through create, start and resume, so its list exists before it
		// is looked up.
		edit = Robolectric.buildActivity(EditMenuItemActivity.class).setup();
		list = (ListView) edit.get().findViewById(android.R.id.list);
		idle();
	}

	private void idle() {
		// Requesting layout before idling makes the list lay out its children again after the
		// adapter changes, so getChildAt sees the current rows.
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.sort_name_textview);
			s.append(i == 0 ? "" : " ").append(name.getText());
		}
		return s.toString();
	}

	/** Taps 添加 and reads the tiles the dialog offers. */
	private String addChoices() {
		edit.get().findViewById(R.id.edit_menu_tv_add).performClick();
		ListView choices = choices();
		StringBuilder s = new StringBuilder();
		// Reads adapter items rather than child views, so every choice counts even if the dialog
		// has not laid them out.
		for (int i = 0; i < choices.getCount(); i++) {
			s.append(i == 0 ? "" : " ").append(((MenuInfo) choices.getItemAtPosition(i)).getTitle());
		}
		return s.toString();
	}

	private void pick(int position) {
		// Passing a null view is enough to fire the dialog's item listener for that position.
		choices().performItemClick(null, position, 0);
		idle();
	}

	private ListView choices() {
		// Takes whichever dialog was shown last, so pick depends on addChoices having just opened
		// it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (ListView) dialog.findViewById(R.id.edit_menu_add_listview);
	}

	private String saved() throws Exception {
		StringBuilder s = new StringBuilder();
		// Reads back through UtilSaveDate, so the check covers what pausing wrote, not the menu
		// held in memory.
		for (MenuInfo info : UtilSaveDate.read(AppContext.getInstance())) {
			s.append(s.length() == 0 ? "" : " ").append(info.getTitle())
					.append(info.isShowInMainScreen() ? "+" : "-");
		}
		return s.toString();
	}
}
