package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app in its host the way a user and Android would: starts the main menu, opens the
 * screens that a click starts, and lets real and looper time pass together.
 */
final class App {

	private App() {
	}

	/** Launches the main menu and waits until the key sounds have loaded. */
	static ActivityController<MainScreenActivity> startMainMenu() {
		ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
		waitFor(() -> NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound());
		return main;
	}

	/** Clicks the view and starts the activity that the click asked for. */
	static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
		assertTrue(from.findViewById(viewId).performClick());
		return started(from, type);
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Intent request = shadowOf(parent).peekNextStartedActivityForResult() == null
				? child.getIntent() : shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Lets the given time pass, on the clock and on the main looper alike. */
	static void run(long ms) {
		for (long passed = 0; passed < ms; passed += 10) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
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
