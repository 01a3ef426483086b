package com.ixronia.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An Hashtable subclass that guarantees the keys are iterated over in the
 * inserted order.
 * 
 */
public class OrderedHashtable extends Hashtable {
	private static final long serialVersionUID = 1836549780058873315L;

	/**
	 * Each key appears once, at the position of its first put. keys() and elements() follow this
	 * list, while equals and hashCode stay those of Hashtable and ignore order.
	 */
	private Vector keysAddedInOrder = new Vector();

	/**
	 * Constructs a new instance of this class with its default capacity.
	 */
	public OrderedHashtable() {
		super();
	}

	/**
	 * Constructs a new instance of this class with a specific size.
	 */
	public OrderedHashtable(int initialSize) {
		super(initialSize);
	}

	/**
	 * A null key makes containsKey throw NullPointerException before anything is recorded.
	 */
	@Override
	public synchronized Object put(Object key, Object value) {
		// a key that is already present keeps its original position
		if (!containsKey(key)) {
			this.keysAddedInOrder.add(key);
		}
		return super.put(key, value);
	}

	@Override
	public synchronized Enumeration elements() {
		// Each call returns a new enumeration that starts again at the first key.
		return new OrderedElementsEnumeration();
	}

	@Override
	public synchronized Enumeration keys() {
		return new OrderedKeysEnumeration();
	}

	private class OrderedElementsEnumeration implements Enumeration {

		private int currentElement = 0;
		/**
		 * The size is fixed when the enumeration is created, so keys put later are not returned.
		 */
		private int enumerationSize = keysAddedInOrder.size();

		/**
		 * Constructs a new enumeration for the values of the keys added so far
		 * in the order they were inserted.
		 */
		public OrderedElementsEnumeration() {

		}

		/**
		 * Gets whether the enumeration has more elements.
		 * 
		 * @return <code>true</code> when the enumeration has more elements;
		 *      <code>false</code> otherwise
		 */
		@Override
		public boolean hasMoreElements() {
			return (this.currentElement != this.enumerationSize);

		}

		/**
		 * @return Returns the next value.
		 */
		@Override
		public Object nextElement() {
			// Values are looked up at the time of the call, so a value replaced after creation
			// comes back with its new content.
			Object value = get(keysAddedInOrder
					.elementAt(this.currentElement));
			this.currentElement++;
			return value;
		}

		/**
		 * @return Returns the currentElement.
		 */
		public int getCurrentElement() {
			return this.currentElement;
		}

		/**
		 * @return Returns the enumerationSize.
		 */
		public int getEnumerationSize() {
			return this.enumerationSize;
		}

	}

	private class OrderedKeysEnumeration implements Enumeration {

		private int currentKey = 0;
		private int enumerationSize = keysAddedInOrder.size();

		/**
		 * Constructs a new enumeration for the keys added so far in the order
		 * they were inserted.
		 */
		public OrderedKeysEnumeration() {
		}

		/**
		 * Gets whether the enumeration has more elements.
		 * 
		 * @return <code>true</code> when the enumeration has more elements;
		 *      <code>false</code> otherwise
		 */
		@Override
		public boolean hasMoreElements() {
			return (this.currentKey != this.enumerationSize);

		}

		/**
		 * @return Returns the next key.
		 */
		@Override
		public Object nextElement() {
			// Calling past the end throws ArrayIndexOutOfBoundsException from the Vector.
			Object key = keysAddedInOrder.elementAt(this.currentKey);
			this.currentKey++;
			return key;
		}

		/**
		 * @return Returns the currentKey.
		 */
		public int getCurrentElement() {
			return this.currentKey;
		}

		/**
		 * @return Returns the enumerationSize.
		 */
		public int getEnumerationSize() {
			return this.enumerationSize;
		}
	}
}
