/*
 * Holds an ICC tag table keyed by signature and turns entries into typed tag objects on demand.
 * fromStream seeks to byte 128, reads a 32-bit count and then that many entries. The typed get
 * builds a tag through its public no-argument constructor, fills it with populate, and caches it
 * on the entry so that later lookups do not read the stream again.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

class TagTable
{
    /**
     * A later entry with the same signature replaces the earlier one.
     */
    private HashMap<String, ICCTagTableEntry> entries = new HashMap<String, ICCTagTableEntry>();

    public static TagTable fromStream(ImageInputStream s)
    {
        try
        {
            // The tag table starts at offset 128, directly after the fixed-size header.
            s.seek(128);
            TagTable result = new TagTable();
            int[] n = new int[1];
            if (!StreamValueReader.read(s, n))
                return null;

            // A count with the high bit set is negative, so the loop runs zero times and the
            // result is an empty table.
            for (int i = 0; i < n[0]; i++)
            {
                ICCTagTableEntry tag = ICCTagTableEntry.fromStream(s);
                if (tag == null)
                {
                    return null;
                }

                result.entries.put(tag.signature, tag);
            }

            return result;
        }
        catch (IOException e)
        {
            // Any I/O failure, including the seek, yields null, just like a malformed entry.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends TagStreamPopulatable> T get(String signature, ImageInputStream stream, Class<T> desiredType)
    {
        ICCTagTableEntry entry = get(signature);

        if (entry == null)
            return null;

        // A cached tag is returned through ReflectionUtil.as with the requested type rather than
        // read from the stream again.
        if (entry.cachedTag != null)
        {
            return com.ixleza.internals.reflection.ReflectionUtil.as(entry.cachedTag, desiredType);
        }
        else
        {
            T tag;

            try
            {
                tag = desiredType.getConstructor().newInstance();
            }
            catch (NoSuchMethodException e)
            {
                return null;
            }
            catch (InstantiationException e)
            {
                return null;
            }
            catch (IllegalAccessException e)
            {
                return null;
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
            catch (InvocationTargetException e)
            {
                return null;
            }

            try
            {
                if (!tag.populate(stream, entry))
                {
                    return null;
                }
            }
            catch (IOException e)
            {
                return null;
            }

            // Cached only after populate succeeds, so a failed read is tried again on the next
            // call.
            entry.cachedTag = tag;

            return tag;
        }
    }

    public ICCTagTableEntry get(String signature)
    {
        return entries.get(signature);
    }
}
