/*
 * Asks the user through an option dialog whether to turn an option on. When a file is selected,
 * the choice is applied to both the decoder and the common values and the display is refreshed.
 * The method does nothing when called with arguments or while the viewer is processing. Its
 * message and error texts come from lookup strings filled at class load.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.examples.viewer.CommonValues;
import org.jpedal.examples.viewer.gui.SwingGui;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder2;
import org.jpedal.utils.Messages;

public class ToggleOptionCommand {

    /**
     * Slot 2 is a message key; slots 0 and 1 are placed before and after the exception in the
     * error output.
     */
    static final private String[] lookupStrings;

    // decodes the lookup strings when the class is loaded
    static {
        String[] strings = new String[3];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        // State -1 fills slot 0, state 0 fills slot 1, and state 1 fills slot 2 and publishes the
        // array.
        decode: while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int offset = pos;
                    while (true) {
                        char c = work[offset];
                        int key;
                        // The keys cycle 37, 15, 37, 1, 44, so positions 0 and 2 share the key 37.
                        switch (pos % 5) {
                            case 0:
                                key = 37;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 37;
                                break;
                            case 3:
                                key = 1;
                                break;
                            default:
                                key = 44;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            lookupStrings = strings;
                            break decode;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public static void execute(Object[] args, ViewerGui currentGUI, CommonValues commonValues, PdfDecoder2 decode_pdf) {
        // Called with args, or while the viewer is processing, the method returns before the
        // dialog is shown.
        if (args!=null || CommonValues.isProcessing()){
            return;
        }
    // The cast requires the GUI to be a SwingGui; any other ViewerGui implementation throws
    // ClassCastException here.
    final int ret=((SwingGui)currentGUI).showOptionDialog(250);

        // Only a result of 0 turns the option off; any other value, for example 1, leaves blnValue
        // true.
        boolean blnValue = true;
        if (ret == 0)
            blnValue = false;

        // Without a selected file, the user's choice is dropped and nothing changes.
        if (commonValues.getSelectedFile() != null) {
            currentGUI.showMessage(Messages.getMessage(ToggleOptionCommand.lookupStrings[2]));
            // The decoder and the common values receive the same value, which keeps the two in
            // step.
            decode_pdf.setOptionEnabled(blnValue);

            commonValues.setOptionFlag(blnValue);
            // A failed refresh is printed to standard error with a stack trace and is not
            // rethrown, so the option stays set.
            try {
                currentGUI.refreshDisplay();
            } catch (Exception e) {
                System.err.println(ToggleOptionCommand.lookupStrings[0]+e+ToggleOptionCommand.lookupStrings[1]);
                e.printStackTrace();
            }
        }
    }
}
