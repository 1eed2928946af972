/*
 * Checks that HelpActivity's help text is a Spanned whose ImageSpans show the eight raw button
 * images in order, compares each pair pixel by pixel with Bitmap.sameAs, and checks that the text
 * mentions the roll history.
 */
package com.ralvavel.dice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Test
	public void helpTextShowsTheEightButtonImagesInOrder() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent()).setup().get();
		Spanned text = (Spanned) ((TextView) help.findViewById(R.id.help_content)).getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		int[] order = {R.raw.plus, R.raw.minus, R.raw.deleteall, R.raw.dot, R.raw.history, R.raw.menu, R.raw.minus, R.raw.plus};
		// The counts must match first so the loop can index both arrays. Minus and plus each
		// appear twice.
		assertEquals(order.length, images.length);
		for (int i = 0; i < order.length; i++) {
			Bitmap expected = ((BitmapDrawable) help.getResources().getDrawable(order[i])).getBitmap();
			assertTrue("image " + i, expected.sameAs(((BitmapDrawable) images[i].getDrawable()).getBitmap()));
		}
		assertTrue(text.toString().contains("roll history"));
	}
}
