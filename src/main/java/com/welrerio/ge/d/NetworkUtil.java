/*
 * Answers whether the device has a connected active network, and opens HTTP connections with fixed
 * timeouts for the other helpers.
 */
package com.welrerio.ge.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens a connection that follows redirects, so getURL() gives the address finally reached.
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both limits are 15 seconds; nothing is sent until the connection is first used.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setInstanceFollowRedirects(true);
		return connection;
	}
}
