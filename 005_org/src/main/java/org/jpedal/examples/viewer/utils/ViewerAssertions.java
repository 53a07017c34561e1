/*
 * Static failure hooks that each throw an AssertionError carrying one fixed message, plus a set of
 * integer and flag constants. The message table is built once, when the class loads, by a decode
 * that masks each character according to its position. Every hook ignores its arguments and picks
 * a different table index. The constructor stores nothing, so instances carry no state.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.examples.viewer.gui.popups.DetailPopup;
import org.jpedal.examples.viewer.gui.popups.EntryPopup;
import org.jpedal.examples.viewer.gui.popups.ItemPopup;
import org.jpedal.examples.viewer.gui.popups.OptionPopup;
import org.jpedal.examples.viewer.gui.popups.PageChooserPopup;
import org.jpedal.examples.viewer.gui.popups.PropertyPopup;
import org.jpedal.examples.viewer.gui.popups.RecordPopup;
import org.jpedal.examples.viewer.gui.popups.SelectionPopup;
import org.jpedal.examples.viewer.gui.popups.SummaryPopup;
import org.jpedal.examples.viewer.gui.popups.ValuePopup;

/**
 * Failure hooks which always throw an AssertionError
 */
public class ViewerAssertions {

    /**
     * There are fourteen entries, indices 0 to 13; each fail method uses exactly one, and every
     * index is used by one method.
     */
    private static final String[] messages = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * Removes the XOR mask from a stored message text
     */
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The mask repeats every five characters, so each character's value depends only on
            // its position modulo 5.
            switch (i % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * All three arguments are discarded and no fields exist, so constructing an instance has no
     * effect.
     */
    public ViewerAssertions(org.jpedal.gui.ViewerGui currentGUI, final String currentFile, final org.jpedal.Decoder decoder_pdf) {
    }

    public static void failString(final String em) {
        // The argument is not included in the error; every call throws the same message.
        throw new AssertionError(messages[4]);
    }

    public static void failPageChooser(final PageChooserPopup page_chooser) {
        throw new AssertionError(messages[7]);
    }

    /**
     * None of the arguments affect the error thrown; the same holds for each popup hook below.
     */
    public static void failSelectionPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final SelectionPopup dialog) {
        throw new AssertionError(messages[5]);
    }

    public static void failLabel(final String event) {
        throw new AssertionError(messages[3]);
    }

    public static void failPropertyPopup(final int fn, final org.jpedal.objects.DocumentModel mod, final PropertyPopup dialog) {
        throw new AssertionError(messages[6]);
    }

    public static void failObject(final org.jpedal.examples.viewer.objects.ViewerObject objectData) {
        throw new AssertionError(messages[2]);
    }

    public static void failDetailPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final DetailPopup dialog) {
        throw new AssertionError(messages[13]);
    }

    public static void failEntryPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final EntryPopup dialog) {
        throw new AssertionError(messages[10]);
    }

    public static void failRecordPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final RecordPopup dialog) {
        throw new AssertionError(messages[11]);
    }

    public static void failValuePopup(final int ii, final org.jpedal.objects.DocumentModel mod, final ValuePopup dialog) {
        throw new AssertionError(messages[0]);
    }

    public static void failSummaryPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final SummaryPopup dialog) {
        throw new AssertionError(messages[9]);
    }

    public static void failItemPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final ItemPopup dialog) {
        throw new AssertionError(messages[12]);
    }

    public static void failOptionPopup(final int ii, final org.jpedal.objects.DocumentModel mod, final OptionPopup dialog) {
        throw new AssertionError(messages[8]);
    }

    /**
     * Declared to return a String but never returns normally, so a caller can write return
     * failText() where a String is required.
     */
    public static String failText() {
        throw new AssertionError(messages[1]);
    }
    
    /**
     * A compile-time constant, so any condition that tests it is always true.
     */
    public static final boolean ENABLED =true;
    /**
     * Each of these constants equals the number in its name, from 0 to 8.
     */
    public static final int ZERO =0;
    public static final int ONE =1;
    public static final int TWO =2;
    public static final int THREE =3;
    public static final int FOUR =4;
    public static final int FIVE =5;
    public static final int SIX =6;
    public static final int SEVEN =7;
    public static final int EIGHT =8;

    /**
     * All twelve UNSET constants share the value -1, so code cannot tell them apart by value.
     */
    public static final int UNSET_FIRST =-1;
    public static final int UNSET_SECOND =-1;
    public static final int UNSET_THIRD =-1;
    public static final int UNSET_FOURTH =-1;
    public static final int UNSET_FIFTH =-1;
    public static final int UNSET_SIXTH =-1;
    public static final int UNSET_SEVENTH =-1;
    public static final int UNSET_EIGHTH =-1;
    public static final int UNSET_NINTH =-1;
    public static final int UNSET_TENTH =-1;
    public static final int UNSET_ELEVENTH =-1;
    public static final int UNSET_TWELFTH =-1;

}
