/*
 * Asks the user for a view option through a SwingGUI dialog and turns the answer into a boolean.
 * When a file is open, it shows a message, applies the option to both ViewerState and the Viewer,
 * and refreshes the display. The call is ignored while the Viewer is processing or when
 * currentCommand is non-null.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.gui.AppWindow;
import org.jpedal.ViewerState;
import org.jpedal.utils.TextLookup;

/**
 * Applies the view option chosen by the user
 */
public class ViewOptionCommand{

    /**
     * Slot 1 is the message key shown before the option is applied; slots 2 and 0 go before and
     * after the exception text in the error output.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Same decoding scheme, with the key cycle 8, 82, 50, 92, 122. The first pass fills slot
        // 0, step 0 fills slot 1, and step 1 fills slot 2 and publishes the table.
        String[] table = new String[3];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true) {
            int step = nextStep;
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
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 8;
                                break;
                            case 1:
                                key = 82;
                                break;
                            case 2:
                                key = 50;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 122;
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
                    phase = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            STRINGS = table;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * flag must be a SwingGUI for the option dialog cast inside; any other AppWindow makes the
     * cast throw ClassCastException.
     */
    public static void applyViewOption(Object[] currentCommand, AppWindow flag, Viewer currentGUI, ViewerState state) {

        //test if user clicked
        if(((currentCommand)==null) && (!Viewer.isProcessing())){

            //get user choice
            int val=((org.jpedal.examples.viewer.gui.SwingGUI) flag).showOptionDialog(250);
            // Any dialog result other than 0 enables the option, for example 1 gives true and 0
            // gives false.
            boolean viewOption = val!= 0;

            //make sure a page is open and repaint
            if (currentGUI.getSelectedFile() !=null) {
                // The dialog is still shown when no file is open, but its answer is then discarded
                // and nothing is applied.
                flag.showMessageDialog(TextLookup.getMessage(STRINGS[1]));
                // ViewerState and the Viewer receive the same value, so the two stay in step.
                state.setViewOption(viewOption);
                currentGUI.setViewOption(viewOption);
                // A refresh failure is printed to standard error with its stack trace, and the
                // option stays applied.
                try {
                    flag.refreshDisplay();

                } catch (Exception e) {
                    System.err.println(STRINGS[2] + e + STRINGS[0]);
                    e.printStackTrace();
                }
            }
        }
    }
}
