package com.ixleza.pdfdoc.generating.utilities;

import com.ixleza.products.AtalaInternal;

/**
 * Stores a set of char values in a bit set, much like 
 * java.util.BitSet. Since we only ever need 16-bits worth of values,
 * we can have a fixed-size table, though, from 0 to 0xFFFF. Since that's
 * 2048 32 bit int elements we can keep in an array, it's not terribly wasteful.
 * 
 * This class provides precisely what the library needs to do bit set
 * manipulation, it does not provide all the bells and whistles for clients
 * outside the library to use.
 *
 */
@AtalaInternal
public class CharBitSet {

    private static final int MAX_CHAR = 0xFFFF;
    private static final int BITS_PER_WORD = 32;
    private int[] words;
    
    // Exception messages, stored in encoded form.
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
    };
    
    
    
    public CharBitSet() {
        words = new int[(MAX_CHAR / BITS_PER_WORD) + 1];
    }
    
    
    
    public void add(char value) {
        int wordIndex = wordIndex(value);
        int bitIndex = bitIndex(value);
        words[wordIndex] |= (1 << bitIndex);
    }
    
    
    
    public void remove(char value) {
        int wordIndex = wordIndex(value);
        int bitIndex = bitIndex(value);
        words[wordIndex] &= ~(1 << bitIndex);
    }
    
    
    
    public boolean contains(char value) {
        int wordIndex = wordIndex(value);
        int bitIndex = bitIndex(value);
        return (words[wordIndex] & (1 << bitIndex)) != 0;
    }
    
    
    
    public void unionIntoThis(CharBitSet other) {
        int size = Math.min(words.length, other.words.length);
        for (int i = 0; i < size; i++) {
            words[i] |= other.words[i];
        }
    }
    
    
    
    private static int wordIndex(char value) {
        return value / BITS_PER_WORD;
    }


    
    private static int bitIndex(char value) {
        return value % BITS_PER_WORD;
    }
    
    
    
    public char first() {
        for (int i = 0; i < words.length; i++) {
            if (words[i] != 0) {
                return (char)((i * BITS_PER_WORD) + lowestBitIndex(words[i]));
            }
        }
        return 0xFFFF;
    }
    
    
    
    public char last() {
        for (int i = words.length - 1; i >= 0; i--) {
            if (words[i] != 0) {
                return (char)((i * BITS_PER_WORD) + highestBitIndex(words[i]));
            }
        }
        return 0xFFFF;
    }
    
    
    
    /**
     * Gets the index of the highest bit that is on in the given integer.
     *
     * @param word  the number to check for the highest bit.
     * @return the bit index in the range [0, BITS_PER_WORD) of the highest
     *         set bit. For example, if the int were 0x02, the result would
     *         be 1.
     * @throws java.lang.IllegalArgumentException  if the number is zero.
     */
    private int highestBitIndex(int word) {
        if (word == 0) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        int index = BITS_PER_WORD - 1;
        int mask = 0x80000000;
        while ((word & mask) == 0) {
            index -= 1;
            mask = mask >>> 1;
        }
        return index;
    }
    
    
    
    private int lowestBitIndex(int word) {
        if (word == 0) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        int index = 0;
        int temp = word;
        while ((temp & 1) == 0) {
            index += 1;
            temp = temp >>> 1;
        }
        return index;
        
    }
    
    
    
    /**
     * Gets a CharBitSet that contains the bits for the first 256 values,
     * suitable for use with Latin based 8-bit character sets.
     *
     * @return the 256 character range of char values that [0, 256).
     */
    public static CharBitSet for8BitASCII() {
        CharBitSet set = new CharBitSet();
        for (char chr = 0; chr < 256; chr++) {
            set.add(chr);
        }
        return set;
    }
    
    
    
    /**
     * Decodes a stored string by XOR-ing each char with a repeating key.
     */
    private static String decode(String encoded) {
        int[] key = {106, 69, 77, 104, 55};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
