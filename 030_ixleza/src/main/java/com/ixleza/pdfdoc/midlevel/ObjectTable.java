/*
 * Keeps a hash map from PDF object keys to table entries, so lookups depend on the keys' equals
 * and hashCode. add refuses repeated keys except names and nulls, which keep their first entry.
 * changeEntry moves an entry by removing the old key before adding the new one.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ObjectTable {
    /**
     * On a miss the reference is left as it was, so callers must check the returned flag.
     */
    public boolean tryGetValue(PdfObject key, AtomicReference<ObjectTableEntry> value) {
        if (entries.containsKey(key)) {
            value.set(entries.get(key));
            return true;
        }
        return false;
    }

    public ObjectTable() {
       entries = new HashMap<PdfObject, ObjectTableEntry>();
    }

    public void add(PdfObject objNum, ObjectTableEntry entry) {
        if (entries.containsKey(objNum)) {
            // a repeated name or null key keeps its existing entry; any other repeated key is an error
            if (objNum.getType() != PdfObjectType.NAME && objNum.getType() != PdfObjectType.NULL) {
                throw new PdfException(typeErrorPrefix + objNum.getType().toString());
            }
            return;
        }
        entries.put(objNum, entry);
    }

    /**
     * Removing first lets a move to a key equal to oldIndex re-add cleanly instead of meeting the
     * duplicate check, and a null newIndex just drops the entry.
     */
    public void changeEntry(PdfObject oldIndex, PdfObject newIndex, ObjectTableEntry entry) {
        entries.remove(oldIndex);
        if (newIndex != null) {
            add(newIndex, entry);
        }
    }

    private HashMap<PdfObject, ObjectTableEntry> entries;

    private static final String typeErrorPrefix;

    static
    {
        typeErrorPrefix = "".intern();
    }
}
