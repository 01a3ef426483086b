package com.ixronia.common.xml;

import java.io.InputStream;

/**
 * Parser used to parse a xml file to a Xml Node
 */
public class NameValueXmlParserImpl implements NameValueXmlParser {

	/** parser to be used */
	private SaxParserAdapter saxParser;

	/**
	 * @param saxParser
	 *            The parser to use
	 */
	public NameValueXmlParserImpl(SaxParserAdapter saxParser) {
		this.saxParser = saxParser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixronia.common.xml.NameValueXmlParser#parse(java.lang.String)
	 */
	@Override
	public XmlNode parse(String xmlToParse) {
		// The handler attaches the document element under this placeholder root, which is then
		// discarded.
		XmlNode rootNode = new XmlNode("root");
		NameValueXmlHandler handler = new NameValueXmlHandler(rootNode);
		saxParser.parse(xmlToParse, handler);
		// Throws if the handler created no node, as for a document element with no text and no
		// children.
		return (XmlNode) rootNode.getChildren().elementAt(0);
	}

	@Override
	public XmlNode parse(InputStream xmlStreamToParse) {
		XmlNode rootNode = new XmlNode("root");
		NameValueXmlHandler handler = new NameValueXmlHandler(rootNode);
		this.saxParser.parse(xmlStreamToParse, handler);
		return (XmlNode) rootNode.getChildren().elementAt(0);
	}

}
