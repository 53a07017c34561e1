/*
 * Keeps a size record for each handle object in a HashMap, so handles are matched by equals and
 * hashCode. add records a handle, hasEntry tests for it and removeEntry takes it out and returns
 * its size.
 */
package com.ixleza.imaging.memory;

import java.util.HashMap;

public class MemoryEntryCollection {
    private static final String[] errorMessages;
    HashMap<Object, MemoryEntry> entries = new HashMap<>();

    // decode the obfuscated messages with a repeating five-value XOR key
    static {
        String[] encodedMessages = {"", ""};
        String[] messages = new String[2];
        for (int n = 0; n < encodedMessages.length; n++) {
            char[] errorMessageChars = encodedMessages[n].toCharArray();
            for (int index = 0; index < errorMessageChars.length; index++) {
                int i;
                switch (index % 5) {
                    case 0:
                        i = 36;
                        break;
                    case 1:
                        i = 37;
                        break;
                    case 2:
                        i = 93;
                        break;
                    case 3:
                        i = 87;
                        break;
                    default:
                        i = 94;
                        break;
                }
                errorMessageChars[index] = (char) (errorMessageChars[index] ^ i);
            }
            messages[n] = new String(errorMessageChars).intern();
        }
        errorMessages = messages;
    }

    /**
     * A null handle returns false instead of throwing, unlike removeEntry.
     */
    public boolean hasEntry(Object handle) {
        if (handle == null) {
            return false;
        }
        return entries.containsKey(handle);
    }

    public void add(Object handle, long size) {
        // A handle that is already present gets its entry replaced, so only the latest size is
        // kept.
        entries.put(handle, new MemoryEntry(this, handle, size));
    }

    /**
     * Returns the size given to add for this handle. A null handle throws with one message; an
     * unknown handle throws with the other, with the handle's toString appended.
     */
    public long removeEntry(Object handle) {
        if (handle == null) {
            throw new IllegalArgumentException(errorMessages[1]);
        } else if (entries.containsKey(handle)) {
            return entries.remove(handle).getSize();
        } else {
            throw new IllegalArgumentException(errorMessages[0] + handle.toString());
        }
    }
}
