/*
 * Prints the open document after three checks that each show a translated message and stop. The
 * checks are: no current file, PrintStubs.unsupportedDefault() returning true, and printing
 * disabled in the viewer state. When all pass, the printer name comes from a property, falls back
 * to the system default print service's name, and is passed to printTask.print with a second
 * property value. The static initializer fills the five strings in slot order, XORing each
 * character with a key chosen by its position mod 5.
 */
package org.jpedal.examples.viewer.commands;

import javax.print.PrintServiceLookup;

import org.jpedal.PdfDecoder2;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.utils.PrintStubs;
import org.jpedal.examples.viewer.utils.PrintTask;
import org.jpedal.examples.viewer.utils.ViewerProperties;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.LogUtils;

public class PrintCommand {

    /**
     * Three slots are translated message keys ([1], [3], [4]). Two are property keys ([0], [2]).
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Trace: state -1 stores slot 0, and states 0, 1 and 2 store slots 1 to 3. State 3 stores
        // slot 4 and publishes.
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
                        // The keys repeat every five positions: 66, 21, 109, 50, 121.
                        switch (pos % 5) {
                            case 0:
                                key = 66;
                                break;
                            case 1:
                                key = 21;
                                break;
                            case 2:
                                key = 109;
                                break;
                            case 3:
                                key = 50;
                                break;
                            default:
                                key = 121;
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
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            // The array is published only after its fifth slot is filled.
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

    public static void printDocument(final Object[] args, final ViewerGui viewerGui, final ViewerState viewerState,
                                     final ViewerProperties properties, final PrintTask printTask, final PdfDecoder2 decoder) {

		// Any non-null args array does nothing.
		if (args == null) {

            // The checks run in order, and the first that fails shows its message. With no file
            // open, strings[3] is shown even if printing is also disabled.
            if (viewerState.getCurrentFile() == null)
                viewerGui.showMessage(LogUtils.translate(strings[3]));
            else if (PrintStubs.unsupportedDefault())
                viewerGui.showMessage(LogUtils.translate(strings[4]));
            else if (!viewerState.isPrintEnabled())
                viewerGui.showMessage(LogUtils.translate(strings[1]));
            else {
                // A configured printer name wins when it is non-null and non-empty.
                String selectedPrinter = properties.getValue(strings[2]);
                // The system default print service is looked up only if no name is configured. If
                // there is no default service, the null or empty name is passed on unchanged.
                if ((selectedPrinter == null || selectedPrinter.isEmpty()) && PrintServiceLookup.lookupDefaultPrintService() != null) {
                    selectedPrinter = PrintServiceLookup.lookupDefaultPrintService().getName();
                }
                // The property value under strings[0] goes in as the third argument, and the
                // chosen printer name goes last.
                printTask.print(decoder, viewerGui, properties.getValue(strings[0]), selectedPrinter);
            }
		}
	}
}
