/*
 * Static logging helper with one AdSync tag and a star prefix; debug and info lines appear only
 * after setDebug(true), while error lines are always written.
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {

	private static boolean showLog = false;

	public static void setDebug(boolean mode) {
		showLog = mode;
	}

    public static boolean isDebug() { return showLog; }

	public static void logDebug(String message) {
		if (showLog) {
			Log.d("AdSync", "★" + message);
		}
	}

	public static void logError(String message) {
		Log.e("AdSync", "★" + message);
	}

	public static void logInfo(String message) {
		if (showLog) {
			Log.i("AdSync", "★" + message);
		}
	}
}
