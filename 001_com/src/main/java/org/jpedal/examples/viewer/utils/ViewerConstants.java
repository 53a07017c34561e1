/*
 * Holds viewer constants and a set of static methods that fail on purpose. The mode constants run
 * from 0 to 8, and every unset constant is -1. A table of fourteen messages is decoded when the
 * class loads, and each fail method ignores its arguments and throws an AssertionError carrying
 * its own entry from that table. The constructor takes a window, a help string and a viewer state
 * but keeps none of them.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.ViewerState;
import org.jpedal.examples.viewer.gui.popups.PrintPopupB;
import org.jpedal.examples.viewer.gui.popups.PrintPopupD;
import org.jpedal.examples.viewer.gui.popups.PrintPopupE;
import org.jpedal.examples.viewer.gui.popups.PrintPopupS;
import org.jpedal.examples.viewer.gui.popups.PrintPopupT;
import org.jpedal.examples.viewer.gui.popups.PrintPopupU;
import org.jpedal.examples.viewer.gui.popups.PrintPopupV;
import org.jpedal.examples.viewer.gui.popups.PrintPopupW;
import org.jpedal.examples.viewer.gui.popups.PrintPopupX;
import org.jpedal.examples.viewer.gui.popups.PrintPopupY;
import org.jpedal.examples.viewer.objects.ViewerItem;
import org.jpedal.gui.AppWindow;
import org.jpedal.objects.Viewport;

/**
 * Constants used by the viewer.
 */
public class ViewerConstants {

    /**
     * As a compile-time constant it is copied into the classes that read it, so changing it means
     * recompiling those classes too.
     */
    public final static boolean supportsPrinting = true;

    /**
     * All the unset constants share -1, so none of them can be told apart from another by value.
     */
    public final static int modeZero = 0, modeOne = 1,
    modeTwo = 2, modeThree = 3, modeFour = 4, modeFive = 5, modeSix = 6,
    modeSeven = 7, modeEight = 8, unsetK = -1, unsetL = -1, unsetM = -1,

    unsetN = -1,
    unsetO = -1, unsetP = -1, unsetQ = -1, unsetR = -1, unsetS = -1, unsetT = -1,
    unsetU = -1, unsetV = -1;

    /**
     * Each of the fourteen fail methods uses a different index from 0 to 13, so each entry belongs
     * to exactly one method.
     */
    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /** Reverses the XOR masking applied to the stored message strings. */
    private static String decode(final String masked) {
        // The masks cycle by index mod 5 as in JavaFxPrinter's decode, but the mask values differ,
        // so text encoded for one class does not decode in the other.
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /** The arguments are not used. */
    public ViewerConstants(final AppWindow appWindow, final String help, final ViewerState control) {

    }

    //-- Each of the following methods always fails with an AssertionError ----------------------------------------------------------------------------------------------

    public static void failString(final String message) {
        // AssertionError is an Error, not an Exception, so a catch (Exception) block around any of
        // these calls will not catch it.
        throw new AssertionError(messages[11]);
    }

    public static void failPopupB(final PrintPopupB printPopupB) {
        throw new AssertionError(messages[2]);
    }

    public static void failPopupW(final int width, final Viewport viewport, final PrintPopupW printPopupW) {
        throw new AssertionError(messages[8]);
    }

    public static void failNamed(final String named) {
        throw new AssertionError(messages[10]);
    }

    public static void failPopupX(final int height, final Viewport viewport, final PrintPopupX printPopupX) {
        throw new AssertionError(messages[1]);
    }

    public static void failItem(final ViewerItem line) {
        throw new AssertionError(messages[9]);
    }

    public static void failPopupY(final int height, final Viewport viewport, final PrintPopupY printPopupY) {
        throw new AssertionError(messages[7]);
    }

    public static void failPopupT(final int height, final Viewport viewport, final PrintPopupT printPopupT) {
        throw new AssertionError(messages[4]);
    }

    public static void failPopupU(final int height, final Viewport viewport, final PrintPopupU printPopupU) {
        throw new AssertionError(messages[13]);
    }

    public static void failPopupD(final int height, final Viewport viewport, final PrintPopupD printPopupD) {
        throw new AssertionError(messages[0]);
    }

    public static void failPopupE(final int height, final Viewport viewport, final PrintPopupE printPopupE) {
        throw new AssertionError(messages[12]);
    }

    public static void failPopupS(final int height, final Viewport viewport, final PrintPopupS printPopupS) {
        throw new AssertionError(messages[6]);
    }

    public static void failPopupV(final int height, final Viewport viewport, final PrintPopupV printPopupV) {
        throw new AssertionError(messages[5]);
    }

    /**
     * The String return type is never reached, but it lets a caller write return failDefault()
     * where a String is expected.
     */
    public static String failDefault() {
        throw new AssertionError(messages[3]);
    }

}
