/*
 * Static helpers for screen metrics, time formatting, difficulty labels and a database backup.
 * Screen width, height, dpi, density scale and a big/small classification are read together from
 * the default display on first demand and cached in static fields, with -1 meaning not yet read.
 * An activity size passed to setMaxActivitySize overrides the cached width and height while
 * positive. The longer display side is always stored as the width, so results are
 * landscape-oriented whatever the current rotation.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Utils {
	public static int ICS_OS_VERSION = 14;
	public static final int BIG_SCREEN_SIZE = 1;
	public static final int SMALL_SCREEN_SIZE = 2;
	public static final int UNKNOWN_SCREEN_SIZE = -1;
	public static final int DIFFICULTY_EASY = 1;
	public static final int DIFFICULTY_MEDIUM = 2;
	public static final int DIFFICULTY_HARD = 3;
	private static final String PACKAGE_NAME = "com.ralmetec.piano";
	/**
	 * Cached display values where -1 marks not yet read; each getter calls updateScreenSize when
	 * its own field is still negative.
	 */
	private static int mScreenWidth = -1;
	private static int mScreenHeight = -1;
	private static int mScreenDensity = -1;
	private static float mDensity = -1;
	/**
	 * Activity bounds set from outside; while positive they take priority over the display size in
	 * getScreenWidth and getScreenHeight.
	 */
	private static int mActivityMaxWidth = -1;
	private static int mActivityMaxHeight = -1;
	private static int mScreenSizeStatus = UNKNOWN_SCREEN_SIZE;
	private static final float BIG_SCREEN_THRESHOLD = 6.0f;
	
	/**
	 * Returns the activity width when one was set, otherwise the cached longer display side,
	 * reading the display on first use.
	 */
	public static int getScreenWidth(Context context) {
		if (mActivityMaxWidth > 0) {
			return mActivityMaxWidth;
		}
		if (mScreenWidth < 0) {
			updateScreenSize(context);
		}
		return mScreenWidth;
	}
	
	public static int getScreenHeight(Context context) {
		if (mActivityMaxHeight > 0) {
			return mActivityMaxHeight;
		}
		if (mScreenHeight < 0) {
			updateScreenSize(context);
		}
		return mScreenHeight;
	}
	
	public static int getScreenDensity(Context context) {
    	if (mScreenDensity < 0) {
    		updateScreenSize(context);
    	}
    	return mScreenDensity;
    }
	
    /**
     * Fills every cached metric in one pass from the default display of the window service, so one
     * call satisfies all the lazy getters.
     */
    private static void updateScreenSize(Context context) {
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        // always keep the longer side as the width
        if (mScreenHeight > mScreenWidth) {
	        int temp = mScreenHeight;
	        mScreenHeight = mScreenWidth;
	        mScreenWidth = temp;
        }
        mDensity = metrics.density;
 
        // Integer division truncates before the comparison: 1280 px at 160 dpi gives 8, so big;
        // 1280 px at 240 dpi gives 5, so small.
        mScreenSizeStatus = mScreenWidth / mScreenDensity >= BIG_SCREEN_THRESHOLD ? BIG_SCREEN_SIZE : SMALL_SCREEN_SIZE;
    }

	
	public static int getMaxActivityWidth() {
		return mActivityMaxWidth;
	}
	
	public static int getMaxActivityHeight() {
		return mActivityMaxHeight;
	}

	public static void setMaxActivitySize(int maxWidth, int maxHeight) {
		mActivityMaxWidth = maxWidth;
		mActivityMaxHeight = maxHeight;
	}
	
	/**
	 * Splits whole seconds into minutes and remainder, e.g. 125 becomes "02min 05sec"; minutes are
	 * not capped, so 6000 gives "100min 00sec".
	 */
	public static String convertTimeToString(int sec) {
		final int seconds = sec % 60;
		final int minutes = sec / 60;
		return String.format("%02d" + "min" +" %02d" + "sec",minutes, seconds);
	}
	
	/**
	 * Same split in clock form: 125 gives "02:05" and 3600 gives "60:00".
	 */
	public static String convertTimeToClock(int sec) {
		final int seconds = sec % 60;
		final int minutes = sec / 60;
		return String.format("%02d" + ":" +"%02d",minutes, seconds);
	}
	
	/**
	 * True only for API levels 11 through 14 inclusive.
	 */
	public static boolean isStatusVisible() {
		if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT <= ICS_OS_VERSION)
			return true;
		return false;
	}
	
	public static int getStatusbar(Context context) {
		if (mDensity < 0) {
    		updateScreenSize(context);
    	}
    	// Status bar height taken as 25 density-independent pixels rounded up: a density scale of
    	// 1.5 gives 37.5, so 38 px.
    	return (int) Math.ceil(25 * mDensity);
	}
	
	/**
	 * Uses the cached classification from the display, so a later setMaxActivitySize does not
	 * change the answer.
	 */
	public static boolean isLargeScreen(Context context) {
		if (mScreenSizeStatus == UNKNOWN_SCREEN_SIZE) {
			updateScreenSize(context);
		}
		return mScreenSizeStatus == BIG_SCREEN_SIZE;
	}
	
	/**
	 * Maps the difficulty constants to string resource ids; any other value yields 0.
	 */
	public static int getDifficultyWithIntValue (int value) {
		int resId = 0;
		
		switch (value) {
		case DIFFICULTY_EASY:
			resId = R.string.easy;
			break;
			
		case DIFFICULTY_MEDIUM:
			resId = R.string.medium;
			break;
			
		case DIFFICULTY_HARD:
			resId = R.string.hard;
			break;
			
		default:
			break;
				
		}
		
		return resId;
	}
	
	
	/**
	 * Copies the app's piano.db from the data directory to the external storage root under the
	 * same name, overwriting any copy there; does nothing when storage is not writable or the
	 * database is absent, and logs any exception instead of throwing.
	 */
	public static void saveDatabaseOnSdCard() {
		try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
	
		    if (sd.canWrite()) {
		        String currentDBPath = "//data//" + PACKAGE_NAME + "//databases//" + "piano.db";
		        String backupDBPath = "piano.db";
		        File currentDB = new File(data, currentDBPath);
		        File backupDB = new File(sd, backupDBPath);
	
		        if (currentDB.exists()) {
		        FileChannel src = new FileInputStream(currentDB).getChannel();
		        FileChannel dst = new FileOutputStream(backupDB).getChannel();
		        dst.transferFrom(src, 0, src.size());
		        src.close();
		        dst.close();
		        }
		    }
			} catch (Exception e) {
			    Log.i("Utils", "" + e.toString());
			}
	}
	
	/**
	 * Divides the possibly activity-overridden width by dots per inch in float, e.g. 1280 px at
	 * 320 dpi gives 4.0 inches.
	 */
	public static float getScreenWidthInInches(Context context) {
		int width = Utils.getScreenWidth(context);
		int density = Utils.getScreenDensity(context);
		return (float) width / density;
		
	}

}
