/*
 * Maps PDF objects to their cross-reference entries, with a lookup that reports whether the key
 * was present, insertion that refuses most repeated keys, and moving an entry to a new key.
 * changeEntry goes through add, so the same rule applies there: a repeated name or null key is
 * dropped, and a repeated key of any other type raises a PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ObjectEntryTable {

    private HashMap<PdfObject, CrossRefEntry> entries = new HashMap<PdfObject, CrossRefEntry>();

    private static final String errorPrefix;

    static {
        errorPrefix = decode("");
    }

    // strings are stored XOR-masked with a five-value repeating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * On a hit, value receives the mapped entry and the result is true, even when that entry is
     * null. On a miss, the result is false and value is left as it was.
     */
    public boolean tryGetValue(PdfObject key, AtomicReference<CrossRefEntry> value) {
        if (entries.containsKey(key)) {
            value.set(entries.get(key));
            return true;
        }

        return false;
    }

    public void add(PdfObject key, CrossRefEntry value) {
        if (entries.containsKey(key)) {
            // duplicate name and null keys are silently ignored
            if (key.getType() != PdfType.NAME && key.getType() != PdfType.NULL) {
                throw new PdfException(errorPrefix + key.getType().toString());
            }
            return;
        }

        entries.put(key, value);
    }

    /**
     * oldKey is removed before add runs, so passing an equal key as newKey is not treated as a
     * duplicate. A null newKey only deletes the entry. If add throws, the old entry has already
     * been removed.
     */
    public void changeEntry(PdfObject oldKey, PdfObject newKey, CrossRefEntry entry) {
        entries.remove(oldKey);
        if (newKey != null) {
            add(newKey, entry);
        }
    }
}
