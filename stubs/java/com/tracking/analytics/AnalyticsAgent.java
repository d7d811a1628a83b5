// Stand-in for the analytics SDK: nothing is sent, each call is only logged.
package com.tracking.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {

	public static void onResume(Context context) {
		Log.i("AnalyticsAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("AnalyticsAgent", "onPause " + context);
	}
}
