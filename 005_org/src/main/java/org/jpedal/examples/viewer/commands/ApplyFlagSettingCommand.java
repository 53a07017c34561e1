/*
 * Sets the decoder's display flag from a yes/no answer and records it in the viewer state, then
 * redraws. A busy viewer returns at once. Otherwise the user is asked through confirm(250), and
 * only a return of 0 turns the flag off. Nothing changes without an open file. A failed refresh is
 * printed to stderr instead of being thrown. The static initializer fills the three strings in
 * slot order 0, 1, 2, XORing each character with a key chosen by its position mod 5.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.PdfDecoder2;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.gui.ViewerController2;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogUtils;

public class ApplyFlagSettingCommand {

    /**
     * [2] is the message key shown while applying. [1] and [0] wrap the exception text in the
     * error line.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Trace: state -1 stores slot 0, state 0 stores slot 1, and state 1 stores slot 2 and
        // publishes.
        int state = -1;
        outer: while (true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int done;
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The keys repeat every five positions: 125, 54, 25, 5, 31.
                        switch (pos % 5) {
                            case 0:
                                key = 125;
                                break;
                            case 1:
                                key = 54;
                                break;
                            case 2:
                                key = 25;
                                break;
                            case 3:
                                key = 5;
                                break;
                            default:
                                key = 31;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    done = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int index = limit;
                    switch (currentState) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            // The array is published only after its last slot is filled.
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    public static void applyFlagSetting(final Object[] args, final ViewerGui viewerGui,
                                        final ViewerState viewerState,final PdfDecoder2 decoder) {

        if (args == null) {

            // The busy check comes before the confirm call, so no question is shown while the
            // viewer is busy.
            if (ViewerState.isBusy())
                return;

            // Defaults to true. Only a confirm result of exactly 0 clears it; any other answer
            // keeps it true.
            boolean flag = true;

            // viewerGui must really be a ViewerController2, or this cast throws
            // ClassCastException.
            if(((ViewerController2) viewerGui).confirm(250) == 0){
                flag = false;
            }

            // With no file open the user's answer is thrown away, and neither the decoder nor the
            // state changes.
            if (viewerState.getCurrentFile() != null) {

                viewerGui.showMessage(LogUtils.translate(strings[2]));

                // The decoder and the viewer state are both updated before the refresh, so the
                // redraw sees matching values.
                decoder.setDisplayFlag(flag);

                viewerState.setFlagged(flag);

                // If the refresh fails, the flag stays set on both the decoder and the state. The
                // error is only reported.
                try {
                    viewerGui.refreshDisplay();
                } catch (Exception e) {
                    // The line is built as strings[1], then the exception's toString, then
                    // strings[0].
                    System.err.println(strings[1] + e + strings[0]);

                    e.printStackTrace();
                }
            }
        }
    }
}
