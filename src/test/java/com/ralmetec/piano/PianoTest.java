/*
 * Tests the free piano opened from the main menu by sending touches straight to the keyboard view.
 * Each check waits until the shared sound pool reports the expected raw resource as played. The
 * first test covers sound, the pressed background, the move buttons and the mini keyboard. The
 * second covers which key a touch hits at edges, when dragged outside the view, and with two
 * fingers.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PianoTest extends App {

	private PianoActivity mPiano;
	private KeyboardLayout mKeyboard;
	private ViewGroup mWhiteKeys;
	private ViewGroup mBlackKeys;

	/**
	 * White keys are the keyboard's first child; black keys are inside the first child of its
	 * second child.
	 */
	@Before
	public void openFreePiano() {
		mPiano = open(mMain.get(), R.id.main_piano, PianoActivity.class).get();
		mKeyboard = (KeyboardLayout) mPiano.findViewById(R.id.keyboardLayoutRoot);
		mWhiteKeys = (ViewGroup) mKeyboard.getChildAt(0);
		mBlackKeys = (ViewGroup) ((ViewGroup) mKeyboard.getChildAt(1)).getChildAt(0);
	}

	@Test
	public void touchedKeysSoundAndTheMoveControlsShiftTheKeys() {
		// Free play shows four white keys and hides the falling-note strip.
		assertEquals(4, mWhiteKeys.getChildCount());
		assertEquals(View.GONE, mPiano.findViewById(R.id.keyboardNoteStripContainer).getVisibility());
		Keyboard firstKey = (Keyboard) mWhiteKeys.getChildAt(0);
		int keyWidth = firstKey.getWidth();

		// Five pixels above the bottom lies below the black keys, so this hits the first white
		// key, note 60.
		touch(MotionEvent.ACTION_DOWN, keyWidth / 2, mKeyboard.getHeight() - 5);
		assertPlayed(R.raw.piano_60);
		assertTrue(firstKey.getLastPressedTime() > 0);
		// waitFor runs the looper and clock until the pressed background appears.
		waitFor(() -> shadowOf(firstKey.getBackground()).getCreatedFromResId() == R.drawable.white_keyboard_p);
		touch(MotionEvent.ACTION_UP, keyWidth / 2, mKeyboard.getHeight() - 5);
		waitFor(() -> shadowOf(firstKey.getBackground()).getCreatedFromResId() == R.drawable.white_keyboard);

		// The black key over the boundary of the first two white keys.
		touch(MotionEvent.ACTION_DOWN, keyWidth, 5);
		assertPlayed(R.raw.piano_61);
		touch(MotionEvent.ACTION_UP, keyWidth, 5);

		// Only ACTION_DOWN is sent. One note step moves the first key from 60 to the next white
		// key, 62. The octave buttons move four white keys, from 60 to 67.
		press(R.id.keyboard_move_right_note);
		assertEquals(62, firstKey.getNoteIndex());
		touch(MotionEvent.ACTION_DOWN, keyWidth / 2, mKeyboard.getHeight() - 5);
		assertPlayed(R.raw.piano_62);
		touch(MotionEvent.ACTION_UP, keyWidth / 2, mKeyboard.getHeight() - 5);
		press(R.id.keyboard_move_left_note);
		assertEquals(60, firstKey.getNoteIndex());
		press(R.id.keyboard_move_right_octave);
		assertEquals(67, firstKey.getNoteIndex());
		press(R.id.keyboard_move_left_octave);
		assertEquals(60, firstKey.getNoteIndex());

		// A drag centres the shown keys on the touch: white key 30 (C5) and the next three.
		KeyboardMiniContainer mini = (KeyboardMiniContainer) mPiano.findViewById(R.id.keyboardMiniLayoutRoot);
		KeyboardMiniView miniKeys = (KeyboardMiniView) mPiano.findViewById(R.id.keyboardMiniLayout);
		int miniKeyWidth = miniKeys.getNotewidth();
		// Centre of mini key 32, counted from the mini view's left edge. Centring four keys there
		// makes key 30 the first shown key, so the first is 72 and the fourth is 77.
		int x = miniKeys.getLeft() + 32 * miniKeyWidth + miniKeyWidth / 2;
		mini.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 5));
		mini.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 5));
		assertEquals(72, firstKey.getNoteIndex());
		assertEquals(77, ((Keyboard) mWhiteKeys.getChildAt(3)).getNoteIndex());
	}

	@Test
	public void aTouchLandsOnTheKeyUnderIt() {
		int keyWidth = mWhiteKeys.getChildAt(0).getWidth();
		Keyboard blackKey = (Keyboard) mBlackKeys.getChildAt(0);
		int blackLeft = blackKey.getLeftEdge();
		// Five pixels above the bottom, where only white keys are hit.
		int lower = mKeyboard.getHeight() - 5;

		// Below the black keys the white key is hit, even under a black key.
		tap(keyWidth + 1, lower, R.raw.piano_62);
		// A black key's left edge belongs to the white key beside it; just inside it is the black key.
		tap(blackLeft, 5, R.raw.piano_60);
		tap(blackLeft + 1, 5, R.raw.piano_61);
		// Past the last white key the last one is hit.
		tap(mKeyboard.getWidth() + 50, lower, R.raw.piano_65);
		// A drag left past the view keeps to the first white key.
		touch(MotionEvent.ACTION_DOWN, keyWidth + keyWidth / 2, lower);
		// Cleared after the down on the second key (62), so only the move's sound is checked.
		soundPool().clearPlayed();
		touch(MotionEvent.ACTION_MOVE, -keyWidth - 50, lower);
		assertPlayed(R.raw.piano_60);
		touch(MotionEvent.ACTION_UP, -keyWidth - 50, lower);
		run(50);
		// Two fingers at once sound both keys.
		MotionEvent two = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
				new MotionEvent.PointerProperties[] { pointer(0), pointer(1) },
				new MotionEvent.PointerCoords[] { coords(keyWidth / 2, lower), coords(keyWidth * 2 + keyWidth / 2, lower) },
				0, 0, 1, 1, 0, 0, 0, 0);
		soundPool().clearPlayed();
		mKeyboard.dispatchTouchEvent(two);
		assertPlayed(R.raw.piano_60);
		assertPlayed(R.raw.piano_64);
	}

	/**
	 * Clearing first means the assert sees only this tap's sound. The 50 ms after the release
	 * advance the clock and looper before the next tap.
	 */
	private void tap(int x, int y, int sound) {
		soundPool().clearPlayed();
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertPlayed(sound);
		touch(MotionEvent.ACTION_UP, x, y);
		run(50);
	}

	private void touch(int action, int x, int y) {
		mKeyboard.dispatchTouchEvent(event(action, x, y));
	}

	private void press(int button) {
		mPiano.findViewById(button).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
	}

	private void assertPlayed(int sound) {
		waitFor(() -> soundPool().wasResourcePlayed(sound));
	}

	/**
	 * Reads the private mSoundPool of the shared player, which startMainMenu waited to load.
	 * Static so App.playWhenDue can use it too.
	 */
	static ShadowSoundPool soundPool() {
		SoundPool pool = ReflectionHelpers.getField(NoteSoundPoolPlayer.getNoteSoundPoolPlayer(), "mSoundPool");
		return shadowOf(pool);
	}

	/**
	 * The down time and the event time are both the current uptime, with no meta state.
	 */
	private static MotionEvent event(int action, int x, int y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	private static MotionEvent.PointerProperties pointer(int id) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = id;
		return properties;
	}

	private static MotionEvent.PointerCoords coords(int x, int y) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		return coords;
	}
}
