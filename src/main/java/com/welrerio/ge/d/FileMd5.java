package com.welrerio.ge.d;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5 {

	/**
	 * The MD5 of the file as lower-case hex, or null when it cannot be read.
	 */
	public static String getMd5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				// The loop ends at end of stream (-1), and an empty file gives the MD5 of no
				// bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x pads each byte to two digits, so 16 digest bytes always make 32 characters,
				// e.g. 0x0a as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.logException("FileMd5", e);
			return null;
		}
	}
}
