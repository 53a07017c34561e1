/*
 * Opens a ZoomDialog seeded with the current scaling, page count and current page. The gui adopts
 * the dialog's zoom only when show returns 0. If no file is selected, a translated message is
 * shown instead and no dialog opens. The static initializer fills the two strings, with keys
 * cycling every five positions.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Container;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.popups.ZoomDialog;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogUtils;

public class ShowDialogAndRunCommand {

    /**
     * [1] is the message key for no selected file. [0] is the dialog title key.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Trace: state -1 stores slot 0, and state 0 stores slot 1 and publishes.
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
                        // The keys repeat every five positions: 116, 34, 125, 107, 126.
                        switch (pos % 5) {
                            case 0:
                                key = 116;
                                break;
                            case 1:
                                key = 34;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 107;
                                break;
                            default:
                                key = 126;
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
                            // The array is published only once both slots are filled.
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

    /**
     * The parameter named viewerState is a Viewer, which supplies the selected file, page count
     * and current page.
     */
    public static void showDialogAndRun(final Object[] args,final Viewer viewerState,
                                    final ViewerGui viewerGui,final PdfDecoder decoder) {

        // Only null args does anything.
        if (args == null) {

            if (viewerState.getSelectedFile() == null)
                viewerGui.showMessageDialog(LogUtils.translate(strings[1]));
            else {

                // The dialog starts from the gui's current scaling and the viewer's page position.
                final ZoomDialog zoomGUI = new ZoomDialog(viewerGui.getScaling(), viewerState.getPageCount(), viewerState.getCurrentPage());

                // The frame is cast to Container as the dialog's parent. A return of 0 accepts;
                // any other value leaves the scaling as it was.
                if (zoomGUI.show((Container) viewerGui.getFrame(), LogUtils.translate(strings[0])) == 0) {

                    // Applies the zoom chosen in the dialog.
                    viewerGui.setScaling(zoomGUI.getZoom());
                }
            }
        }
    }
}
