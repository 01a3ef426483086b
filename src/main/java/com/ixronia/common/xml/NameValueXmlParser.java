package com.ixronia.common.xml;

import java.io.InputStream;

/**
 * Common xml parser interface
 */
public interface NameValueXmlParser {

	/**
	 * Receives a xml in string format This string needs to be UTF encoded
	 * */
	XmlNode parse(String xmlToParse);

	/**
	 * Receives a xml in inputStream format. This inputStream needs to contain
	 * a UTF encoded content.
	 * */
	XmlNode parse(InputStream xmlStreamToParse);
}
