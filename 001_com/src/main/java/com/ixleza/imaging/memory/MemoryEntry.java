/*
 * Pairs an owner object with its positive byte size, tied to the collection it belongs to, and
 * treats two entries as equal only when they share the same owner instance and the same size.
 */
package com.ixleza.imaging.memory;

class MemoryEntry
{
    private Object object;
    private long size;
    final MemoryEntryCollection collection;
    private static final String[] messages = {
        decode(""),
        decode("")
    };

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and is XORed with 1,
            // while index 9 falls to the default case and uses 124.
            switch (i % 5)
            {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share a single String instance.
        return new String(chars).intern();
    }

    public MemoryEntry(MemoryEntryCollection collection, Object object, long size)
    {
        this.collection = collection;
        // A null owner is rejected here, which also keeps hashCode from calling hashCode on null
        // later.
        if (object == null)
        {
           throw new IllegalArgumentException(messages[0]);
        }

        // Sizes must be at least 1, so zero and negative sizes throw.
        if (size <= 0)
        {
           throw new IllegalArgumentException(messages[1]);
        }

        this.object = object;
        this.size = size;
    }

    public final long getSize()
    {
        return this.size;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof MemoryEntry))
            {
                return false;
            }

            MemoryEntry entry = (MemoryEntry)obj;
            // The owner is compared by reference, so two distinct owners that are equal by equals
            // still give unequal entries.
            return entry.object == this.object
               && entry.size == this.size;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The owner's hash is added to the size as a long and then cast to int, so hash 10 with
        // size 5 gives 15; entries that are equal share owner and size and so always hash alike.
        return (int)(this.object.hashCode() + this.size);
    }
}
