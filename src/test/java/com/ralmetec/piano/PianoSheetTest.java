/*
 * Checks how PianoSheet turns a stored song into notes with start times. A trailing rest is left
 * out, parts play one after another, and times depend on the speed argument.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PianoSheetTest {

	/**
	 * Formats entries from, up to but not including to, as note@time pairs separated by spaces.
	 */
	private static String timeline(PianoSheet sheet, int from, int to) {
		StringBuilder notes = new StringBuilder();
		for (int i = from; i < to; i++) {
			notes.append(sheet.getNote(i).getNoteIndex()).append('@').append(sheet.getNoteTime(i)).append(' ');
		}
		return notes.toString().trim();
	}

	@Test
	public void theTimelineDropsTrailingRestsAndPlaysThePartsInOrder() {
		Context context = RuntimeEnvironment.getApplication();

		// Happy Birthday ends with a rest, which is dropped.
		PianoSheet birthday = new PianoSheet(context, 1, 1.0f);
		assertEquals(12, birthday.getPlayingNoteCount());
		assertEquals("67@0 67@750 69@1000 67@2000 72@3000 71@4000 67@6000 67@6750 69@7000 67@8000 74@9000 72@10000",
				timeline(birthday, 0, 12));

		// Für Elise plays at speed 8 (0.8), here at 150 % (0.5): part 2 follows part 1, whose rest stays.
		PianoSheet elise = new PianoSheet(context, 8, 1.5f);
		assertEquals(29, elise.getPlayingNoteCount());
		assertEquals("72@700 69@800 20@1200 60@1400", timeline(elise, 7, 11));
		assertEquals("71@1700 64@2100", timeline(elise, 13, 15));

		// Score id times SHEET_MULTIPLIER plus a part number selects that part alone. It has 15 of
		// the 29 notes and starts at time 0.
		PianoSheet part2 = new PianoSheet(context, 8 * PianoSheet.SHEET_MULTIPLIER + 2, 1.0f);
		assertEquals(15, part2.getPlayingNoteCount());
		assertEquals("64@0 68@200 71@400 72@600 20@1400 64@1800", timeline(part2, 0, 6));
	}
}
