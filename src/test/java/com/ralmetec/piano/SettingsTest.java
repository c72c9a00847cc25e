/*
 * Drives the settings screen end to end: it opens the white-key picker from the first row of the
 * preference list, steps it with its increment and decrement buttons, confirms or cancels, then
 * checks the stored "numOfWhiteKeys" value and the number of keys the piano screen builds. The
 * three private helpers share no state; each acts only on the dialog or screen passed in.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends App {

	@Test
	public void pickedNumberOfWhiteKeysIsStoredAndShownByThePiano() {
		Preferences settings = open(mMain.get(), R.id.main_setting, Preferences.class).get();
		// This screen is 2.9 inches wide: the default is 4 keys, and the picker offers 4 to 7.
		assertEquals(4, Preferences.getDefaultNumOfWhiteKeys(settings));

		Dialog picker = openPicker(settings);
		assertEquals("4", shown(picker));
		// At the lower bound 4, decrementing is expected to leave 4 shown rather than wrap around.
		click(picker, R.id.decrement, 1);
		assertEquals("4", shown(picker));
		// Four increments from 4 would reach 8, but the display is expected to stop at the upper
		// bound 7.
		click(picker, R.id.increment, 4);
		assertEquals("7", shown(picker));
		// One step back leaves 6, a value equal to neither bound nor the default, and that is the
		// value checked in storage.
		click(picker, R.id.decrement, 1);
		((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(10);
		// The fallback -1 makes a missing key fail the check instead of matching.
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(settings).getInt("numOfWhiteKeys", -1));

		// Opened again, the picker starts at the stored number, and cancelling stores nothing.
		picker = openPicker(settings);
		assertEquals("6", shown(picker));
		// The picker shows 7 before Cancel, yet the stored value must stay 6.
		click(picker, R.id.increment, 1);
		((AlertDialog) picker).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(10);
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(settings).getInt("numOfWhiteKeys", -1));

		PianoActivity piano = open(mMain.get(), R.id.main_piano, PianoActivity.class).get();
		ViewGroup keyboard = (ViewGroup) piano.findViewById(R.id.keyboardLayoutRoot);
		// Each white key is expected to be one child of the keyboard root's first child, so six
		// stored keys give six children.
		assertEquals(6, ((ViewGroup) keyboard.getChildAt(0)).getChildCount());
	}

	private static Dialog openPicker(Preferences settings) {
		ListView list = settings.getListView();
		// Clicking row 0 of the preference list is what opens the picker.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(PreferenceNumberPickerDialog.class, picker.getClass());
		return picker;
	}

	private static String shown(Dialog picker) {
		// The picker's value is read as text, which is why the checks above compare strings.
		return ((TextView) picker.findViewById(R.id.timepicker_input)).getText().toString();
	}

	private static void click(Dialog picker, int button, int times) {
		for (int i = 0; i < times; i++) {
			picker.findViewById(button).performClick();
		}
	}
}
