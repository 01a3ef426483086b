package com.ixronia.common.base64;

/**
 * Constants shared by the base64 encoding and decoding classes
 * 
 */
class Shared {
	/**
	 * A 6-bit value indexes this string, in standard base64 order.
	 */
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';
}
