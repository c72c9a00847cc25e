/*
 * Opens the about screen from the main menu and checks its title and summary text. It then checks
 * that the back button finishes the activity.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends App {

	@Test
	public void showsTitleSummaryAndVersionAndBackCloses() {
		Activity about = open(mMain.get(), R.id.main_about, AboutActivity.class).get();

		assertEquals("Piano", text(about, R.id.about_title));
		String summary = text(about, R.id.about_summary);
		assertTrue(summary, summary.startsWith(about.getString(R.string.about_summary)));
		// The version line is appended after a blank line, so it must end the summary exactly.
		assertTrue(summary, summary.endsWith("Version 1.0"));

		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}
}
