/*
 * Wraps a reflected getter and an optional setter so callers can read and write one property by
 * name. fromName finds the methods, and getValue and setValue invoke them, turning reflection
 * failures into unchecked exceptions.
 */
package com.ixleza.internals.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes a bean property (a getX/isX method with an optional setX method) of objects of one class.
 */
public class PropertyAccessor {
    private final String name;
    private final Method getter;
    private final Method setter;

    public PropertyAccessor(String name, Method getter, Method setter) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    /**
     * The accessor of the named property of a class.
     * @return the accessor, or null when the class has no getter of that name
     */
    public static PropertyAccessor fromName(Class<?> cls, String name) {
        Method getter = null;
        // The name is appended as given, so it must already be capitalised. For "Enabled" on a
        // class with only isEnabled(), getEnabled fails and isEnabled is taken. getMethod sees
        // only public, parameterless methods, inherited ones included.
        for (String prefix : new String[] {"get", "is"}) {
            try {
                getter = cls.getMethod(prefix + name);
                break;
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        if (getter == null)
            return null;
        Method setter = null;
        try {
            // The setter must take exactly the getter's return type, so setEnabled(Boolean) does
            // not match a boolean getter and the property stays read-only.
            setter = cls.getMethod("set" + name, getter.getReturnType());
        } catch (NoSuchMethodException e) {
            // read-only property
        }
        return new PropertyAccessor(name, getter, setter);
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return getter.getReturnType();
    }

    public Method getGetter() {
        return getter;
    }

    public boolean canWrite() {
        return setter != null;
    }

    public Object getValue(Object target) {
        try {
            return getter.invoke(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the getter itself comes out unwrapped when it is unchecked.
            throw rethrow(e);
        }
    }

    public void setValue(Object target, Object value) {
        if (setter == null)
            throw new UnsupportedOperationException(name);
        try {
            setter.invoke(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns rather than throws, so callers write throw rethrow(e) and the compiler sees the
     * method end. Errors are thrown here directly, and checked causes are wrapped in
     * IllegalStateException.
     */
    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException)
            return (RuntimeException) cause;
        if (cause instanceof Error)
            throw (Error) cause;
        return new IllegalStateException(cause);
    }
}
