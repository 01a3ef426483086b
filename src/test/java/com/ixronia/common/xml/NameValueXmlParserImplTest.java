/*
 * Exercises NameValueXmlParserImpl over JavaSaxParserAdapter: each test parses an inline XML
 * string and reads values back through XmlNode path lookups, while an OrderedHashtable built in
 * setUp supplies the expected country table. The parsed result is the document element itself, so
 * paths start below it.
 */
package com.ixronia.common.xml;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.xml.exception.InvalidPathException;

import java.util.Enumeration;

import junit.framework.TestCase;

import org.junit.Test;

public class NameValueXmlParserImplTest extends TestCase {
	private CoreServiceLocator coreServiceLocator;
	private NameValueXmlParser xmlParser;

	private OrderedHashtable expectedOrderedHashtable;

	/**
	 * Paths into this sample have no installation/ prefix, since parse returns the installation
	 * element; the space before > is legal XML.
	 */
	private String sampleXmlOneLevel = "<installation >"
			+ "<protocol_version>1.0</protocol_version>"
			+ "<device_model>8900</device_model>"
			+ "<os_name>Blackberry OS 4.7</os_name>" + "</installation>";

	/**
	 * The entities and the comment check that the SAX parser resolves references and drops
	 * comments before the handler sees any text.
	 */
	private String sampleXmlCommentedOneLevel = "<installation >"
			+ "<!-- This is a comment -->"
			+ "<protocol_version>1.0</protocol_version>"
			+ "<device_model>8900</device_model>"
			+ "<os_name>Blackberry&amp;OS&quot;4.7&quot;</os_name>"
			+ "</installation>";

	private String sampleXmlTwoLevel = "<provisioning_request>"
			+ "<installation>"
			+ "<protocol_version>1.0</protocol_version>"
			+ "<device_model>8900</device_model>"
			+ // result in int
			"<os_name>Blackberry OS 4.7</os_name>" + "</installation>"
			+ "<user_status>Active</user_status>"
			+ "</provisioning_request>";

	/**
	 * Each c holds a two-letter i and a name n; the tests expect getOrderedHashtable to key names
	 * by i in document order.
	 */
	private String sampleXmlThreeLevelRepeating = "<countries_response>"
			+ "<countries>" + "<c><i>FR</i><n>France</n></c>"
			+ "<c><i>GB</i><n>United Kingdom</n></c>"
			+ "<c><i>US</i><n>United States</n></c>" + "</countries>"
			+ "</countries_response>";

	private String sampleXmlMixedLevel = "<provisioning_request>"
			+ "<installation >"
			+ "<protocol_version>1.0</protocol_version>"
			+ "<device_model>8900</device_model>"
			+ "<os_name>Blackberry OS 4.7</os_name>"
			+ "</installation>"
			+ "<user_status>Active</user_status>"
			+ "<countries>"
			+ "<c><i>FR</i><n>France</n></c>"
			+ "<c><i>GB</i><n>United Kingdom</n></c>"
			+ "<c><i>US</i><n>United States</n></c>"
			+ "</countries>"
			+ "</provisioning_request>";

	@Override
	protected void setUp() throws Exception {
		// setUp runs before each test, so every test gets a fresh parser and a fresh expected
		// table.
		xmlParser = new NameValueXmlParserImpl(new JavaSaxParserAdapter());
		CoreServiceLocator.setNameValueXmlParser(xmlParser);
		// Inserted as FR, GB, US; this is the order the enumeration checks expect.
		expectedOrderedHashtable = new OrderedHashtable();
		expectedOrderedHashtable.put("FR", "France");
		expectedOrderedHashtable.put("GB", "United Kingdom");
		expectedOrderedHashtable.put("US", "United States");
	}

	@Test
	public void testTopLevelParse() {
		XmlNode root = xmlParser.parse(sampleXmlOneLevel);
		assertEquals("1.0", root.getString("protocol_version"));
		assertEquals("8900", root.getString("device_model"));
		assertEquals("Blackberry OS 4.7", root.getString("os_name"));
	}

	@Test
	public void testTwoLevelParse() {
		XmlNode root = xmlParser.parse(sampleXmlTwoLevel);
		assertEquals("1.0", root.getString("installation/protocol_version"));
		assertEquals("8900", root.getString("installation/device_model"));
		assertEquals("Blackberry OS 4.7", root.getString("installation/os_name"));
	}

	@Test
	public void testrepeatingThreeLevelParse() {
		try {
			XmlNode root = xmlParser.parse(sampleXmlThreeLevelRepeating);
			assertEquals("United Kingdom", (String) root
					.getOrderedHashtable("countries").get("GB"));
			assertEquals("United States", (String) root.getOrderedHashtable(
					"countries").get("US"));
			assertEquals("France", (String) root.getOrderedHashtable(
					"countries").get("FR"));
			// Hashtable equality holds for any order, so the key and element walks below are what
			// actually test insertion order.
			assertEquals(expectedOrderedHashtable, root
					.getOrderedHashtable("countries"));
			// getting the keys
			Enumeration resultantKeys = root.getOrderedHashtable("countries")
					.keys();
			// Room for exactly the three expected keys; a fourth key would throw
			// ArrayIndexOutOfBoundsException and fail the test.
			String[] keys = new String[3];
			int i = 0;
			while (resultantKeys.hasMoreElements()) {
				keys[i] = (String) resultantKeys.nextElement();
				i++;
			}
			assertEquals("FR", keys[0]);
			assertEquals("GB", keys[1]);
			assertEquals("US", keys[2]);

			// getting elements

			Enumeration resultantElements = root.getOrderedHashtable("countries")
					.elements();
			String[] elements = new String[3];
			int j = 0;
			while (resultantElements.hasMoreElements()) {
				// elements() looks each value up by the recorded key order, so values follow the
				// same FR, GB, US sequence.
				elements[j] = (String) resultantElements.nextElement();
				j++;
			}
			assertEquals("France", elements[0]);
			assertEquals("United Kingdom", elements[1]);
			assertEquals("United States", elements[2]);
		} catch (InvalidPathException e) {
			System.err.println(e.getMessage());
		}
	}

	@Test
	public void testOrderedHashTable() {
		// Checks OrderedHashtable on its own, without parsing anything.
		Enumeration expectedKeys = expectedOrderedHashtable.keys();
		String[] keys = new String[3];
		int i = 0;
		while (expectedKeys.hasMoreElements()) {
			keys[i] = (String) expectedKeys.nextElement();
			i++;
		}
		assertEquals("FR", keys[0]);
		assertEquals("GB", keys[1]);
		assertEquals("US", keys[2]);

		// getting elements

		Enumeration expectedElements = expectedOrderedHashtable.elements();
		String[] elements = new String[3];
		int j = 0;
		while (expectedElements.hasMoreElements()) {
			elements[j] = (String) expectedElements.nextElement();
			j++;
		}
		assertEquals("France", elements[0]);
		assertEquals("United Kingdom", elements[1]);
		assertEquals("United States", elements[2]);
	}

	@Test
	public void testParseMultipleLevelXml() {
		XmlNode root = xmlParser.parse(sampleXmlMixedLevel);
		// installation and user_status are siblings of countries here, so this confirms the
		// handler climbs back out of a nested container before the next one starts.
		assertEquals("1.0", root.getString("installation/protocol_version"));
		assertEquals("8900", root.getString("installation/device_model"));
		assertEquals("Blackberry OS 4.7", root.getString("installation/os_name"));
		assertEquals("Active", root.getString("user_status"));
		try {
			assertEquals(expectedOrderedHashtable, root
					.getOrderedHashtable("countries"));
		} catch (InvalidPathException e) {
			System.err.println(e.getMessage());
		}
	}

	@Test
	public void testEmptyElementAndPathUnderALaterSibling() {
		// The empty element leaves b in c; d is only under the second c.
		XmlNode root = xmlParser.parse("<r><c><empty/><b>x</b></c><c><d>y</d></c></r>");
		assertEquals("x", root.getString("c/b"));
		assertEquals("y", root.getString("c/d"));
	}

	/**
	 * Test that the encoding of the received xml is correctly processed
	 * <p>
	 * 1. correctly substitute the &amp;amp; and &amp;quot; entities in xml
	 * with &amp; and " characters
	 * <p>
	 * 2. Remove xml comments
	 */
	@Test
	public void testCheckEncodingCorrect() {
		XmlNode root = xmlParser.parse(sampleXmlCommentedOneLevel);
		assertEquals("1.0", root.getString("protocol_version"));
		assertEquals("8900", root.getString("device_model"));
		// Text split around the entities arrives in several characters() calls, which the handler
		// appends into one value.
		assertEquals("Blackberry&OS\"4.7\"", root.getString("os_name"));
	}

	/*
	 * class under test for int getInteger(String)
	 */
	@Test
	public void testparseInteger() {
		XmlNode installation = xmlParser.parse(sampleXmlTwoLevel);
		// device_model holds the text 8900; getInteger is expected to convert it to an int.
		int resultantInt = installation.getInteger("installation/device_model");
		assertEquals(8900, resultantInt);
	}

	/*
	 * class under test for long getLong(String)
	 */

	@Test
	public void testParseLong() {
		XmlNode installation = xmlParser.parse(sampleXmlTwoLevel);
		// The same text read as a long; 8900 fits either type.
		long resultantLong = installation.getLong("installation/device_model");
		assertEquals(8900L, resultantLong);
	}
}
