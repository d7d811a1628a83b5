package com.welrerio.ge.d;

import android.util.Log;

/**
 * Log lines of the download service and the offer wall.
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		// getMessage() can be null, and String.valueOf turns that into the text "null".
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
