package com.ixronia.common.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Utility class for base64 encoding and decoding
 * 
 */
public class Base64 {

	/**
	 * Encodes a string in base64
	 * 
	 * @param str
	 *            The string to encode
	 * @return The base64 encoded string
	 * @throws RuntimeException
	 *             if the string cannot be encoded
	 */
	public static String encode(String str) throws RuntimeException {
		// Closing the encoder flushes the last one or two bytes with padding, so the bytes are
		// read only after the finally block has closed it.
		ByteArrayOutputStream baos = null;

		Base64OutputStream b64os = null;
		try {
			baos = new ByteArrayOutputStream();
			// no line wrapping
			b64os = new Base64OutputStream(baos, 0);
			// An empty string writes nothing and encodes to an empty string.
			b64os.write(str.getBytes("UTF-8"));

		} catch (Exception e) {
			throw new RuntimeException(e);

		} finally {
			if (b64os != null) {
				try {
					b64os.close();
				} catch (Throwable t) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Throwable t) {
				}
			}
		}

		try {
			// The output holds only base64 characters, so reading it as UTF-8 yields the same
			// text.
			return new String(baos.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Decodes a string in base64
	 * 
	 * @param str
	 *            The base64 encoded string to decode
	 * @return The decoded string
	 * @throws RuntimeException
	 *             if the string cannot be decoded
	 */
	public static String decode(String str) throws RuntimeException {
		ByteArrayInputStream bais = null;

		Base64InputStream b64is = null;
		Reader reader = null;
		try {
			// resultant string
			StringBuffer result = new StringBuffer();

			// convert the string to a byte array
			byte[] contents = str.getBytes("ASCII");
			bais = new ByteArrayInputStream(contents);
			// Base64InputStream will perform the contents decoding
			b64is = new Base64InputStream(bais);
			// Decoded bytes are read as UTF-8, the charset encode uses, so decode(encode(s))
			// returns s.
			reader = new InputStreamReader(b64is, "UTF-8");
			char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				result.append(buffer, 0, read);
			}
			return result.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);

		} finally {
			// Closing the reader closes the streams it wraps, so only the outermost stream that
			// was opened is closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable t) {
				}
			} else if (b64is != null) {
				try {
					b64is.close();
				} catch (Throwable t) {
				}
			} else if (bais != null) {
				try {
					bais.close();
				} catch (Throwable t) {
				}
			}
		}

	}

}
