package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app in its host the way a user and Android would: launches the main menu before each
 * test and closes it after, opens the screens that a click starts, and lets real and looper time
 * pass together.
 */
abstract class App {

	ActivityController<MainScreenActivity> mMain;

	/** Launches the main menu and waits until the key sounds have loaded. */
	@Before
	public void startMainMenu() {
		mMain = Robolectric.buildActivity(MainScreenActivity.class).setup();
		waitFor(() -> NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound());
	}

	/** Closing the main menu releases the key sounds. */
	@After
	public void closeMainMenu() {
		mMain.pause().stop().destroy();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Clicks the view and starts the activity that the click asked for. */
	static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
		assertTrue(from.findViewById(viewId).performClick());
		return started(from, type);
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Lets the given time pass, on the clock and on the main looper alike. The host draws no frames,
	 * so the given views are drawn whenever they ask for it, as a device's screen draws them.
	 */
	static void run(long ms, View... shown) {
		for (long passed = 0; passed < ms; passed += 10) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			for (View view : shown) {
				if (view.isDirty()) {
					view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565)));
				}
			}
		}
	}

	/**
	 * Waits until the first falling note with this key reaches the bottom of the strip, then plays
	 * it on the keyboard.
	 */
	static void playWhenDue(PianoActivity piano, int note) {
		NoteStripCanvas strip = (NoteStripCanvas) piano.findViewById(R.id.keyboardNoteStrip);
		KeyboardLayout keyboard = (KeyboardLayout) piano.findViewById(R.id.keyboardLayoutRoot);
		int due = strip.getHeight() - strip.getNoteKeyHeight() - 2;
		long end = System.currentTimeMillis() + 10000;
		while (!isDue(strip, note, due)) {
			assertTrue("no note " + note, System.currentTimeMillis() < end);
			run(5, strip);
		}
		int x = keyboard.getKeyboardPositionIndex(note, false) + 5;
		int y = keyboard.getHeight() - 5;
		keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		waitFor(() -> PianoTest.soundPool().wasResourcePlayed(piano.getResources().getIdentifier("piano_" + note, "raw",
				piano.getPackageName())));
		keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean isDue(NoteStripCanvas strip, int note, int due) {
		for (NoteStripCanvas.NoteStripInfo info : new ArrayList<NoteStripCanvas.NoteStripInfo>(strip.getNoteInfos())) {
			if (info.mNoteIndex == note) {
				return (Integer) ReflectionHelpers.getField(info, "mPosY") >= due;
			}
		}
		return false;
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			run(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
