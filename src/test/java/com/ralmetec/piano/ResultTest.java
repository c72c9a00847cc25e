/*
 * Plays the first part of the song in row 2, hitting only note 60, and lets the rest miss. It then
 * checks the result screen and the stored high score. Finally it checks that Exit hands the total
 * back through the piano activity's result.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest extends App {

	@Test
	public void showsTheCountsStoresTheHighScoreAndExitEndsTheGameWithIt() {
		PianoActivity piano = GameTest.startGame(mMain.get(), 2, 0).get();
		NoteStripCanvas strip = (NoteStripCanvas) piano.findViewById(R.id.keyboardNoteStrip);
		// Three seconds cover the 3, 2, 1 countdown before the notes fall.
		run(3000, strip);
		playWhenDue(piano, 60);
		waitFor(() -> {
			run(20, strip);
			return shadowOf(piano).peekNextStartedActivity() != null;
		});
		// The score is read from the intent while it is still queued, because started() takes it
		// off the queue.
		GameScore score = new GameScore(shadowOf(piano).peekNextStartedActivity());
		Activity result = started(piano, GameScoreActivity.class).get();

		assertEquals("Look Out the Window", text(result, R.id.gameScoreSongTitle));
		assertEquals("F", text(result, R.id.gameScoreRank));
		ListView counts = (ListView) result.findViewById(R.id.gameScoreListView);
		ListAdapter rows = counts.getAdapter();
		// The header row comes first, then max combo, perfect, great, good, bad and miss.
		assertEquals("Max combo 1", row(rows.getView(1, null, counts)));
		assertEquals("Miss 11", row(rows.getView(6, null, counts)));
		int total = score.getTotalScore();
		// Position 7, after the header and six count rows, is the footer with the total.
		assertEquals("Score: " + total, text(rows.getView(7, null, counts), R.id.gameScoreListFooterScore));
		assertEquals(View.VISIBLE, result.findViewById(R.id.gameScoreListFooterHighScore).getVisibility());
		// The high score stored for song id 3, the song shown here, equals this game's total.
		assertEquals(total, highScore(result, 3));

		result.findViewById(R.id.gameScoreGameExit).performClick();
		// Exit finishes with result code 2. Once returnResult passes it to the piano activity,
		// that activity finishes with the total as pianoGameScore.
		assertEquals(2, shadowOf(result).getResultCode());
		returnResult(piano, result);
		assertEquals(total, shadowOf(piano).getResultIntent().getIntExtra("pianoGameScore", -1));
	}

	/**
	 * Reads the high-score column of the PianoScore row with this id.
	 */
	private static int highScore(Activity activity, int scoreId) {
		Cursor cursor = new Databases(activity).getPianoScore(scoreId);
		cursor.moveToFirst();
		int highScore = cursor.getInt(Databases.PIANO_SCORE_HIGH_SCORE_INDEX);
		cursor.close();
		return highScore;
	}

	private static String row(View row) {
		// Joins a count row's title and count with one space, as in "Miss 11".
		return text(row, R.id.gameScoreListItemTitle) + " " + text(row, R.id.gameScoreListItemCount);
	}
}
