/*
 * Tests the main menu. The first test reads the song database after launch and clicks each entry,
 * checking which activity the click asks to start. The second destroys a menu while its sound
 * loads are held back, then runs them and checks the shared player is gone.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends App {

	@Test
	public void launchSeedsTheSongsAndEachEntryOpensItsScreen() {
		Activity main = mMain.get();

		SQLiteDatabase db = new Databases(main).getReadableDatabase();
		List<String> songs = new ArrayList<String>();
		// Each Notes row of a song adds its PartId to the comma-joined list. So "[1,2]" means rows
		// for parts 1 and 2, even where PartCount is 3.
		Cursor cursor = db.rawQuery("select _id, Title, PartCount, "
				+ "(select group_concat(PartId) from Notes where PianoScoreId = PianoScore._id) "
				+ "from PianoScore order by _id", null);
		while (cursor.moveToNext()) {
			songs.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getInt(2) + " [" + cursor.getString(3) + "]");
		}
		cursor.close();
		assertEquals(List.of(
				"1 Happy Birthday 1 [1]",
				"2 Jingle Bells 3 [1,2]",
				"3 Look Out the Window 1 [1]",
				"4 Rudolph the Red-Nosed Reindeer 1 [1]",
				"5 Santa Claus Is Coming to Town 1 [1]",
				"6 Silent Night 1 [1]",
				"7 Twinkle Twinkle Little Star 1 [1]",
				"8 Für Elise 3 [1,2]"), songs);

		// open asserts the click was handled and the started intent names this class. The returned
		// controllers are not used.
		open(main, R.id.main_piano, PianoActivity.class);
		open(main, R.id.main_song, PianoScoreSelectorActivity.class);
		open(main, R.id.main_about, AboutActivity.class);
		open(main, R.id.main_setting, Preferences.class);
	}

	@Test
	public void closingTheMenuWhileItsSoundsLoadIsSafe() {
		// Ends the menu opened before the test, since this test builds and destroys its own.
		closeMainMenu();
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is collected in the list instead of running, so the destroy comes before
		// any load has begun.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(MainScreenActivity.class).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The load still waiting to run starts after the release.
		loads.forEach(Runnable::run);
		assertNull(NoteSoundPoolPlayer.getNoteSoundPoolPlayer());
		// Reopens a menu so the @After method has a live one to close.
		startMainMenu();
	}
}
