/*
 * Process-wide registry of the factory that makes ColorTransform objects for a pair of profiles.
 * Class initialization installs a DefaultColorTransformFactory as both the built-in and the
 * current instance; setInstance replaces only the current one.
 */
package com.ixleza.imaging.colormanagement;

public abstract class ColorTransformFactory {
    public abstract ColorTransform make(ColorProfile source, ColorProfile dest);

    private static ColorTransformFactory instance = null;
    private static ColorTransformFactory builtInInstance = null;
    private static Object lock = null;

    private final static String message = "";

    static {
        // The lock must exist before setInstance runs, because setInstance synchronizes on it.
        lock = new Object();
        builtInInstance = new DefaultColorTransformFactory();
		setInstance(builtInInstance);
    }

    public ColorTransformFactory() {
    }

    static public ColorTransformFactory getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    static public void setInstance(ColorTransformFactory value) {
        synchronized (lock) {
            if (value == null)
                throw new IllegalArgumentException(message);
            instance = value;
        }
    }


    /**
     * Returns the default factory even after setInstance has installed another one.
     */
    static public ColorTransformFactory getBuiltInInstance() {
        return builtInInstance;
    }
}
