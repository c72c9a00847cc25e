/*
 * Shows the app's settings screen from the preferences XML resource and stores a chosen count of
 * white keys in the default SharedPreferences under numOfWhiteKeys. When the limit preference is
 * clicked, a number picker opens, centred on a default count derived from screen width; the
 * listener writes the picked number back. The static helpers let other code read the stored count,
 * or the screen-based default when nothing positive is stored.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Preferences extends PreferenceActivity {

	/**
	 * Assumed key widths in inches: the larger value for large screens, the smaller one otherwise.
	 */
	private static final float	WIDE_KEY_WIDTH_S					 = 0.6f;
	private static final float	WIDE_KEY_WIDTH						 = 0.77f;
	private static final int	MIN_NUM_OF_WHITE_KEYS				 = 4;
	/**
	 * Half-width of the picker range around the default, so the default 7 allows 4 to 10.
	 */
	private static final int	NUM_OF_WHITE_KEY_THRESHOLD			 = 3;
	private static final String	PREF_NUM_OF_WHITE_KEYS				 = "numOfWhiteKeys";

	private Preference			mLimitPref;

	/**
	 * -1 means not computed yet; the first click on the limit preference fills it and keeps it at
	 * 4 or more.
	 */
	private int					mDefaultNumberOfWhiteKeys			 = -1;

	/**
	 * Persists whatever number the dialog reports, with no further range check here.
	 */
	PreferenceNumberPickerDialog.OnNumberSetListener	pickerListener	 = new PreferenceNumberPickerDialog.OnNumberSetListener() {

																		 @Override
																		 public void onNumberSet(final int number) {
																			 Preferences.this.setNumOfWhiteKeys(number);
																		 }

																	 };

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.preferences);

		// Kept so the click handler can match this exact preference by identity.
		this.mLimitPref = this.findPreference("pref_key_limit");
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		if (preference == this.mLimitPref) {
			int currentNumOfWhiteKeys = this.getNumOfWhiteKeys();

			if (this.mDefaultNumberOfWhiteKeys < MIN_NUM_OF_WHITE_KEYS) {
				this.updateDefaultNumberOfWhiteKeys();
			}

			// An absent key reads as -1, so the picker then opens on the default count.
			if (currentNumOfWhiteKeys < MIN_NUM_OF_WHITE_KEYS) {
				currentNumOfWhiteKeys = this.mDefaultNumberOfWhiteKeys;
			}

			int minNumKeys = this.mDefaultNumberOfWhiteKeys - NUM_OF_WHITE_KEY_THRESHOLD;
			// Only the lower bound is clamped, for example default 6 gives 3, which becomes 4,
			// while the upper bound stays 9.
			if (minNumKeys <= MIN_NUM_OF_WHITE_KEYS) {
				minNumKeys = MIN_NUM_OF_WHITE_KEYS;
			}
			final int maxNumKeys = this.mDefaultNumberOfWhiteKeys + NUM_OF_WHITE_KEY_THRESHOLD;
			new PreferenceNumberPickerDialog(this, this.pickerListener, currentNumOfWhiteKeys, minNumKeys, maxNumKeys,
					R.string.preferences_number_white_keys).show();
		}

		// Still delegated for every click, including the limit preference.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void updateDefaultNumberOfWhiteKeys() {
		this.mDefaultNumberOfWhiteKeys = getDefaultNumOfWhiteKeys(this);

		if (this.mDefaultNumberOfWhiteKeys < MIN_NUM_OF_WHITE_KEYS) {
			this.mDefaultNumberOfWhiteKeys = MIN_NUM_OF_WHITE_KEYS;
		}
	}

	private int getNumOfWhiteKeys() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns -1 when the key has never been written.
		return prefs.getInt(PREF_NUM_OF_WHITE_KEYS, -1);
	}

	private void setNumOfWhiteKeys(final int value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_NUM_OF_WHITE_KEYS, value);
		// commit writes synchronously, so a later read sees the new value.
		editor.commit();
	}

	public static int getDefaultNumOfWhiteKeys(final Context context) {
		final float keyWidthInInches = Utils.isLargeScreen(context) ? WIDE_KEY_WIDTH : WIDE_KEY_WIDTH_S;

		// The cast truncates, so a 4.2 inch small screen gives 4.2 / 0.6 = 7 keys, and a 10 inch
		// large one gives 12.98, which becomes 12.
		return (int) (Utils.getScreenWidthInInches(context) / keyWidthInInches);
	}

	public static int getNumOfWhiteKeys(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int numOfKeys = prefs.getInt(PREF_NUM_OF_WHITE_KEYS, -1);

		// Zero, negative or absent values use the default, which this path does not raise to the
		// floor of 4.
		if (numOfKeys <= 0) {
			numOfKeys = getDefaultNumOfWhiteKeys(context);
		}

		return numOfKeys;
	}
}
