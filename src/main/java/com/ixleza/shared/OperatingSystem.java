package com.ixleza.shared;

/**
 * The family of operating system the program runs on.
 */
public enum OperatingSystem {
    Windows,
    Unix,
    Mac,
    MacOSX;

    /** The family of the running system, from the os.name property. */
    public static OperatingSystem getOS() {
        // With no os.name the name is empty, which gives Unix, as does any name not matched.
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("windows"))
            return Windows;
        // Tested before the plain mac prefix, which this name also starts with.
        if (name.startsWith("mac os x"))
            return MacOSX;
        if (name.startsWith("mac"))
            return Mac;
        return Unix;
    }
}
