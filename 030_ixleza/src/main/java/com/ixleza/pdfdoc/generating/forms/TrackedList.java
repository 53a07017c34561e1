/*
 * Wraps an ArrayList and adds a read-only switch and a dirty marker. Every mutating method first
 * sets dirty, then calls assertWritable, then delegates to the list, so a read-only list throws
 * before the contents change. Read methods delegate directly and leave both flags alone.
 */
package com.ixleza.pdfdoc.generating.forms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** A wrapper class for List<T>. This class can be marked as being read only
 *  and it tracks whether a modifying method has been called.
 * 
 * @param <T> Element type.
 */
class TrackedList<T>
{
	/**
	 * Created in the constructor and never replaced, so every call acts on the same ArrayList.
	 */
	private List<T> items;
	
	private boolean readOnly;
	
	/**
	 * Set by every mutating call even when nothing changes, such as remove of an absent element or
	 * clear on an empty list. It is only reset through setIsDirty.
	 */
	private boolean dirty;
	
	private static final String readOnlyMessage;

	// Message text is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 68; break;
				case 1: key = 126; break;
				case 2: key = 115; break;
				case 3: key = 95; break;
				default: key = 11; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		readOnlyMessage = new String(chars).intern();
	}
	
	public TrackedList() 
	{
		super();
		items = new ArrayList<T>();
		readOnly = false;
		dirty = false;
	}

	public boolean getIsReadOnly()
	{
		return readOnly;
	}
	
	public void setIsReadOnly(boolean value)
	{
		readOnly = value;
	}
	
	public boolean getIsDirty()
	{
		return dirty;
	}
	
	public void setIsDirty(boolean value)
	{
		dirty = value;
	}
	
	/**
	 * Throws a checked Exception, which is why every mutating method declares throws Exception.
	 */
	private void assertWritable() throws Exception
	{
		if ( getIsReadOnly() ) throw new Exception(readOnlyMessage);
	}

	public int size()
	{
		return items.size();
	}
	
	public boolean isEmpty()
	{
		return items.isEmpty();
	}
	
	public boolean contains(Object o)
	{
		return items.contains(o);
	}
	
	/**
	 * This returns the backing list's own iterator, and changes made through it do not pass
	 * through the tracked methods.
	 */
	public Iterator<T> iterator()
	{
		return items.iterator();
	}
	
	public Object toArray()[]
	{
		return items.toArray();
	}
	
	public T[] toArray(T[] a)
	{
		return items.toArray(a);
	}
	
	/**
	 * Order matters. On a read-only list, add(x) sets dirty to true, then throws, and x is not
	 * added.
	 */
	public boolean add(T o) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.add(o);
	}
	
	public boolean remove(Object o) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.remove(o);
	}
	
	public boolean containsAll(Collection<?> c)
	{
		return items.containsAll(c);
	}
	
	public boolean addAll(Collection<? extends T> c) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.addAll(c);
	}
	
	public boolean addAll(int index, Collection<? extends T> c) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.addAll(index, c);
	}
	
	public boolean removeAll(Collection<?> c) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.removeAll(c);
	}
	
	public boolean retainAll(Collection<?> c) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.retainAll(c);
	}
	
	/**
	 * Like the other mutators, this marks the list dirty before the read-only check.
	 */
	public void clear() throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		items.clear();
	}
	
	public T get(int index)
	{
		return items.get(index);
	}
	
	public T set(int index, T element) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.set(index, element);
	}
	
	public void add(int index, T element) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		items.add(index, element);
	}
	
	public T remove(int index) throws Exception
	{
		setIsDirty(true);
		assertWritable();
		
		return items.remove(index);
	}
	
	public int indexOf(Object o)
	{
		return items.indexOf(o);
	}
	
	public int lastIndexOf(Object o)
	{
		return items.lastIndexOf(o);
	}
	
	public ListIterator<T> listIterator()
	{
		return items.listIterator();
	}
	
	public ListIterator<T> listIterator(int index)
	{
		return items.listIterator(index);
	}
	
	/**
	 * The sublist is a view of the backing list, so writes to it change this list without touching
	 * dirty or checking readOnly.
	 */
	public List<T> subList(int fromIndex, int toIndex)
	{
		return items.subList(fromIndex, toIndex);
	}
}
