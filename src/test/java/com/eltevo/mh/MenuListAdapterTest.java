/*
 * Checks how MenuListAdapter turns a flat list of MenuInfo items into home-screen rows under
 * Robolectric. The test builds ten items, lets the adapter group those flagged for the main
 * screen, then opens each row view and checks its four child tiles for title, background colour,
 * click listener and badge. It then clears flags through setList and checks that the row count
 * shrinks, down to zero.
 */
package com.eltevo.mh;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.mh.mode.MenuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tiles: items marked for the main screen in rows of four, slots coloured in a cycle of
 * eight across the whole list.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuListAdapterTest {

	/**
	 * Expected backgrounds in slot order across the whole list: slot i takes COLOURS[i % 8], so
	 * slot 8 wraps back to the first colour.
	 */
	private static final String[] COLOURS = { "#1ba1e2", "#9b59bb", "#41bb19", "#1570a6", "#e44d4d",
			"#fe781e", "#d9274b", "#d9a916" };

	@Test
	public void shownItemsFillRowsOfFourWithCyclingColours() {
		// ten items, the fourth hidden and the sixth new: nine tiles in three rows
		List<MenuInfo> items = new ArrayList<MenuInfo>();
		for (int i = 0; i < 10; i++) {
			MenuInfo m = new MenuInfo();
			m.setId(i);
			m.setTitle("m" + i);
			m.setShowInMainScreen(i != 3);
			m.setShowNew(i == 5);
			items.add(m);
		}
		LinearLayout parent = new LinearLayout(AppContext.getInstance());
		MenuListAdapter adapter = new MenuListAdapter(AppContext.getInstance(), items);
		assertEquals(3, adapter.getCount());
		// Nine shown titles fill the third row only to slot 8, so slots 9 to 11 keep an empty
		// title.
		String[] titles = { "m0", "m1", "m2", "m4", "m5", "m6", "m7", "m8", "m9", "", "", "" };
		for (int i = 0; i < 12; i++) {
			// Slot i sits in row i / 4 at child i % 4; slot 9, for example, is row 2, child 1.
			// Child 2 of a tile is its title.
			ViewGroup tile = (ViewGroup) ((ViewGroup) adapter.getView(i / 4, null, parent)).getChildAt(i % 4);
			assertEquals(titles[i], ((TextView) tile.getChildAt(2)).getText().toString());
			assertEquals("slot " + i, Color.parseColor(COLOURS[i % 8]),
					((ColorDrawable) tile.getBackground()).getColor());
			// Only the nine filled slots take clicks; the padding slots have no listener.
			assertEquals("slot " + i, i < 9, tile.hasOnClickListeners());
			// Child 1 is the badge. It shows only in slot 4, because hiding item 3 moves the new
			// item 5 into that slot.
			assertEquals("slot " + i, i == 4 ? View.VISIBLE : View.GONE, tile.getChildAt(1).getVisibility());
		}

		// Hiding item 0 leaves eight shown items, exactly two rows; hiding every item gives no
		// rows rather than one empty row.
		items.get(0).setShowInMainScreen(false);
		adapter.setList(items);
		assertEquals(2, adapter.getCount());
		for (MenuInfo m : items) {
			m.setShowInMainScreen(false);
		}
		adapter.setList(items);
		assertEquals(0, adapter.getCount());
	}
}
