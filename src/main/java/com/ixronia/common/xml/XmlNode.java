package com.ixronia.common.xml;

import com.ixronia.common.xml.exception.InvalidPathException;

import java.util.Vector;

/**
 * Tree node holding a key, an optional text value and child nodes. Lookups return the value of a
 * node that has one, and otherwise the node itself.
 */
public class XmlNode {

	// parent XmlNode Element
	private XmlNode parent;

	// Current XmlNode Element
	private String key;

	// Current value of the element
	private String value;

	// Children XmlNodes for current node
	private Vector children;

	public XmlNode() {
		// root XmlNode has no parent and has no key and no value
		this.key = "";
		this.children = new Vector();
	}

	public XmlNode(String key) {
		this.key = key;
		this.children = new Vector();
	}

	public XmlNode(String key, String value) {
		// High level XmlNodes with parent == null
		this.key = key;
		this.value = value;
		this.children = new Vector();
	}

	public XmlNode(XmlNode parent, String key) {
		this.key = key;
		this.parent = parent;
		this.children = new Vector();
	}

	public XmlNode(XmlNode parent, String key, String value) {
		// Children XmlNodes all with the same parent
		this.key = key;
		this.parent = parent;
		this.value = value;
		this.children = new Vector();
	}

	public void add(Object child) {
		children.add(child);
	}

	private String[] splitElements(String path) {
		// At most 20 segments fit in this buffer. For example, "a/b/c/" gives ["a","b","c"],
		// because a trailing '/' adds no segment, while "a//b" gives an empty middle segment.
		String elements[] = new String[20];
		int startIndex = 0;
		int currentIndex = path.indexOf('/');
		int counter = 0;
		while (currentIndex != -1) {
			// take the element ending right before the current '/'
			elements[counter] = path.substring(startIndex, currentIndex);
			startIndex = currentIndex + 1;
			currentIndex = path.indexOf('/', startIndex);
			counter++;
		}
		// check for last token,it may not end with '/'
		if (startIndex != path.length()) {
			elements[counter] = path.substring(startIndex, path.length());
			counter++;
		}

		String tempElements[] = new String[counter];
		System.arraycopy(elements, 0, tempElements, 0, counter);

		return tempElements;
	}

	private String elementsToPath(String[] elements, int fromIndex) {
		String res = "";

		// Rebuilds the rest of a path with a trailing '/', which splitElements ignores. For
		// example, ["a","b","c"] from index 1 gives "b/c/".
		for (int i = fromIndex; i < elements.length; i++)
			res += elements[i] + "/";

		return res;
	}

	/**
	 * Every child whose key matches is followed, so duplicate keys each add to the results. All
	 * levels collect into the same resultNodes vector, which is also returned.
	 */
	public Vector getNodesFromPath(String path, Vector resultNodes)
			throws InvalidPathException {
		XmlNode node;

		int pathIndex = 0;
		int numberOfChildren;

		String[] elements = this.splitElements(path);

		numberOfChildren = this.getChildren().size();
		for (int i = 0; i < numberOfChildren; ++i) {
			// get children
			node = (XmlNode) children.elementAt(i);
			// if child is the one we are looking for
			if (node.getKey().equals(elements[pathIndex])) {
				// if we traversed the whole path provided, we found what
				// we were looking for
				if (pathIndex == elements.length - 1) {
					// if this node doesn't have any value it should have
					// children , else it should have value for sure
					if (node.getValue() == null) {
						resultNodes.add(node);
					} else {
						resultNodes.add(node.getValue());
					}
				} else {
					// So there are more elements to be searched but this is
					// nice, there are children under this node, lets continue
					// the search
					try {
						node.getNodesFromPath(
								elementsToPath(elements, pathIndex + 1),
								resultNodes);
					} catch (InvalidPathException e) {
						// This sibling lacks the rest of the path; a later one may hold it.
					}
				}
			}
		}

		// This checks the shared vector, so the path is missing only when no sibling held it.
		if (resultNodes.isEmpty()) {
			throw new InvalidPathException(
					"requested element " + elements[pathIndex]
							+ " not present in tree");
		}
		return resultNodes;
	}

	public String getString(String path) {
		String result;
		Vector nodes;
		result = null;

		try {
			nodes = new Vector();
			// Returns null when the path matches nothing. It also returns null when the first
			// match is a node without a value, because toString() returns the value.
			result = this.getNodesFromPath(path, nodes).elementAt(0).toString();
		} catch (InvalidPathException e) {
			// do nothing
		}

		return result;
	}

	/**
	 * Returns -1 when the path is absent or the first match has no value, so a stored "-1" looks
	 * the same. Text that is not a number throws NumberFormatException.
	 */
	public int getInteger(String path) throws NumberFormatException {
		String result;
		Vector nodes;
		int number;
		number = -1;

		try {
			nodes = new Vector();
			result = this.getNodesFromPath(path, nodes).elementAt(0).toString();
			if (result != null) {
				number = Integer.parseInt(result);
			}
		} catch (InvalidPathException e) {
			// do nothing
		} catch (NumberFormatException e) {
			throw e;
		}
		return number;
	}

	/**
	 * Same rules as getInteger, with long parsing.
	 */
	public long getLong(String path) throws NumberFormatException {
		Vector nodes;
		String result;
		long number;
		number = -1;

		try {
			nodes = new Vector();
			result = this.getNodesFromPath(path, nodes).elementAt(0).toString();
			if (result != null) {
				number = Long.parseLong(result);
			}
		} catch (InvalidPathException e) {
			// do nothing
		} catch (NumberFormatException e) {
			throw e;
		}
		return number;
	}

	/**
	 * The array can mix value Strings and XmlNodes, and it is null when nothing matches.
	 */
	public Object[] getArray(String path) throws NumberFormatException {
		Vector nodes;
		Object[] result;

		result = null;

		try {
			nodes = new Vector();
			result = this.getNodesFromPath(path, nodes).toArray();
		} catch (InvalidPathException e) {
			// do nothing
		}

		return result;
	}

	/**
	 * Returns an OrderedHashtable built from the first node found at the
	 * given path.
	 * 
	 * Attention: in order for the return to be valid, path should reference a
	 * set of tags, each of which must contain two and only two elements.
	 * First element of every group will be taken as key, while the second
	 * element will be taken as value.
	 */

	public OrderedHashtable getOrderedHashtable(String path)
			throws InvalidPathException {
		Vector nodes; // Used to get childs associated with node provided
		Vector rootElementChilds; // Used to store childs associated with root
		// hashtable element
		Vector keyValuePairElements; // Childs of each element contained by root
		OrderedHashtable result;
		String currentKey;
		String currentValue;
		XmlNode currentElement;
		XmlNode currentChild;
		int numberOfElementsInRoot;
		int i; // used to iterate along higher level childs contained by root
		nodes = new Vector();
		rootElementChilds = new Vector();
		// Throws InvalidPathException when the path matches nothing. Only the first match is used
		// after this.
		nodes = this.getNodesFromPath(path, nodes);
		currentElement = new XmlNode();
		// If object returned from path is an XmlNode lets get his child
		if (nodes.elementAt(0) instanceof XmlNode) {
			// Only the first element found at the path is used
			rootElementChilds = ((XmlNode) nodes.elementAt(0)).getChildren();
			// Get first children of root element and throw error if it
			// doesn't have exactly two childs
			if (((XmlNode) rootElementChilds.elementAt(0)).getChildren().size() != 2) {
				throw new InvalidPathException(
						"Path requested can't be placed into an OrderedHashtable");
			}

		} else { // Path requested can't be placed into OrderedHashtable
			throw new InvalidPathException(
					"Path requested can't be placed into an OrderedHashtable");
		}
		// The table is sized to the number of key/value groups under the root. Only the first
		// group was checked for exactly two children.
		numberOfElementsInRoot = rootElementChilds.size();
		// At this point we have every case that can be considered valid,
		// lets iterate through every child contained at root element
		result = new OrderedHashtable(numberOfElementsInRoot);
		keyValuePairElements = new Vector();
		currentKey = "";
		currentValue = "";
		currentChild = new XmlNode();
		for (i = 0; i < numberOfElementsInRoot; i++) {
			// We save a reference to current child element
			currentChild = (XmlNode) rootElementChilds.elementAt(i);
			keyValuePairElements = currentChild.getChildren();
			// The first child is the key and the second the value
			currentKey = ((XmlNode) keyValuePairElements.elementAt(0))
					.getValue();
			currentValue = ((XmlNode) keyValuePairElements.elementAt(1))
					.getValue();
			// Every pair is also printed to standard output.
			System.out.println(currentKey + ":" + currentValue);
			// Object returned includes current key and value
			result.put(currentKey, currentValue);
		}
		return result;
	}

	/**
	 * Null for nodes without a value. The getString/getInteger/getLong lookups rely on this.
	 */
	@Override
	public String toString() {
		String str = null;
		if (value != null) {
			str = value;
		}

		return str;
	}

	// -- getter and setters -----------------------------------------
	public XmlNode getParent() {
		return parent;
	}

	public void setParent(XmlNode parent) {
		this.parent = parent;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * This is the live vector, so changes made through it alter the tree.
	 */
	public Vector getChildren() {
		return children;
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	// ---------------------------------------------------------------

	public static void main(String args[]) {
	}
}
