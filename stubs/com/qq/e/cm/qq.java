/*
 * Stand-in for the advertising SDK that MainScreenActivity calls. The ad service is not rebuilt
 * here: show(Activity) shows no ad and fetches nothing.
 */
package com.qq.e.cm;

import android.app.Activity;

public class qq {

	public static void show(Activity activity) {
	}
}
