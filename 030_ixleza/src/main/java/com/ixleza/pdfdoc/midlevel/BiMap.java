/*
 * Keeps a two-way mapping between XrefEntry keys and arbitrary objects in two HashMaps, so lookups
 * work in either direction. Adding and removing touch both maps together through add and
 * removeEntry, which keeps forward and reverse in step. Lookups and removals are overloaded on the
 * argument's static type: an argument typed as XrefEntry selects the entry overload, and anything
 * else selects the object overload.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@AtalaInternal class BiMap
{
    /**
     * Maps each entry to its object; every put or remove here is paired with one on reverse.
     */
    HashMap<XrefEntry, Object> forward = new HashMap<XrefEntry, Object>();
    /**
     * The inverse of forward, keyed by the mapped object, so objects need usable equals and
     * hashCode.
     */
    HashMap<Object, XrefEntry> reverse = new HashMap<Object, XrefEntry>();

    /**
     * Rejects a null entry with an IllegalArgumentException, while the object overload below
     * accepts null and simply checks the reverse map.
     */
    public boolean contains(XrefEntry e)
    {
        if (e == null) throw new IllegalArgumentException(messages[1]);
        return forward.containsKey(e);
    }

    public boolean contains(Object o)
    {
        return reverse.containsKey(o);
    }

    /**
     * Returns the reverse map's live key view, so it lists the mapped objects, not the entries,
     * and changes to the map show through it.
     */
    public Set<Object> keySet()
    {
        return reverse.keySet();
    }

    /**
     * Returns null both when the entry is absent and when it maps to a null object.
     */
    public Object get(XrefEntry e)
    {
        if (!contains(e)) return null;
        return forward.get(e);
    }

    public XrefEntry get(Object o)
    {
        if (!contains(o)) return null;
        return reverse.get(o);
    }

    /**
     * An entry that already has a mapping is left unchanged, so a second add with the same entry
     * never replaces its object.
     */
    public void add(XrefEntry e, Object o)
    {
        if (e == null) throw new IllegalArgumentException(messages[2]);
        if (contains(e)) return;
        forward.put(e, o);
        reverse.put(o, e);
    }

    /**
     * Removes the pair from both maps in one step; both public remove methods first look up the
     * other half of the pair.
     */
    private void removeEntry(XrefEntry e, Object o)
    {
        forward.remove(e);
        reverse.remove(o);
    }

    public void remove(XrefEntry e)
    {
        if (e == null) throw new IllegalArgumentException(messages[0]);
        if (contains(e)) {
            Object o = forward.get(e);
            removeEntry(e, o);
        }
    }

    /**
     * Unlike the object overload of contains, a null object is rejected with an
     * IllegalArgumentException.
     */
    public void remove(Object o)
    {
        if (o == null) throw new IllegalArgumentException("");
        if (contains(o)) {
            XrefEntry e = reverse.get(o);
            removeEntry(e, o);
        }
    }

    /**
     * Scans the mapped objects and keeps only those whose runtime class is exactly clazz.
     */
    public <T> List<T> getTypedEntries(Class<T> clazz)
    {
        ArrayList<T> result = new ArrayList<T>();
        for (Object o : reverse.keySet()) {
            Class<?> oClass = o.getClass();
            // Identity comparison of classes leaves out subclasses: asking for a base class does
            // not return instances of its subclasses.
            if (oClass == clazz)
                result.add(clazz.cast(o));
        }
        return result;
    }

    //
    // Strings
    //

    private static final String[] messages;

    // decodes the message table
    static
    {
        String[] msgs = new String[3];
        int index = 0;
        String temp = "";
        int offset = -1;
        decode:
        while (true)
        {
            String value = temp;
            int identifier = offset;
            char[] chars = value.toCharArray();
            int len = chars.length;
            int i = 0;
            while (true)
            {
                int key;
                switch (i % 5)
                {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 94;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
                i++;
                if (i >= len) break;
            }
            String deob = new String(chars).intern();
            switch (identifier)
            {
            case 0:
                temp = deob;
                msgs[index] = temp;
                index = 2;
                temp = "";
                offset = 1;
                break;
            case 1:
                temp = deob;
                msgs[index] = temp;
                break decode;
            default:
                temp = deob;
                msgs[index] = temp;
                index = 1;
                temp = "";
                offset = 0;
                break;
            }
        }
        messages = msgs;
    }

}
