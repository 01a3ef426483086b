package com.ixronia.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers shared by the managers and screens.
 */
public class Utils {

	/**
	 * The MD5 of the UTF-8 bytes of text as 32 lower-case hex digits, or null for null.
	 */
	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// each byte becomes two hex digits, high nibble first
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				builder.append(Integer.toHexString((bytes[i] >>> 4) & 0xF));
				builder.append(Integer.toHexString(bytes[i] & 0xF));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
