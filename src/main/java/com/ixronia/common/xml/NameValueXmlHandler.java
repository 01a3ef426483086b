/*
 * Builds an XmlNode tree from SAX events by remembering which event came last: an element gets a
 * node only once text or a child start follows its start, as a value node or a container, and
 * endElement climbs to the parent unless the element was empty and so made no node.
 */
package com.ixronia.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NameValueXmlHandler extends DefaultHandler {

	/**
	 * Fields
	 */
	private static final int START_ELEMENT = 1;
	private static final int END_ELEMENT = 2;
	private static final int CHARACTERS = 3;

	private int previousHandle = -1;
	private XmlNode activeNode;
	private String currentElementName;

	/**
	 * Constructors
	 * */
	public NameValueXmlHandler(XmlNode rootNode) {
		activeNode = rootNode;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		// A start right after a start means the pending element holds children, so it becomes a
		// container and the new element nests inside it.
		switch (previousHandle) {
		case START_ELEMENT:
			XmlNode childNode = new XmlNode(activeNode, currentElementName);
			activeNode.add(childNode);
			activeNode = childNode;
		}
		currentElementName = localName.length() != 0 ? localName : qName;
		previousHandle = START_ELEMENT;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (previousHandle) {
		case START_ELEMENT:
			// An empty element made no node, so there is none to leave.
			break;
		case END_ELEMENT:
			if (activeNode.getParent() != null) {
				activeNode = activeNode.getParent();
			}
			break;
		case CHARACTERS:
			if (activeNode.getParent() != null) {
				activeNode = activeNode.getParent();
			}
			break;
		}
		previousHandle = END_ELEMENT;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		switch (previousHandle) {
		case START_ELEMENT:
			XmlNode valueNode = new XmlNode(activeNode, currentElementName,
					value);
			activeNode.add(valueNode);
			activeNode = valueNode;
			break;
		case END_ELEMENT:
		case CHARACTERS:
			// SAX may split one text run across several calls, for example at entities; appending
			// joins the pieces into one value.
			activeNode.setValue(activeNode.getValue() + value);
			break;
		}
		previousHandle = CHARACTERS;
	}

}
