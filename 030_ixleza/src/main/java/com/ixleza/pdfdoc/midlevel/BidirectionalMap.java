/*
 * Keeps an association between XrefEntry keys and arbitrary values in two HashMaps, one per
 * direction, so lookups work either way. Both add and remove update the two maps together, and
 * each overloaded method picks its direction from the argument's static type.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@AtalaInternal
class BidirectionalMap {
    /**
     * The two maps must mirror each other, so code in this package that writes them directly
     * instead of through add or remove has to change both.
     */
    HashMap<XrefEntry, Object> keyToValue = new HashMap<XrefEntry, Object>();
    HashMap<Object, XrefEntry> valueToKey = new HashMap<Object, XrefEntry>();
    
    /**
     * Rejects a null key with an exception instead of answering false.
     */
    public boolean contains(XrefEntry key) throws IllegalArgumentException
    {
        if (key == null) {
            throw new IllegalArgumentException(new StringBuilder().append(errorMessages[0]).toString());
        }
        return keyToValue.containsKey(key);
    }
    
    /**
     * Because XrefEntry is the more specific type, a call written as contains(null) binds to the
     * key overload and throws, not to this one.
     */
    public boolean contains(Object value)
    {
        return valueToKey.containsKey(value);
    }
    
    /**
     * Despite the name, returns the stored values, as the live key view of the reverse map.
     */
    public Set<Object> keySet()
    {
        return valueToKey.keySet();
    }
    
    public Object get(XrefEntry key) throws IllegalArgumentException
    {
        // A null key throws here through contains rather than returning null.
        if (!contains(key)) {
            return null;
        }
        return keyToValue.get(key);
    }
    
    public XrefEntry get(Object value) throws IllegalArgumentException
    {
        if (!contains(value)) {
            return null;
        }
        return valueToKey.get(value);
    }
    
    public void add(XrefEntry key, Object value) throws IllegalArgumentException
    {
        if (key == null) {
            throw new IllegalArgumentException(new StringBuilder().append(errorMessages[1]).toString());
        }
        // Adding an existing key again is ignored, so the first value stays mapped.
        if (contains(key)) {
            return;
        }
        keyToValue.put(key, value);
        valueToKey.put(value, key);
    }
    
    private void removeEntry(XrefEntry key, Object value)
    {
        keyToValue.remove(key);
        valueToKey.remove(value);
    }
    
    public void remove(XrefEntry key) throws IllegalArgumentException
    {
        if (key == null) {
            throw new IllegalArgumentException(new StringBuilder().append(errorMessages[2]).toString());
        } 
        if (contains(key)) {
            // Fetches the paired value first so both directions are cleared together.
            removeEntry(key, keyToValue.get(key));
        }
    }
    
    public void remove(Object value) throws IllegalArgumentException
    {
        // Unlike contains(Object), a null value is rejected here.
        if (value == null) {
            throw new IllegalArgumentException(new StringBuilder().append("").toString());
        } 
        if (contains(value)) {
            removeEntry(valueToKey.get(value), value);
        }
    }
    
    public <T> List<T> getTypedEntries(Class<T> type) 
    {
        List<T> entries = new ArrayList<T>();
        Set<Object> values = valueToKey.keySet();
        
        for (Object value : values) {
            Class valueType = value.getClass();
            // Compares exact runtime classes, so asking for Number.class returns no Integer
            // values.
            if (valueType == type) {
                entries.add(type.cast(value));
            }
        }
        return entries;
    }
    private static final String[] errorMessages;
    // Decodes the class's string constants.
    static {
        String[] encoded = { "", "", "" };
        int[] key = { 95, 5, 72, 76, 49 };
        String[] arrayOfString = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char)(chars[i] ^ key[i % 5]);
            }
            arrayOfString[n] = new String(chars).intern();
        }
        errorMessages = arrayOfString;
    }
}
