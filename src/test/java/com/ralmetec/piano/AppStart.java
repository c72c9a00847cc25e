package com.ralmetec.piano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: runs it in its host, Robolectric, which stands in for the device. It launches
 * the activity that the manifest's launcher intent names and prints the entries of the main menu.
 * Started by the README's start command (mvn -q test -Dtest=AppStart); the plain test run leaves
 * it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		StringBuilder menu = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), menu);
		System.out.println(activity.getString(R.string.app_name) + " is running: " + launcher.getSimpleName());
		System.out.println("Main menu:" + menu);
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown()) {
			out.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
