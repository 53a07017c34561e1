package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the midlevel class a dictionary of a file is read as, from its Type and Subtype
 * entries, among the classes registered for them.
 */
@AtalaInternal
public final class ObjectTypeFactory {
    private static final Map<String, Class<?>> types = new HashMap<String, Class<?>>();

    private ObjectTypeFactory() {
    }

    /** Registers the class of dictionaries whose Subtype (or else Type) entry holds a name. */
    public static void register(String typeName, Class<?> type) {
        // The map is shared by every thread, so both registration and lookup lock it.
        synchronized (types) {
            types.put(typeName, type);
        }
    }

    /**
     * @param requested the class the caller expects, or null for any
     * @return the registered class for the dictionary when it fits the requested one, else the
     *         requested class
     */
    public static Class<?> objectTypeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, Class<?> requested,
            XrefEntry entry) {
        // Subtype is tried before S and Type, so a dictionary registered under both its subtype
        // and its type gets the subtype's class.
        for (String key : new String[] {"Subtype", "S", "Type"}) {
            PdfObject o = dict.get(key);
            if (o instanceof PdfName) {
                Class<?> found;
                synchronized (types) {
                    found = types.get(((PdfName) o).getValue());
                }
                // A registered class that is not a subtype of the requested one is passed over and
                // the next key is tried. With no match, the requested class comes back, even when
                // it is null.
                if (found != null && (requested == null || requested.isAssignableFrom(found)))
                    return found;
            }
        }
        return requested;
    }
}
