/*
 * Represents a PDF name as a string wrapper whose instances are shared through fromString, which
 * finds or creates each name in a static map under a lock. Equality and hashing depend only on the
 * string, so names work as map keys. toStream writes the name through DestinationIo and wraps it
 * in reference-definition markers when the writer has assigned this object a reference.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

@AtalaInternal
public class PdfName2 implements Destination
{
    private String name;

    // Internal cache of name to name instance

    // have a lock for the HashMap<>
    static Object lock;
    /**
     * Maps each string to its single PdfName2 instance; within this class it is read and written
     * only inside synchronized(lock) in fromString.
     */
    static HashMap<String, PdfName2> nameCache;

    /**
     * Private, so callers go through fromString and share the cached instances.
     */
    private PdfName2(String name)
    {
        setName(name);
    }

    @Override
    public void toStream(XrefEntry entry, PdfDocumentWriter writer)
    {
        try
        {
            if (writer.hasReference(this))
            {
                entry = writer.getReference(this);
                DestinationIo.writeReferenceDefinitionBegin(this, entry, writer);
            }
            DestinationIo.writeName(getName(), entry, writer);
            if (writer.hasReference(this))
                DestinationIo.writeReferenceDefinitionEnd(this, entry, writer);
        }
        catch (IOException e)
        {
            throw new PdfException(lookupStrings[1] + this.toString() + lookupStrings[0] + e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public final String getName()
    {
        return name;
    }

    private final void setName(String value)
    {
        name = value;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        try
        {
            if (obj == null)
                return false;
        }
        catch (PdfException e)
        {
            throw e;
        }
        try
        {
            if (!(obj instanceof PdfName2))
                return false;
        }
        catch (PdfException e)
        {
            throw e;
        }
        PdfName2 other = (PdfName2)obj;
        return getName().equals(other.getName());
    }

    /**
     * Returns the stored instance for strVal, or creates and records one, so repeated calls with
     * equal strings return the same object; holding the lock makes the check-then-insert atomic
     * across threads.
     */
    public static PdfName2 fromString(String strVal)
    {
        synchronized (lock)
        {
            PdfName2 name = null;
            name = nameCache.get(strVal);
            if (name == null)
            {
                name = new PdfName2(strVal);
                nameCache.put(strVal, name);
            }
            return name;
        }
    }

    /**
     * Message fragments used by toStream's exception, filled in by the static block below.
     */
    private static final String[] lookupStrings;

    static
    {
        String[] encoded = { "", "" };
        String[] table = new String[encoded.length];
        for (int groupIndex = 0; groupIndex < encoded.length; groupIndex++)
        {
            char[] arr = encoded[groupIndex].toCharArray();
            int length = arr.length;
            int index = 0;
            // short strings are decoded before the length check, longer ones after it
            boolean notDone = (length <= 1);
            while (true)
            {
                if (notDone)
                {
                    char val = arr[index];
                    int key = index % 5;
                    val = (char)(val ^ ((key == 0) ? 100 : ((key == 1) ? 87 : ((key == 2) ? 23 : ((key == 3) ? 115 : 91)))));
                    arr[index] = val;
                    index++;
                    notDone = false;
                    continue;
                }
                if (length <= index)
                    break;
                notDone = true;
            }
            table[groupIndex] = new String(arr).intern();
        }
        lookupStrings = table;
        // Both are created in the static block, so the lock and the cache exist before any call to
        // fromString can run.
        lock = new Object();
        nameCache = new HashMap<String, PdfName2>();
    }
}
