/*
 * Opens a print-range popup for the file open in the Viewer and, if the user confirms, hands the
 * popup to ViewerConstants. When no file is selected, only a message is shown. Both texts are
 * message keys held in STRINGS and resolved through TextLookup, and the static initializer fills
 * STRINGS before runDialogCommand can run.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Container;

import javax.swing.JOptionPane;

import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.popups.PrintPopupB;
import org.jpedal.examples.viewer.utils.ViewerConstants;
import org.jpedal.gui.AppWindow;
import org.jpedal.ViewerState;
import org.jpedal.utils.TextLookup;

/**
 * Command for dialog popups
 */
public class DialogCommand{

    /**
     * Slot 0 is the message key for the no-file case, and slot 1 is the key for the popup title.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Uses the same in-place decoding as the other command classes, with the key cycle 17, 35,
        // 64, 37, 70 chosen by position modulo 5. The first pass (step -1) fills slot 0, and step
        // 0 fills slot 1 and publishes the table.
        String[] table = new String[2];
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
                                key = 17;
                                break;
                            case 1:
                                key = 35;
                                break;
                            case 2:
                                key = 64;
                                break;
                            case 3:
                                key = 37;
                                break;
                            default:
                                key = 70;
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
     * Acts only when currentCommand is null; a non-null argument array is ignored.
     */
    public static void runDialogCommand(Object[] currentCommand,  Viewer currentGUI, AppWindow flag, ViewerState state) {

        if(currentCommand==null){


            //test if pdf is open
            if (currentGUI.getSelectedFile() ==null){
                // With no selected file the method stops after the message, so no popup is built.
                flag.showMessageDialog(TextLookup.getMessage(STRINGS[0]));
            }else{

                // The popup is given the input directory, the total page count and the current
                // page.
                final PrintPopupB pp = new PrintPopupB(currentGUI.getInputDir(), currentGUI.getPageCount(), currentGUI.getCurrentPage());
                // Only JOptionPane.OK_OPTION goes on to run the job; any other return code ends
                // the method without further action.
                int retcode = pp.display((Container)flag.getFrame(),TextLookup.getMessage(STRINGS[1]));
                if(retcode==JOptionPane.OK_OPTION){
                    // The ViewerConstants instance is not kept. It is built from the window, the
                    // selected file and the viewer state before the static failPopupB call
                    // receives the confirmed popup.
                    new ViewerConstants(flag, currentGUI.getSelectedFile(), state);
                    ViewerConstants.failPopupB(pp);

                }
            }
        }

    }
}
