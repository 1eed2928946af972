/*
 * Tests the roll-history screen, History. It receives its rolls in the "history" extra: rolls are
 * separated by ';', and each roll is "info##total##number". The tests check that rows are listed
 * newest first, that an empty string gives no rows, that tapping a row opens a details popup, and
 * that clear tells Unity and drops the list.
 */
package com.ralvavel.dice;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Three rolls. For example, "3d4: 1+4+2##7##3" gives info "3d4: 1+4+2", total 7 and roll
	 * number 3.
	 */
	private static final String ROLLS = "2d6: 3+5##8##1;1d20: 17##17##2;3d4: 1+4+2##7##3";

	private History start(String history) {
		History screen = Robolectric.buildActivity(History.class, new Intent().putExtra("history", history)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRollsNewestFirst() {
		ListView list = start(ROLLS).getListView();
		assertEquals(3, list.getAdapter().getCount());
		// The last roll in the string appears as the top row.
		View top = list.getChildAt(0);
		assertEquals("3", text(top, R.id.rollnum));
		assertEquals("3d4: 1+4+2", text(top, R.id.rollinfo));
		assertEquals("7", text(top, R.id.total));
		assertEquals("1", text(list.getChildAt(2), R.id.rollnum));
	}

	@Test
	public void emptyHistoryListsNothing() {
		assertEquals(0, start("").getListView().getAdapter().getCount());
	}

	@Test
	public void tappingARowShowsThatRollsDetails() {
		History screen = start(ROLLS);
		// Position 0 is the newest row, roll 3, so the popup names roll 3.
		shadowOf(screen.getListView()).performItemClick(0);
		PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Roll 3 details:", text(popup.getContentView(), R.id.roll_details1));
		assertEquals("3d4: 1+4+2", text(popup.getContentView(), R.id.roll_details2));
	}

	@Test
	public void clearTellsUnityAndEmptiesTheList() {
		History screen = start(ROLLS);
		screen.findViewById(R.id.clear_history).performClick();
		// The stubbed player logs each message as "object method message" under the Unity tag, so
		// the log is how the test reads what was sent.
		ShadowLog.LogItem sent = ShadowLog.getLogsForTag("Unity").get(0);
		assertEquals("GM JavaMessage clear_history", sent.msg);
		// Clearing removes the adapter altogether rather than emptying it.
		assertNull(screen.getListView().getAdapter());
	}
}
