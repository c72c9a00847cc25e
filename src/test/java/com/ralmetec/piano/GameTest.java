package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends App {

	/** Opens the song list, chooses the song in the given row (and part) and starts it at 150 %. */
	static ActivityController<PianoActivity> startGame(Activity main, int row, int part) {
		Activity songs = open(main, R.id.main_song, PianoScoreSelectorActivity.class).get();
		run(300);
		ListView list = (ListView) songs.findViewById(R.id.songListView);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		((Spinner) songs.findViewById(R.id.songDetailParts)).setSelection(part);
		run(50);
		((SeekBar) songs.findViewById(R.id.songDetailSpeedSeekBar)).setProgress(10);
		songs.findViewById(R.id.songDetailStart).performClick();
		return started(songs, PianoActivity.class);
	}

	@Test
	public void aPartCountsDownFallsIsJudgedPausesAndEndsInTheResult() {
		ActivityController<PianoActivity> game = startGame(mMain.get(), 1, 1);
		PianoActivity piano = game.get();
		NoteStripCanvas strip = (NoteStripCanvas) piano.findViewById(R.id.keyboardNoteStrip);
		assertCountDown(piano, R.drawable.num_three2);
		run(1000);
		assertCountDown(piano, R.drawable.num_two2);

		// Back opens the pause dialog; Restart counts down from 3 again.
		piano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog paused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Paused", shadowOf(paused).getTitle().toString());
		click(paused, AlertDialog.BUTTON_NEGATIVE);
		assertCountDown(piano, R.drawable.num_three2);
		run(1000);
		assertCountDown(piano, R.drawable.num_two2);

		// Leaving the app during the countdown comes back to the pause dialog; Resume counts down
		// again and the notes fall.
		game.pause().stop();
		run(1000);
		game.restart().start().resume();
		assertTrue(paused.isShowing());
		assertCountDown(piano, R.drawable.num_two2);
		click(paused, AlertDialog.BUTTON_POSITIVE);
		assertCountDown(piano, R.drawable.num_three2);
		run(1000);
		assertCountDown(piano, R.drawable.num_two2);
		run(1000);
		assertCountDown(piano, R.drawable.num_one2);
		run(1000, strip);
		assertEquals(View.GONE, piano.findViewById(R.id.keyboardCountDown).getVisibility());

		// The first note is played as it reaches the bottom; its judgement is shown.
		playWhenDue(piano, 64);
		run(100, strip);
		assertEquals(View.VISIBLE, piano.findViewById(R.id.keyboardComboStatus).getVisibility());

		// The pause button stops the notes until Resume has counted down.
		piano.findViewById(R.id.keyboardPauseButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		paused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(paused.isShowing());
		long played = strip.getPlayedTime();
		run(300, strip);
		assertEquals(played, strip.getPlayedTime());
		click(paused, AlertDialog.BUTTON_POSITIVE);
		assertCountDown(piano, R.drawable.num_three2);
		run(3100, strip);
		assertTrue(strip.getPlayedTime() > played);

		// The notes left alone are missed, and the result screen opens when they run out.
		waitFor(() -> {
			run(20, strip);
			return shadowOf(piano).peekNextStartedActivity() != null;
		});
		Intent result = shadowOf(piano).peekNextStartedActivity();
		assertEquals(GameScoreActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("Jingle Bells Part 1", result.getStringExtra("song_title"));
		assertEquals(2001, result.getIntExtra("song_id", -1));
		GameScore score = new GameScore(result);
		assertEquals(1, score.getPerfectCount() + score.getGreatCount() + score.getGoodCount() + score.getBadCount());
		assertEquals(9, score.getMissCount());
		assertEquals(1, score.getHiddenCount());

		// Restart on the result screen starts the game again.
		Activity resultScreen = started(piano, GameScoreActivity.class).get();
		resultScreen.findViewById(R.id.gameScoreGameRestart).performClick();
		returnResult(piano, resultScreen);
		assertCountDown(piano, R.drawable.num_three2);

		// Exit in the pause dialog ends the game without a score.
		piano.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(piano.isFinishing());
		assertEquals(-1, shadowOf(piano).getResultIntent().getIntExtra("pianoGameScore", 0));
	}

	private static void assertCountDown(PianoActivity piano, int image) {
		ImageView countDown = (ImageView) piano.findViewById(R.id.keyboardCountDown);
		assertEquals(View.VISIBLE, countDown.getVisibility());
		assertEquals(image, shadowOf(countDown.getDrawable()).getCreatedFromResId());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		run(10);
	}
}
