/*
 * Checks Base64 against known encodings, including UTF-8 for é, and round-trips strings of length
 * 0 to 3 and more, so each padding case occurs.
 */
package com.ixronia.common.base64;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesAndDecodesEveryPaddingLength() {
		assertEquals("dXNlcjpwYXNz", Base64.encode("user:pass"));
		assertEquals("Y2Fmw6k=", Base64.encode("caf\u00e9"));
		// Line breaks in the text are skipped.
		assertEquals("user:pass", Base64.decode("dXNl\r\ncjpw\r\nYXNz"));
		for (String s : new String[] { "", "a", "ab", "abc", "caf\u00e9 & co" }) {
			assertEquals(s, Base64.decode(Base64.encode(s)));
		}
	}
}
