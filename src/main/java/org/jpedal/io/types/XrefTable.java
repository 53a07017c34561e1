package org.jpedal.io.types;

import java.util.HashMap;
import java.util.Map;

/**
 * the place of each object of a file by its number, as a scan of the file finds them
 * (see XrefTableReader, which adds every "n g obj" line it meets)
 */
public class XrefTable {

    /** per object number: offset (or object stream number if compressed), entry type, compressed 1/0 */
    private final Map<Integer, int[]> entries = new HashMap<>();

    /**
     * adds an object's place; type is the cross-reference entry type (1: in use, at offset in the file);
     * an object already held keeps its place unless replace is set (a later definition wins)
     */
    public void addEntry(final int ref, final int offset, final int type, final boolean isCompressed, final boolean replace) {
        // By default the first definition found is kept. With replace set, a later one overwrites
        // it, storing {offset, type, 1 or 0}.
        if (replace || !entries.containsKey(ref)) {
            entries.put(ref, new int[]{offset, type, isCompressed ? 1 : 0});
        }
    }
}
