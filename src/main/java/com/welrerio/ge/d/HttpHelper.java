/*
 * Builds a GET URL from parallel key and value arrays, fetches it through NetworkUtil's connection
 * and returns the body as UTF-8 text. Every failure is logged and turned into null.
 */
package com.welrerio.ge.d;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class HttpHelper {

	/**
	 * Created eagerly with the class, so getInstance returns the same object on every call.
	 */
	private static final HttpHelper instance = new HttpHelper();

	public static HttpHelper getInstance() {
		return instance;
	}

	/**
	 * GET of url with each key=value pair URL-encoded into the query; the body, or null on any
	 * error or a status other than 200.
	 */
	public String request(String url, String[] keys, String[] values) {
		try {
			StringBuilder query = new StringBuilder(url);
			for (int i = 0; keys != null && i < keys.length; i++) {
				query.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&').append(URLEncoder.encode(keys[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
			HttpURLConnection connection = NetworkUtil.openConnection(query.toString());
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			LogUtil.logException("HttpHelper", e);
			return null;
		}
	}
}
