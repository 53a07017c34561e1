package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.util.Locale;

/**
 * Maps the type and member names written by the other platform's serializer to Java names.
 */
@AtalaInternal
public final class NameResolver {
    private NameResolver() {
    }

    /**
     * The Java class name of a type name: the part before an assembly name (after a comma) is
     * kept; its vendor segment becomes "com.ixleza", its namespace segments lower case.
     * A name without a namespace is returned as it is.
     */
    public static String toClassName(String typeName) {
        // For example, "A.Pdf.Midlevel.Outer+Inner, Lib" gives
        // "com.ixleza.pdf.midlevel.Outer$Inner". The first segment is replaced, and '+' marks a
        // nested type.
        String name = typeName;
        int comma = name.indexOf(',');
        if (comma >= 0)
            name = name.substring(0, comma);
        name = name.trim().replace('+', '$');
        String[] parts = name.split("\\.");
        // A name with a single segment is only trimmed, with '+' replaced by '$'.
        if (parts.length < 2)
            return name;
        StringBuilder sb = new StringBuilder("com.ixleza");
        for (int i = 1; i < parts.length - 1; i++)
            sb.append('.').append(parts[i].toLowerCase(Locale.ROOT));
        return sb.append('.').append(parts[parts.length - 1]).toString();
    }

    /** The name of the public method of a class that matches a name regardless of case. */
    public static String toMethodName(String name, Class<?> type, Class<?>[] parameterTypes) {
        return ReflectionUtil.getMethodName(name, type, parameterTypes);
    }
}
