/*
 * Process-wide registry supplying raw profile bytes by name. A BuiltInProfileDataFactory is both
 * the built-in and the initial instance, and setInstance swaps the current one;
 * ColorProfile.fromSrgb reads that instance only until it has cached its sRGB profile.
 */
package com.ixleza.imaging.colormanagement;

public abstract class StandardColorProfileDataFactory {

    public final static String SRGB = "";
    public final static String CMYK = "";

    private static Object lock = new Object();
    private static StandardColorProfileDataFactory instance;
    private static BuiltInProfileDataFactory builtInInstance = new BuiltInProfileDataFactory();

    private final static String message = "";

    public StandardColorProfileDataFactory() {
    }

    public abstract byte[] getProfileData(String profileName);

    static public StandardColorProfileDataFactory getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    static public void setInstance(StandardColorProfileDataFactory value) {
        // Null is rejected before the lock is taken, so the current instance is never null.
        if (value == null)
            throw new IllegalArgumentException(message);
        synchronized (lock) {
            instance = value;
        }
    }

    static public StandardColorProfileDataFactory getBuiltInInstance() {
        return builtInInstance;
    }

    static {
        // Runs after the builtInInstance field initializer above, so instance starts non-null.
        instance = builtInInstance;
    }
}
