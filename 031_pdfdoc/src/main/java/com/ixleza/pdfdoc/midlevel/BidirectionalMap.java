package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * \class BidirectionalMap
 *
 * \brief A bidirectional Hash Map built on top of HashMap, maintaining
 * mappings from key to value and from value to key, so both halves can be
 * searched by adding entries in pairs.
 *
 * In this class, the primary key is XrefEntry, and the secondary key is an
 * arbitrary object. XrefEntry keys are never null.
 *
 * Not thread safe.
 */
@AtalaInternal
class BidirectionalMap {

	HashMap<XrefEntry, Object> valuesByKey
		= new HashMap<XrefEntry, Object>();
	HashMap<Object, XrefEntry> keysByValue
		= new HashMap<Object, XrefEntry>();
	private static final String[] MESSAGES;

	static {
		// masked string table, unmasked with a repeating five-value XOR
		String[] table = { "", "", "" };
		for (int n = 0; n < table.length; n++) {
			char[] chars = table[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 33;
					break;
				default:
					mask = 19;
					break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			table[n] = new String(chars).intern();
		}
		MESSAGES = table;
	}

	/**
	 * Check if the Set contains this XrefEntry
	 *
	 * @param	id	XrefEntry to check
	 * @return	true if this XrefEntry is found, false otherwise
	 */
	public boolean contains(XrefEntry id) {
		if (id == null) {
			throw new IllegalArgumentException(MESSAGES[1]);
		}

		return valuesByKey.containsKey(id);
	}

	/**
	 * Check if the Set contains this secondary key
	 *
	 * @param	object secondary key to check
	 * @return	true if this object is found, false otherwise
	 */
	public boolean contains(Object object) {
		return keysByValue.containsKey(object);
	}

	/**
 	 * Get the collection of secondary keys
	 *
	 * @return	the set of secondary keys, backed by the map.
	 */
	public Set<Object> keySet() {
		return keysByValue.keySet();
	}

	/**
	 * Return the secondary key associated with this XrefEntry
	 *
	 * @param	id	XrefEntry to look up
	 * @return	secondary key, or null
	 */
	public Object get(XrefEntry id) {
		if (!contains(id)) {
			return null;
		}
		return valuesByKey.get(id);
	}


	/**
	 * Return a XrefEntry associated with this secondary key
	 *
	 * @param	object secondary key to look up
	 * @return	XrefEntry, or null
	 */
	public XrefEntry get(Object object) {
		if (!contains(object)) {
			return null;
		}
		return keysByValue.get(object);
	}

	/**
	 * Add an entry to the BidirectionalMap, if there isn't already an
	 * entry with the same primary key. No effect if the primary key id found in the collection.
	 *
	 * Throws IllegalArgumentException if the primary key is null.
	 *
	 * @param	primaryKey	primary key for the entry
	 * @param	secondaryKey	secondary key for the entry
	 */
	public void add(XrefEntry primaryKey, Object secondaryKey) {
		if (primaryKey == null) {
			throw new IllegalArgumentException(MESSAGES[2]);
		}
		// the entry already exists
		if (contains(primaryKey)) {
			return;
		}

		valuesByKey.put(primaryKey, secondaryKey);
		keysByValue.put(secondaryKey, primaryKey);
	}


	private void removeEntry(XrefEntry primaryKey, Object secondaryKey) {
		valuesByKey.remove(primaryKey);
		keysByValue.remove(secondaryKey);
	}

	/**
	 * Remove an entry from the map, specified by its XrefEntry (primary key).
	 * Does nothing if no such XrefEntry exists in the map.
	 *
	 * @param primaryKey XrefEntry (primary key) of the entry to remove.
	 */
	public void remove(XrefEntry primaryKey) {
		if (primaryKey == null) {
			throw new IllegalArgumentException(MESSAGES[0]);
		}

		if (contains(primaryKey)) {
			removeEntry(primaryKey, valuesByKey.get(primaryKey));
		}
	}

	/**
	 * Remove an entry from the map, specified by its secondary key. This operation
	 * behaves the same as {@link #remove(XrefEntry)}.
	 *
	 * @param objValue secondary key of the entry to remove.
	 */
	public void remove(Object objValue) {
		if (objValue == null) {
			throw new IllegalArgumentException("");
		}

		if (contains(objValue)) {
			removeEntry(keysByValue.get(objValue), objValue);
		}
	}

	public <T> List<T> getTypedEntries(Class<T> cls) {
		List<T> results = new ArrayList<T>();
		for (Object elem : keysByValue.keySet()) {
			Class<?> elemClass = elem.getClass();
			if (elemClass == cls) {
				results.add(cls.cast(elem));
			}
		}
		return results;
	}
}
