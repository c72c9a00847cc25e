/*
 * Walks the song chooser from list to game and back: it checks the rows and detail pane for the
 * first song, picks a song with parts and one of its parts, sets the speed, starts the game and
 * inspects the intent extras, then delivers results after a stop and restart. One
 * ActivityController drives the lifecycle, so the same activity and the list, spinner and text
 * views looked up early are reused after the restart.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SongListTest extends App {

	@Test
	public void aChosenPartStartsTheGameAndItsNewHighScoreIsShown() {
		ActivityController<PianoScoreSelectorActivity> controller = open(mMain.get(), R.id.main_song,
				PianoScoreSelectorActivity.class);
		Activity songs = controller.get();
		// Views are read only after run(300); the list is expected to be filled by then.
		run(300);
		ListView list = (ListView) songs.findViewById(R.id.songListView);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Happy Birthday", text(list.getChildAt(0), R.id.songSelectorListItemTitle));
		assertEquals("Score: 0", text(list.getChildAt(0), R.id.songSelectorListItemScore));
		assertEquals("Duration 00:13", text(list.getChildAt(0), R.id.songSelectorListItemDuration));
		assertEquals("Happy Birthday", text(songs, R.id.songDetailTitle));
		assertEquals("Difficulty: Easy", text(songs, R.id.songDetailDifficulty));
		// Selection is checked through the resource each row background was created from: the
		// selected drawable for the chosen row, the normal one otherwise.
		assertEquals(R.drawable.list_item_selected5, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
		Spinner parts = (Spinner) songs.findViewById(R.id.songDetailParts);
		// The first song has no parts, so the spinner is expected to be hidden.
		assertEquals(View.GONE, parts.getVisibility());

		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		run(50);
		assertEquals("Jingle Bells", text(songs, R.id.songDetailTitle));
		assertEquals(R.drawable.list_item_selected5, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_item_normal, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, parts.getVisibility());
		// The entry at position 2 carries id 2002, the same number the game later receives as
		// pianoScoreId.
		assertEquals(3, parts.getAdapter().getCount());
		assertEquals(2002, parts.getAdapter().getItemId(2));

		// Before a part is picked the duration reads 00:30; choosing position 2 changes it to
		// 00:16 and adds the part name to the title.
		assertEquals("Duration 00:30", text(songs, R.id.songDetailDuration));
		parts.setSelection(2);
		run(50);
		assertEquals("Jingle Bells Part 2", text(songs, R.id.songDetailTitle));
		assertEquals("Duration 00:16", text(songs, R.id.songDetailDuration));

		songs.findViewById(R.id.songDetailSpeedLayout).performClick();
		SeekBar speed = (SeekBar) songs.findViewById(R.id.songDetailSpeedSeekBar);
		assertEquals(View.VISIBLE, speed.getVisibility());
		// Progress 0 is expected to show 50% and progress 10 to show 150%, and the game later
		// receives 150 as pianoSpeed.
		speed.setProgress(0);
		assertEquals("Speed: 50%", text(songs, R.id.songDetailSpeedText));
		speed.setProgress(10);
		assertEquals("Speed: 150%", text(songs, R.id.songDetailSpeedText));

		songs.findViewById(R.id.songDetailStart).performClick();
		// The game is started for a result, which is what lets receiveResult below deliver a score
		// back to this screen.
		ShadowActivity.IntentForResult game = shadowOf(songs).getNextStartedActivityForResult();
		assertEquals(PianoActivity.class.getName(), game.intent.getComponent().getClassName());
		assertEquals(2002, game.intent.getIntExtra("pianoScoreId", -1));
		assertEquals(150, game.intent.getIntExtra("pianoSpeed", -1));
		assertEquals("Jingle Bells Part 2", game.intent.getCharSequenceExtra("pianoScoreTitle").toString());

		// The game stored the part's new high score and hands it back; the choice is kept.
		controller.pause().stop();
		// The high score is written to the database while the screen is stopped, and the pane is
		// expected to show 120 once it resumes.
		new Databases(songs).updateHighScore(2, 2, 120);
		shadowOf(songs).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("pianoGameScore", 120));
		controller.restart().start().resume();
		run(300);
		assertEquals("Jingle Bells Part 2", text(songs, R.id.songDetailTitle));
		assertEquals("Score: 120", text(songs, R.id.songDetailScore));
		// A second, lower score leaves the high score shown.
		shadowOf(songs).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("pianoGameScore", 50));
		assertEquals("Score: 120", text(songs, R.id.songDetailScore));
		// Switching to position 0 and back shows each entry's own score: 0 there, 120 for part 2.
		parts.setSelection(0);
		run(50);
		assertEquals("Score: 0", text(songs, R.id.songDetailScore));
		parts.setSelection(2);
		run(50);
		assertEquals("Score: 120", text(songs, R.id.songDetailScore));

		// Another song resets the speed and hides the parts.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals("Speed: 100%", text(songs, R.id.songDetailSpeedText));
		assertEquals(View.GONE, parts.getVisibility());
	}
}
