/*
 * Keeps a one-to-one map from PdfObject keys to their XrefEntry, supporting lookup, insertion and
 * rekeying, where a repeated key is tolerated only for name or null objects.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ObjectEntryMap
{
    private HashMap<PdfObject, XrefEntry> entries = new HashMap<PdfObject, XrefEntry>();

    /**
     * Hands the found entry back through the caller's AtomicReference; on a miss the reference is
     * left untouched and false is returned.
     */
    public boolean tryGetValue(PdfObject key, AtomicReference<XrefEntry> value)
    {
        if (entries.containsKey(key)) {
            value.set(entries.get(key));
            return true;
        }
        return false;
    }

    public void add(PdfObject key, XrefEntry value)
    {
        if (entries.containsKey(key)) {
            if (key.getType() == ObjectType.NAME || key.getType() == ObjectType.NULL)
                return;
            else
                throw new PdfException(messagePrefix + key.getType().toString());
        }
        entries.put(key, value);
    }

    public void changeEntry(PdfObject oldValue, PdfObject newValue,
            XrefEntry objectEntry)
    {
        // Removing before adding lets newValue equal oldValue without tripping the duplicate check
        // in add; a null newValue simply drops the entry.
        entries.remove(oldValue);
        if (newValue != null)
            add(newValue, objectEntry);
    }

    private static final String messagePrefix = ""
            .intern();

}
