/*
 * Robolectric tests of the custom-die screen, DiceFaces. start builds the activity and drains the
 * main looper. size taps a size button, and pick answers the screen's ACTION_PICK request with a
 * PNG written into a temporary folder. createAndWait taps create and polls until the activity
 * finishes. The tests then read the message logged under the "Unity" tag and the textures written
 * to the external files directory. Face rows are reached through view ids 1000+face, which holds
 * the value text, and 2000+face, which holds the image.
 */
package com.ralvavel.dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiceFacesTest {
	/**
	 * Gives each test fresh files for its pictures, and removes them afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DiceFaces start() {
		DiceFaces screen = Robolectric.buildActivity(DiceFaces.class, new Intent()).setup().get();
		// Runs the tasks queued during startup, such as the help dialog, before any check reads
		// the screen.
		idle();
		return screen;
	}

	private static void idle() {
		// In this setup, tasks posted to the main looper run only when it is idled, so every tap
		// is followed by a call here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Checks the size's button as a user taps it and returns the list of faces. */
	private static ListView size(DiceFaces screen, int button) {
		screen.findViewById(button).performClick();
		idle();
		return screen.getListView();
	}

	/** Writes a picture of one solid colour, as a gallery would hand back. */
	private Uri picture(int color) throws Exception {
		// Makes a 400 by 300 solid picture. PNG is lossless, so the quality argument of 100 is
		// ignored.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Scrolls to a face, taps its image and hands back the picture as the gallery's result. */
	private static void pick(DiceFaces screen, int face, Uri picture) {
		// Scrolling first makes sure the row is laid out, because findViewById only finds rows the
		// list has built.
		screen.getListView().setSelection(face);
		idle();
		screen.findViewById(2000 + face).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// Delivers the picture to the screen's onActivityResult as if the gallery had returned it.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void opensWithANameHelpOnceAndTheCreateButtonOff() {
		DiceFaces screen = start();
		assertTrue(((TextView) screen.findViewById(R.id.dicename)).getText().toString().matches("CustomDie\\d+"));
		assertFalse(screen.findViewById(R.id.buttonpick).isEnabled());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.customdice_message), message(help));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("in_create_warn", false));

		// Here the in_create_warn flag is already set, so this second start shows no new help
		// dialog.
		start();
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
		// The menu key reopens the same help on demand.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertNotSame(help, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.customdice_message), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void nameTakesLettersDigitsAndUnderscoreOnly() {
		EditText name = (EditText) start().findViewById(R.id.dicename);
		name.setText("");
		// Any insertion that holds a space or a semicolon is dropped whole, so "a b" adds nothing
		// at all, not even "ab".
		name.getText().append("a b");
		name.getText().append("x;y");
		assertEquals("", name.getText().toString());
		name.getText().append("My_die2");
		assertEquals("My_die2", name.getText().toString());
	}

	@Test
	public void d2AndD4ListTheirFacesAndLargerSizesAskForPro() {
		DiceFaces screen = start();
		assertEquals(2, size(screen, R.id.d2).getAdapter().getCount());
		assertEquals(4, size(screen, R.id.d4).getAdapter().getCount());
		// Face value fields hold their face numbers by default, here 1 and 2.
		assertEquals("1", ((TextView) screen.findViewById(1000)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(1001)).getText().toString());

		// d10 belongs to the second radio group. Choosing it clears the first group, keeps the
		// previous four rows, and opens the Pro dialog instead.
		size(screen, R.id.d10);
		RadioGroup first = (RadioGroup) screen.findViewById(R.id.customdice_radioButtonsGroup1);
		assertEquals(-1, first.getCheckedRadioButtonId());
		assertEquals(R.id.d10, ((RadioGroup) screen.findViewById(R.id.customdice_radioButtonsGroup2)).getCheckedRadioButtonId());
		assertEquals(4, screen.getListView().getAdapter().getCount());
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message(pro).contains("Pro-version"));
		// OK on the Pro dialog starts an ACTION_VIEW for the Pro package's store page.
		pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralvavel.dicepro", store.getDataString());

		// Going back to d2 clears the second group, so the two groups behave as a single choice.
		size(screen, R.id.d2);
		assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.customdice_radioButtonsGroup2)).getCheckedRadioButtonId());
	}

	@Test
	public void createTurnsOnOnlyWhenEveryFaceHasAPicture() throws Exception {
		DiceFaces screen = start();
		size(screen, R.id.d2);
		View create = screen.findViewById(R.id.buttonpick);
		pick(screen, 0, picture(Color.RED));
		assertTrue(((ImageView) screen.findViewById(2000)).getDrawable() instanceof BitmapDrawable);
		// A second pick for face 0 replaces its picture. Create stays off until face 1 has one
		// too.
		pick(screen, 0, picture(Color.BLUE));
		assertFalse(create.isEnabled());
		pick(screen, 1, picture(Color.GREEN));
		assertTrue(create.isEnabled());

		File text = folder.newFile();
		Files.write(text.toPath(), "not a picture".getBytes());
		// A file that does not decode brings up the another_image dialog.
		pick(screen, 1, Uri.fromFile(text));
		assertEquals(screen.getString(R.string.another_image), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void createWritesTheTexturesAndSendsTheDieToUnity() throws Exception {
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		// each size with a point inside its face 0 on the 512 texture
		create(R.id.d2, "coin_2", colors, 149, 151, "1|7");
		create(R.id.d4, "pyramid_4", colors, 360, 400, "1|7|3|4");
	}

	@Test
	public void createLeavesBlankALastFaceWhosePictureNoLongerReads() throws Exception {
		ShadowLog.clear();
		DiceFaces screen = start();
		size(screen, R.id.d2);
		pick(screen, 0, picture(Color.RED));
		Uri last = picture(Color.GREEN);
		pick(screen, 1, last);
		// The file is overwritten after the pick, so it decoded when chosen but no longer decodes
		// when create runs.
		Files.write(new File(last.getPath()).toPath(), "not a picture".getBytes());
		((EditText) screen.findViewById(R.id.dicename)).setText("broken_2");
		createAndWait(screen);

		String black = screen.getExternalFilesDir(null).getAbsolutePath() + "/broken_2_black.png";
		// The message begins with the path of the black texture, followed by ';'.
		assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.startsWith("GM createCustomDie " + black + ";"));
		Bitmap texture = BitmapFactory.decodeFile(black);
		assertEquals(Color.RED, texture.getPixel(149, 151));
		assertEquals(0, Color.alpha(texture.getPixel(362, 361))); // face 1 stays blank
	}

	/** Taps create and waits for the background task to close the screen. */
	private static void createAndWait(DiceFaces screen) throws InterruptedException {
		screen.findViewById(R.id.buttonpick).performClick();
		// Waits at most 600 rounds of 50 ms, that is 30 seconds. Each round idles the looper so
		// that results posted by the background task can run.
		for (int wait = 0; wait < 600 && !screen.isFinishing(); wait++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(screen.isFinishing());
	}

	private void create(int button, String name, int[] colors, int x, int y, String values) throws Exception {
		ShadowLog.clear();
		DiceFaces screen = start();
		int faces = size(screen, button).getAdapter().getCount();
		for (int i = 0; i < faces; i++) {
			pick(screen, i, picture(colors[i]));
		}
		((EditText) screen.findViewById(1001)).setText("7");
		((EditText) screen.findViewById(R.id.dicename)).setText(name);
		createAndWait(screen);

		String dir = screen.getExternalFilesDir(null).getAbsolutePath() + "/" + name;
		// Fields are separated by ';': black texture path, normal-map path, name, face count, then
		// the face values joined by '|'. For coin_2 this ends in ";coin_2;2;1|7".
		assertEquals(dir + "_black.png;" + dir + "_NM.png;" + name + ";" + faces + ";" + values,
				ShadowLog.getLogsForTag("Unity").get(0).msg.substring("GM createCustomDie ".length()));
		Bitmap black = BitmapFactory.decodeFile(dir + "_black.png");
		assertEquals(colors[0], black.getPixel(x, y));
		// The corner at 511,0 lies outside every face, so it stays fully transparent.
		assertEquals(0, Color.alpha(black.getPixel(511, 0))); // outside every face
		Bitmap normal = BitmapFactory.decodeFile(dir + "_NM.png");
		int flat = normal.getPixel(x, y);
		// flat: x and y are 127; the alpha that holds y leaves red and green within 1 of it
		assertEquals(127, Color.alpha(flat));
		assertEquals(127, Color.red(flat), 1);
		assertEquals(255, Color.blue(flat));
		Bitmap mask = BitmapFactory.decodeFile(dir + "_whitemask.png");
		// The white mask is 256 wide, half of the 512 texture, so the face point maps to x/2, y/2.
		// The mask is white outside the faces and transparent on them.
		assertEquals(256, mask.getWidth());
		assertEquals(Color.WHITE, mask.getPixel(255, 0));
		assertEquals(0, Color.alpha(mask.getPixel(x / 2, y / 2)));
	}
}
