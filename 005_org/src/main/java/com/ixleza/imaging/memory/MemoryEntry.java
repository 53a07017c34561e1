/*
 * Records one tracked allocation as a key paired with a positive size, on behalf of the owning
 * collection. The constructor rejects a null key or a non-positive size, so every instance holds
 * both, and equality and hashing then rely only on those two values.
 */
package com.ixleza.imaging.memory;

class MemoryEntry {
  private static final String[] messages = {
    decode(""), decode("")
  };
  private Object key;
  private long size;
  
  final MemoryEntryCollection collection;
  
  public MemoryEntry(MemoryEntryCollection collection, Object key, long size) {
    this.collection = collection;
    if (key == null) {
      throw new IllegalArgumentException(messages[0]);
    }
    if (size <= 0L) {
      throw new IllegalArgumentException(messages[1]);
    }
    this.key = key;
    this.size = size;
  }
  
  // Restores a stored message by XOR-ing each character with a rotating mask.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 104;
          break;
        case 1:
          mask = 96;
          break;
        case 2:
          mask = 62;
          break;
        case 3:
          mask = 79;
          break;
        default:
          mask = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public final long getSize() {
    return this.size;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == null)
     return false;
    if (this == o)
     return true;
    if (!(o instanceof MemoryEntry))
     return false;
    MemoryEntry entry = (MemoryEntry)o;
    // Keys are compared by reference, not by equals(), so two distinct key objects that are equal
    // to each other still make unequal entries.
    if (entry.key != this.key)
     return false;
    if (entry.size != this.size)
     return false;
    return true;
  }
  
  @Override
  public int hashCode() {
     // The long sum is truncated to int, and identical keys with identical sizes always hash
     // alike, which keeps this consistent with equals.
     return (int)((long)this.key.hashCode() + this.size);
  }
}
