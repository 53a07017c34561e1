/*
 * Identifies an indirect object by object number and generation, both set only in the constructor.
 * It can serve as a hash key and be sorted: equality compares both fields, and ordering sorts by
 * object number, then by generation.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class ObjectRef implements Comparable<ObjectRef>
{
	private int objectNumber;
	private int generation;
	
	private static final String format;
	
	static
	{
		// the format string is stored XOR-scrambled with a rotating five-value key
		final char[] chars = "".toCharArray();
		// Index 6 gives 6 % 5 = 1 and so key 124.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 14;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		format = new String(chars).intern();
	}
	
	public ObjectRef(int objectNumber, int generation)
	{
		this.objectNumber = objectNumber;
		this.generation = generation;
	}
	
	public final int getId()
	{
		return this.objectNumber;
	}
	
	public final int getGeneration()
	{
		return this.generation;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// A null result from the conversion is treated as not equal, which covers a null argument.
		final ObjectRef otherRef = (ObjectRef)ReflectionUtil.as(other, ObjectRef.class);
		if (otherRef == null)
			return false;
		else if (this == otherRef)
			return true;
		
		return ((this.objectNumber == otherRef.objectNumber) &&
				(this.generation == otherRef.generation));
	}
	
	@Override
	public int hashCode()
	{
		// Generation 1 and object 5 give (1 << 20) + 5 = 1048581; equal references always hash
		// alike.
		return (this.generation << 20) + this.objectNumber;
	}
	
	@Override
	public String toString()
	{
		// The format receives the object number first, then the generation.
		return String.format(format, this.objectNumber, this.generation);
	}

	@Override
	public int compareTo(ObjectRef other)
	{
        // For example, object 5 generation 0 sorts before 5 generation 1, and both sort after 4
        // generation 9.
        if (this.objectNumber == other.objectNumber)
        	return new Integer(this.generation).compareTo(other.generation);
        
        return new Integer(this.objectNumber).compareTo(other.objectNumber);
	}
}
