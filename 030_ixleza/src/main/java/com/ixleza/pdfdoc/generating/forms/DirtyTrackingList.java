/*
 * Wraps an ArrayList and tracks whether it has been changed, with an optional read-only mode.
 * Query methods pass straight through to the backing list. Each mutating method first sets the
 * dirty flag, then rejects the call with a checked Exception if the list is read-only, and only
 * then changes the list. The dirty flag goes back to false only through setIsDirty.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list wrapper that marks itself as dirty when it is modified.
 *
 * @param <T> the element type
 */
class DirtyTrackingList<T> {
	/**
	 * Every method delegates to this list, and nothing here reassigns it, so the views returned
	 * below stay tied to it.
	 */
	private List<T> items = new ArrayList<T>();

	/**
	 * Whether the collection can be modified.
	 */
	private boolean readOnly = false;
	
	/**
	 * Whether the collection has been changed since the flag was set to false.
	 */
	private boolean dirty = false;
	
	/**
	 * Whether the collection can be modified.
	 */
	public boolean getIsReadOnly() {
		return readOnly;
	}

	public void setIsReadOnly(final boolean value) {
		readOnly = value;
	}

	/**
	 * Whether the collection has been changed since the flag was set to false.
	 */
	public boolean getIsDirty() {
		return dirty;
	}

	public void setIsDirty(final boolean value) {
		dirty = value;
	}

	/**
	 * Computed once when the class loads, and used as the message of every read-only rejection.
	 */
	private static final String errorMessage = decodeLiteral("");

	// Reverses the XOR masking applied to the string literal.
	private static String decodeLiteral(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// The mask depends only on index % 5, so positions 0, 5 and 10 share one mask;
			// applying XOR twice with the same mask restores the original character.
			switch (index % 5) {
				case 0: mask = 45; break;
				case 1: mask = 101; break;
				case 2: mask = 90; break;
				case 3: mask = 118; break;
				default: mask = 61; break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Throws a checked Exception, so every mutating method must declare it and its callers must
	 * handle it.
	 */
	private void checkNotReadOnly() throws Exception {
		if (getIsReadOnly()) {
			throw new Exception(errorMessage);
		}
	}
	
	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	/**
	 * Changes made through this iterator reach the backing list without setting dirty or checking
	 * read-only.
	 */
	public Iterator<T> iterator() {
		return items.iterator();
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public T[] toArray(T[] a) {
		return items.toArray(a);
	}

	public boolean add(T e) throws Exception {
		// The flag is set before the read-only check, so a rejected call still leaves the list
		// marked dirty.
		setIsDirty(true);
		checkNotReadOnly();
		return items.add(e);
	}

	public boolean remove(Object o) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.remove(o);
	}

	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	public boolean addAll(Collection<? extends T> c) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.addAll(c);
	}

	public boolean addAll(int index, Collection<? extends T> c) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.addAll(index, c);
	}

	public boolean removeAll(Collection<?> c) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.retainAll(c);
	}

	public void clear() throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		items.clear();
	}

	public T get(int index) {
		return items.get(index);
	}

	public T set(int index, T element) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.set(index, element);
	}

	/**
	 * An out-of-range index makes ArrayList throw only after the flag has already been set.
	 */
	public void add(int index, T element) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		items.add(index, element);
	}

	public T remove(int index) throws Exception {
		setIsDirty(true);
		checkNotReadOnly();
		return items.remove(index);
	}

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return items.lastIndexOf(o);
	}

	public ListIterator<T> listIterator() {
		return items.listIterator();
	}

	public ListIterator<T> listIterator(int index) {
		return items.listIterator(index);
	}

	/**
	 * The returned view writes through to the backing list, bypassing dirty tracking and the
	 * read-only check.
	 */
	public List<T> subList(int fromIndex, int toIndex) {
		return items.subList(fromIndex, toIndex);
	}
}
