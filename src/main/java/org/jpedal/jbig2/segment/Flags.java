package org.jpedal.jbig2.segment;

import java.util.HashMap;
import java.util.Map;

/**
 * the flag word of a JBIG2 segment, split by each kind of segment into its named bit fields
 */
public abstract class Flags {

    /** the bit fields' values by name */
    protected final Map<String, Integer> flags = new HashMap<>();

    /** splits the flag word into the fields */
    public abstract void decodeFlags(int flags);
}
