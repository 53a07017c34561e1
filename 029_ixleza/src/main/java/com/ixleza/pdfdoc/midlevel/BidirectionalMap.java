/*
 * Keeps two HashMaps in step so a value can be found from its PdfObjectContext and a context from
 * its value. add writes both maps and removeEntry deletes from both, so an entry added here is
 * found from either side. Overloads are picked by the argument's static type, so a
 * PdfObjectContext passed as Object is looked up on the value side.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** BidirectionalMap keeps a two-way mapping between object contexts and
 * their values.  This class is not considered thread safe.  Please
 * synchronize externally if using a multi-threaded environment.
 */
@AtalaInternal
class BidirectionalMap {
    HashMap<PdfObjectContext, Object> forwardMap = new HashMap<PdfObjectContext, Object>();
    HashMap<Object, PdfObjectContext> reverseMap = new HashMap<Object, PdfObjectContext>();
    
    public boolean contains(PdfObjectContext key) {
        if (key == null)
            throw new IllegalArgumentException("");
        return forwardMap.containsKey(key);
    }

    public boolean contains(Object value) {
        return reverseMap.containsKey(value);
    }
    
    public Set<Object> keySet() {
        return reverseMap.keySet();
    }

    public Object get(PdfObjectContext key) {
        if (!contains(key)) return null;
        return forwardMap.get(key);
    }

    public PdfObjectContext get(Object value) {
        if (!contains(value)) return null;
        return reverseMap.get(value);
    }

    public void add(PdfObjectContext key, Object val) {
        if (key == null) throw new IllegalArgumentException("");
        // An existing key keeps its first value; a second add with the same key changes neither
        // map.
        if (contains(key)) return;
        
        forwardMap.put(key, val);
        reverseMap.put(val, key);
    }
    
    private void removeEntry(PdfObjectContext ctx, Object obj) {
        forwardMap.remove(ctx);
        reverseMap.remove(obj);
    }
    
    public void remove(PdfObjectContext key) {
        if (key == null) throw new IllegalArgumentException("");
        if (contains(key)) removeEntry(key, forwardMap.get(key));
    }
    
    public void remove(Object value) {
        if (value == null) throw new IllegalArgumentException("");
        // Finds the partner key through reverseMap first so removeEntry can clear both maps
        // together.
        if (contains(value)) removeEntry(reverseMap.get(value), value);
    }
    
    @SuppressWarnings("unchecked")
    public <T> List<T> getTypedEntries(Class<T> entryType) {
        ArrayList<T> entries = new ArrayList<T>();
        
        for (Object obj : reverseMap.keySet()) {
            // Compares exact runtime classes, so instances of a subclass of entryType are left
            // out; results follow HashMap iteration order.
            Class objClass = obj.getClass();
            if (objClass == entryType)
                entries.add(entryType.cast(obj));
        }
        return entries;
    }
}
