package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private ActivityController<MainScreenActivity> mMain;

	@After
	public void closeMainMenu() {
		mMain.pause().stop().destroy();
	}

	@Test
	public void showsTitleSummaryAndVersionAndBackCloses() {
		mMain = App.startMainMenu();
		Activity about = App.open(mMain.get(), R.id.main_about, AboutActivity.class).get();

		assertEquals("Piano", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		String summary = ((TextView) about.findViewById(R.id.about_summary)).getText().toString();
		assertTrue(summary, summary.startsWith(about.getString(R.string.about_summary)));
		assertTrue(summary, summary.endsWith("Version 1.0"));

		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}
}
