/*
 * Opens a page size popup for the open document, or shows a message when no file is selected. The
 * popup is given the file name, page count and current page. A selection of 0 creates a
 * ViewerErrors for the current GUI, file and decoder and then passes the popup to
 * ViewerErrors.failPageSizePopup. Two lookup strings, filled at class load, give the message keys.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Container;

import org.jpedal.examples.viewer.CommonValues;
import org.jpedal.examples.viewer.gui.popups.PageSizePopup;
import org.jpedal.examples.viewer.utils.ViewerErrors;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder2;
import org.jpedal.utils.Messages;

public class PageDialogCommand {

    /**
     * Message keys passed to Messages.getMessage: slot 0 for the missing-file message, slot 1 for
     * the popup title.
     */
    static final private String[] lookupStrings;

    // decodes the lookup strings when the class is loaded
    static {
        String[] strings = new String[2];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        // Two passes run: state -1 fills slot 0, and state 0 fills slot 1 and publishes the array.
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
                        // The keys cycle 64, 96, 62, 116, 25 by position mod 5, so position 5 uses
                        // 64 again.
                        switch (pos % 5) {
                            case 0:
                                key = 64;
                                break;
                            case 1:
                                key = 96;
                                break;
                            case 2:
                                key = 62;
                                break;
                            case 3:
                                key = 116;
                                break;
                            default:
                                key = 25;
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

    public static void execute(Object[] args, CommonValues commonValues, ViewerGui currentGUI, PdfDecoder2 current) {
    // A non-null args array makes the call do nothing.
    if(args==null) {
        // Without a selected file, only the message is shown and no popup is built.
        if (commonValues.getSelectedFile() == null) {
            currentGUI.showMessage(Messages.getMessage(lookupStrings[0]));
        } else {
                final PageSizePopup pageSize=new PageSizePopup(commonValues.getFileName(),commonValues.getPageCount(),commonValues.getCurrentPage());

                // The GUI frame is cast to Container to parent the popup, and the returned int
                // records the user's choice.
                final int selection=pageSize.showDialog((Container) currentGUI.getFrame(), Messages.getMessage(lookupStrings[1]));

                // Only selection 0 leads further; any other value drops the popup.
                if(selection== 0){
                    // The new ViewerErrors is not kept in a variable; the static failPageSizePopup
                    // call runs after its constructor.
                    new ViewerErrors(currentGUI,commonValues.getSelectedFile(),current);
                    ViewerErrors.failPageSizePopup(pageSize);
                }
            }
        }
    }
}
