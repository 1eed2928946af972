/*
 * Starts each of the four screens as the game would, renders each one to a PNG, and prints
 * whatever the screens sent to Unity. It asserts nothing: it fails only if a screen cannot be
 * built, drawn or saved.
 */
package com.ralvavel.dice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Unity game's part, starting each screen by the Intent the game sends, and
 * saves what each shows as target/screens/NAME.png. Run with: mvn -B test -Dtest=Screens
 * (-Dhistory="info##total##rollnum;..." gives History another roll history).
 */
@RunWith(RobolectricTestRunner.class)
public class Screens {
	@Test
	public void start() throws Exception {
		// The history property uses the same "info##total##number" format as HistoryTest and falls
		// back to three sample rolls.
		Intent history = new Intent().putExtra("history",
				System.getProperty("history", "2d6: 3+5##8##1;1d20: 17##17##2;3d4: 1+4+2##7##3"));
		save(DiceFaces.class, new Intent());
		save(History.class, history);
		save(HelpActivity.class, new Intent());
		save(Preferences.class, new Intent());
		// The stubbed player only logs, so the Unity-tagged log entries are the messages the
		// screens sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity: " + item.msg);
		}
	}

	private void save(Class<? extends Activity> screen, Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Draws the whole window at its laid-out size. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and a rerun overwrites the earlier image.
		File file = new File("target/screens/" + screen.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
