package com.ixleza.internals.reflection;

import java.lang.reflect.Method;

/**
 * Reflection helpers: safe casts and method look-up.
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * Casts an object to a type if it is an instance of it.
     * @return the object as the type, or null when it is null or of another type
     */
    public static <T> T as(Object obj, Class<T> type) {
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    /**
     * Finds the name of the public method of a class that matches a name without regard to
     * case and takes the given parameter types.
     * @return the method's own name, or the name given when no such method exists
     */
    public static String getMethodName(String name, Class<?> cls, Class<?>[] parameterTypes) {
        for (Method m : cls.getMethods()) {
            // Parameter types must match exactly and in order; a subtype does not match. When
            // several names differ only in case, the first in getMethods order wins, and that
            // order is not fixed.
            if (m.getName().equalsIgnoreCase(name)
                    && java.util.Arrays.equals(m.getParameterTypes(), parameterTypes))
                return m.getName();
        }
        return name;
    }
}
