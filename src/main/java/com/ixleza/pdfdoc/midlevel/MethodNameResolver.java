package com.ixleza.pdfdoc.midlevel;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Finds the name of a public method of a type by a name that may differ from it in case (e.g. a
 * getter built from a column key).
 */
public final class MethodNameResolver {
    private MethodNameResolver() {
    }

    /** The name of the public method of the type with these parameter types that matches the name
     *  ignoring case; the name itself when there is none. */
    public static String resolve(String name, Class<?> type, Class<?>[] parameterTypes) {
        // The exact name is tried first so that it wins over a case-insensitive match. For
        // example, "getbbox" resolves to "getBBox".
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Arrays.equals(method.getParameterTypes(), parameterTypes))
                return name;
        }
        // When several methods differ only in case, the first one in getMethods order wins.
        for (Method method : type.getMethods()) {
            if (method.getName().equalsIgnoreCase(name) && Arrays.equals(method.getParameterTypes(), parameterTypes))
                return method.getName();
        }
        return name;
    }
}
