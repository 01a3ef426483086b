package com.ixronia.common.xml;

import java.io.InputStream;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Common interface for Sax parsers
 */
public interface SaxParserAdapter {

	/**
	 * Receives a xml in string format This string needs to be UTF encoded
	 * */
	XmlNode parse(String xmlToParse, DefaultHandler handler);

	/**
	 * Receives a xml in inputStream format. This inputStream needs to contain
	 * a UTF encoded content.
	 * */
	XmlNode parse(InputStream xmlStreamToParse, DefaultHandler handler);

}
