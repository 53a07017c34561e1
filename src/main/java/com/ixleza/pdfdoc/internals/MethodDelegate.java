/*
 * Binds an object to one of its public methods, looked up once by name and parameter types on the
 * object's runtime class, so the call can be made later through invoke.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method of an object, found by name and parameter types, to be called later.
 */
@AtalaInternal
public class MethodDelegate {
    private final Object target;
    private final Method method;

    public MethodDelegate(Object target, String methodName, Class<?>... parameterTypes) {
        this.target = target;
        try {
            // getMethod sees only public methods, inherited ones included; a missing method fails
            // here, at construction, as IllegalArgumentException.
            this.method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(target.getClass().getName() + "." + methodName, e);
        }
    }

    public Object invoke(Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions from the called method reach the caller unwrapped; checked ones
            // are wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        }
    }
}
