package org.jpedal.display;

/**
 * how a display shows pages until the user changes it: one page at a time, not scrolled as one
 * strip, not side by side
 */
public final class DisplayDefaults {

    /**
     * These are compile-time constants, so they are copied into the classes that read them;
     * changing them needs those classes rebuilt.
     */
    public static final boolean CONTINUOUS = false;

    public static final boolean FACING_PAGES = false;

    private DisplayDefaults() {
    }
}
