package com.ixronia.common.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SaxParserAdapter over the JDK's SAX parser. The handler builds the result, so parse returns
 * no node of its own.
 */
public class JavaSaxParserAdapter implements SaxParserAdapter {

	@Override
	public XmlNode parse(String xmlToParse, DefaultHandler handler) {
		try {
			return parse(new ByteArrayInputStream(xmlToParse.getBytes("UTF-8")), handler);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public XmlNode parse(InputStream xmlStreamToParse, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(xmlStreamToParse, handler);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}
}
