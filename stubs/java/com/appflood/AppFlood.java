// Stand-in for the AppFlood ad SDK: no ads are fetched or shown, the call is only logged.
package com.appflood;

import android.app.Activity;
import android.util.Log;

public class AppFlood {

	public static void showFullScreen(Activity activity) {
		Log.i("AppFlood", "showFullScreen " + activity);
	}
}
