/*
 * Robolectric tests of the Preferences screen, which tap rows by list position: 0 orientation, 1
 * the die-size slider, 2 Pro version, 3 feedback, 4 help the project. tap clicks a row, idles the
 * looper and returns the latest dialog. press clicks a dialog button and idles. nextStarted reads
 * the data of the next intent the screen started.
 */
package com.ralvavel.dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own freshly built screen.
	 */
	private final Preferences screen = Robolectric.buildActivity(Preferences.class, new Intent()).setup().get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference at that row of the screen and returns the dialog it opens. */
	private AlertDialog tap(int row) {
		// Rows are addressed by position, so these tests depend on the order of the preference
		// list.
		shadowOf(screen.getListView()).performItemClick(row);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private String nextStarted() {
		return shadowOf(screen).getNextStartedActivity().getDataString();
	}

	@Test
	public void orientationTakesEffectOnEveryScreenWhenItNextStarts() {
		Class<?>[] screens = {DiceFaces.class, History.class, HelpActivity.class, Preferences.class};
		// Orientation choices 0 and 2 map to landscape and sensor, as the expected array pairs
		// them.
		int[] chosen = {0, 2};
		int[] expected = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR};
		for (int i = 0; i < chosen.length; i++) {
			shadowOf(tap(0)).clickOnItem(chosen[i]);
			idle();
			for (Class<?> next : screens) {
				// Every screen gets an empty "history" extra, so History starts with no rolls.
				Intent intent = new Intent().putExtra("history", "");
				Activity started = Robolectric.buildActivity(next.asSubclass(Activity.class), intent).setup().get();
				// The orientation is checked on screens built after the choice is made, so it
				// takes effect when a screen starts.
				assertEquals(next.getSimpleName(), expected[i], started.getRequestedOrientation());
			}
		}
	}

	@Test
	public void sliderSavesOnOkWithAToastAndNothingOnCancel() {
		AlertDialog slider = tap(1);
		((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(6);
		assertEquals("7", ((TextView) slider.findViewById(R.id.current_value)).getText().toString());
		press(slider, AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(screen).getInt("seekBarPreference", 0));
		// The toast, formatted with the saved 7, confirms the save.
		assertEquals(screen.getString(R.string.die_size_sum, 7), ShadowToast.getTextOfLatestToast());

		// Resetting here means a null toast below shows that Cancel showed none.
		ShadowToast.reset();
		slider = tap(1);
		((SeekBar) slider.findViewById(R.id.seek_bar)).setProgress(2);
		press(slider, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(screen).getInt("seekBarPreference", 0));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proVersionDialogClosesOrOpensTheStorePage() {
		AlertDialog pro = tap(2);
		press(pro, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(pro.isShowing());
		// Declining the Pro dialog starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		press(tap(2), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ralvavel.dicepro", nextStarted());
	}

	@Test
	public void feedbackStartsTheChooserOfAnEmail() {
		tap(3);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the email intent inside EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void helpProjectOpensTheReviewPageOrTheProDialog() {
		// On this dialog the negative button opens the free app's review page, and the positive
		// button opens the Pro dialog.
		press(tap(4), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.ralvavel.dice", nextStarted());
		AlertDialog help = tap(4);
		press(help, AlertDialog.BUTTON_POSITIVE);
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.proversion_message),
				((TextView) pro.findViewById(android.R.id.message)).getText().toString());
	}
}
