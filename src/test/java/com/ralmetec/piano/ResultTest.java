package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	private ActivityController<MainScreenActivity> mMain;

	@After
	public void closeMainMenu() {
		mMain.pause().stop().destroy();
	}

	@Test
	public void showsTheCountsStoresTheHighScoreAndExitEndsTheGameWithIt() {
		mMain = App.startMainMenu();
		PianoActivity piano = GameTest.startGame(mMain, 2, 0);
		NoteStripCanvas strip = (NoteStripCanvas) piano.findViewById(R.id.keyboardNoteStrip);
		App.run(3000, strip);
		App.playWhenDue(piano, 60);
		App.waitFor(() -> {
			App.run(20, strip);
			return shadowOf(piano).peekNextStartedActivity() != null;
		});
		GameScore score = new GameScore(shadowOf(piano).peekNextStartedActivity());
		Activity result = App.started(piano, GameScoreActivity.class).get();

		assertEquals("Look Out the Window", text(result, R.id.gameScoreSongTitle));
		assertEquals("F", text(result, R.id.gameScoreRank));
		ListView counts = (ListView) result.findViewById(R.id.gameScoreListView);
		ListAdapter rows = counts.getAdapter();
		// The header row comes first, then max combo, perfect, great, good, bad and miss.
		assertEquals("Max combo 1", row(rows.getView(1, null, counts)));
		assertEquals("Miss 11", row(rows.getView(6, null, counts)));
		int total = score.getTotalScore();
		assertEquals("Score: " + total, text(rows.getView(7, null, counts), R.id.gameScoreListFooterScore));
		assertEquals(View.VISIBLE, result.findViewById(R.id.gameScoreListFooterHighScore).getVisibility());
		assertEquals(total, highScore(result, 3));

		result.findViewById(R.id.gameScoreGameExit).performClick();
		assertEquals(2, shadowOf(result).getResultCode());
		App.returnResult(piano, result);
		assertEquals(total, shadowOf(piano).getResultIntent().getIntExtra("pianoGameScore", -1));
	}

	private static int highScore(Activity activity, int scoreId) {
		Cursor cursor = new Databases(activity).getPianoScore(scoreId);
		cursor.moveToFirst();
		int highScore = cursor.getInt(Databases.PIANO_SCORE_HIGH_SCORE_INDEX);
		cursor.close();
		return highScore;
	}

	private static String row(View row) {
		return text(row, R.id.gameScoreListItemTitle) + " " + text(row, R.id.gameScoreListItemCount);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}
}
