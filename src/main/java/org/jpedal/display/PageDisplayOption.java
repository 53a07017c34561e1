package org.jpedal.display;

import java.util.BitSet;

/**
 * the options of the decoder's page display that are on or off (the toolbar asks whether the
 * cover page is shown on its own in facing views)
 */
public class PageDisplayOption {

    /** the first page is shown on its own before the facing pairs */
    public static final int SEPARATE_COVER = 1;

    /**
     * The BitSet grows as needed, and an option never set reads false; a negative option throws
     * IndexOutOfBoundsException.
     */
    private final BitSet options = new BitSet();

    public boolean isSet(final int option) {
        return options.get(option);
    }

    public void set(final int option, final boolean on) {
        options.set(option, on);
    }
}
