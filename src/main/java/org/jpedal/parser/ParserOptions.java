/*
 * Reads the os.name property once at class load, lowercased, to flag a Mac or Windows platform.
 */
package org.jpedal.parser;

/**
 * the platform the program runs on
 */
public class ParserOptions {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    /**
     * A prefix match, so any name that starts with "mac" counts.
     */
    public static final boolean isMac = OS_NAME.startsWith("mac");

    public static final boolean isWindows = OS_NAME.startsWith("windows");

    private ParserOptions() {
    }
}
