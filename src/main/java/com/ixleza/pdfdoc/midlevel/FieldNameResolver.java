package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.lang.reflect.Field;

/**
 * Finds the public field of a class a name stands for, regardless of case.
 */
@AtalaInternal
public final class FieldNameResolver {
    private FieldNameResolver() {
    }

    /** @return the name of the matching public field, or the name given when there is none */
    public static String resolve(Class<?> cls, String name) {
        // getFields lists public fields only, inherited ones included, and the first
        // case-insensitive match wins.
        for (Field f : cls.getFields())
            if (f.getName().equalsIgnoreCase(name))
                return f.getName();
        return name;
    }

    /**
     * Same as resolve.
     */
    public static String resolveFieldName(Class<?> cls, String name) {
        return resolve(cls, name);
    }
}
