/*
 * Keeps a map from caller-supplied tokens to MemoryEntry records that hold allocation sizes. add
 * records a token, hasEntry tests for it, and removeEntry drops it and reports the size it was
 * added with. Tokens are matched by equals and hashCode, as HashMap does.
 */
package com.ixleza.imaging.memory;

import java.util.HashMap;

public class MemoryEntryCollection {
    HashMap<Object, MemoryEntry> entries = new HashMap<Object, MemoryEntry>();

    /**
     * Exception texts for removeEntry, picked by index.
     */
    private static final String[] messages = {decode(""), decode("")};

    // Reverses the XOR masking applied to stored message text
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its index mod 5; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    public MemoryEntryCollection()
    {
    }
    
    public boolean hasEntry(Object aToken)
    {
        // A null token is never reported as present.
        if (aToken == null)
            return false;
        
        return entries.containsKey(aToken);
    }
    
    public void add(Object aToken, long ulMemorySize)
    {
        MemoryEntry entry = new MemoryEntry(this, aToken, ulMemorySize);
        // Adding a token already present replaces its earlier entry and size.
        entries.put(aToken, entry);
    }
    
    // Removes the specified entry and returns the size of the entry that was removed.
    public long removeEntry(Object aToken)
    {
        // Null and unknown tokens both throw; for an unknown token the message has the token's
        // toString appended.
        if (aToken == null)
            throw new IllegalArgumentException(messages[0]);
        
        if (!this.entries.containsKey(aToken))
            throw new IllegalArgumentException(messages[1]+aToken.toString());
        
        MemoryEntry removedEntry = this.entries.remove(aToken);

        // The returned size is the one recorded when the token was added.
        return removedEntry.getSize();
    }
}
