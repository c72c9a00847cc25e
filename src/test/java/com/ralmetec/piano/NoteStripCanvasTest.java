package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteStripCanvasTest {

	private int mActivityWidth;
	private int mActivityHeight;

	@Before
	public void setActivityHeight() {
		mActivityWidth = Utils.getMaxActivityWidth();
		mActivityHeight = Utils.getMaxActivityHeight();
		// Slow notes fall 1100 px in 11 s.
		Utils.setMaxActivitySize(1000, 2000);
	}

	@After
	public void restoreActivityHeight() {
		Utils.setMaxActivitySize(mActivityWidth, mActivityHeight);
	}

	@Test
	public void aPressIsJudgedByHowFarTheNoteIsFromTheBottom() {
		final List<String> statuses = new ArrayList<String>();
		NoteStripCanvas strip = new NoteStripCanvas(RuntimeEnvironment.getApplication());
		strip.init(400, 200, 1, 1.0f);
		strip.layout(0, 0, 800, 1000);
		strip.setOnNoteStatusListener((note, status) -> statuses.add(note + ":" + status));

		// A note's top is at age / 10 - 100 px; it sits on the bottom at 900.
		strip.addNewMusicNote(0, 61, -10000, false);
		strip.addNewMusicNote(0, 62, -9750, false);
		strip.addNewMusicNote(0, 63, -10450, false);
		strip.addNewMusicNote(0, 64, -9200, false);
		strip.addNewMusicNote(0, 65, -8800, false);
		strip.addNewMusicNote(KeyboardLayout.NOTE_INVISIBLE_POSX, 66, -10500, false);
		strip.addNewMusicNote(0, 67, -11200, false);
		strip.setStartTime(System.currentTimeMillis());
		strip.startPlaying();
		shadowOf(Looper.getMainLooper()).idle();
		// Past the strip is a miss; a note off the keyboard plays itself at the bottom.
		assertEquals(List.of("67:5", "66:6"), statuses);

		for (int note = 61; note <= 65; note++) {
			strip.pressedNote(note);
		}
		strip.pressedNote(61);
		strip.pressedNote(68);
		// On the bottom perfect, a quarter off great, 0.45 off good, 0.8 off bad, higher not yet.
		assertEquals(List.of("67:5", "66:6", "61:1", "62:2", "63:3", "64:4"), statuses);
	}
}
