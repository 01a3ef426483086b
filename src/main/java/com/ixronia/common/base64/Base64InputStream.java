package com.ixronia.common.base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads base64 text from the wrapped stream and returns the bytes it encodes: every four
 * characters give three bytes. Line breaks are skipped and padding ends a group early.
 */
public class Base64InputStream extends InputStream {

	private InputStream inputStream;
	private int buffer = 0;
	// bytes of the current group, and how many of them were returned
	private int count = 0;
	private int position = 0;

	public Base64InputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public int read() throws IOException {
		if (position == count && !fill()) {
			return -1;
		}
		// byte one is bits 16-23, byte two 8-15, byte three 0-7
		return (buffer >>> (16 - position++ * 8)) & 255;
	}

	/**
	 * Reads the next group of up to four characters into buffer; false at the end of the input.
	 */
	private boolean fill() throws IOException {
		buffer = 0;
		int sextets = 0;
		int chr;
		while (sextets < 4 && (chr = inputStream.read()) != -1) {
			if (chr == Shared.pad) {
				break;
			}
			int value = Shared.chars.indexOf(chr);
			if (value < 0) {
				continue;
			}
			buffer |= value << (18 - sextets * 6);
			sextets++;
		}
		// two sextets carry one byte, three carry two, four carry three
		count = sextets < 2 ? 0 : sextets - 1;
		position = 0;
		return count > 0;
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}
}
