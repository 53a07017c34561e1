package com.ixleza.pdfdoc.generating.utilities;

import com.ixleza.products.AtalaInternal;

/**
 * Special set, simplified and specialized for {@code char}s
 */
@AtalaInternal
public class CharBitSet
{
	private static final int NOT_FOUND = 65535;
	private static final int BITS_PER_WORD = 32;
	private int[] words = new int[2048];
	
	/** Adds a {@code char} */
	public void add(char c)
	{
		int index = wordIndex(c);
		int offset = bitOffset(c);
		words[index] |= 1 << offset;
	}

	/** Removes a {@code char} */
	public void remove(char c)
	{
		int index = wordIndex(c);
		int offset = bitOffset(c);
		words[index] &= ~(1 << offset);
	}

	/** Returns true, if this set contains a specific {@code char}, or false otherwise. */
	public boolean contains(char c)
	{
		int index = wordIndex(c);
		int offset = bitOffset(c);
		return (words[index] & (1 << offset)) != 0;
	}

	/** Performs a union set operation on the provided bit set, saving the result into this set. */
	public void unionIntoThis(CharBitSet bitset)
	{
		int len = Math.min(words.length, bitset.words.length);
		for (int i = 0; i < len; i++)
			words[i] |= bitset.words[i];
	}

	private static int wordIndex(char c)
	{
	    return c / BITS_PER_WORD;
	}

	private static int bitOffset(char c)
	{
		return c % BITS_PER_WORD;
	}

	/** Return's possible smallest char in set, or 65535, if set is empty. */
	public char first()
	{
		// Search from the lowest to highest words
		for (int i = 0; i < words.length; i++) {
	    if (words[i] != 0) {
	    	// The lowest word contains the range, so find lowest bit
	      return (char) (BITS_PER_WORD * i + lowestBit(words[i]));
	    }
		}

		// It's an empty set
		return (char) NOT_FOUND;
	}

	/** Return's possible largest char in set, or 65535, if set is empty. */
	public char last()
	{
		// Search from the highest to lowest words
		for (int i = words.length - 1; i >= 0; i--) {
			if (words[i] != 0) {
				// The highest non-empty word contains the range, so find highest bit
				return (char) (BITS_PER_WORD * i + highestBit(words[i]));
	    }
		}

		// It's an empty set
		return (char) NOT_FOUND;
	}

	// Indexes with zero no matter the byte order (endianness)
	private int highestBit(int i)
	{
		if (i == 0) 
			throw new IllegalArgumentException(messages[0]);
		
		int count = 0;
		for (int mask = (1 << 31); (i & mask) == 0; mask >>>= 1) count--;
		
		return count + BITS_PER_WORD - 1;
	}

	// Indexes with zero no matter the byte order (endianness)
	private int lowestBit(int i)
	{
		if (i == 0) 
			throw new IllegalArgumentException(messages[1]);

		int count = 0;
		for (; (i & 1) == 0; i >>>= 1) count++;
		
		return count;
	}

	/**
	 * Returns a {@link CharBitSet} that is pre-populated with the 8-bit character range
	 * (default is for set to be empty).
	 * @return A new {@link CharBitSet}
	 */
	public static CharBitSet for8BitASCII()
	{
		CharBitSet result = new CharBitSet();
		for (int i = 0; i < 256; i++)
			result.add((char)i);

		return result;
	}
	
	private static final String[] messages;
	
	static {
		// Encoded messages, each char XOR-ed with a 5-byte repeating key
		String[] encoded = { "", "" };
		String[] as = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] ac = encoded[i].toCharArray();
			for (int l = 0; l < ac.length; l++)
			{
				int key;
				switch (l % 5)
				{
				case 0:
					key = 126;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 41;
					break;
				}
				ac[l] = (char)(ac[l] ^ key);
			}
			as[i] = (new String(ac)).intern();
		}
		messages = as;
	}
	
}
