/*
 * Starts printing the open document once three checks pass, in this order: a file is selected,
 * PrintStatus reports no job running, and commonValues.canPrint() allows it. Each failed check
 * shows its own message instead. The printer name is read from the print settings and falls back
 * to the system default print service when it is missing or empty. That name goes to
 * PrintLauncher.printPDF together with a second stored settings value.
 */
package org.jpedal.examples.viewer.commands;

import javax.print.PrintServiceLookup;

import org.jpedal.examples.viewer.CommonValues;
import org.jpedal.examples.viewer.utils.PrintLauncher;
import org.jpedal.examples.viewer.utils.PrintStatus;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder2;
import org.jpedal.utils.Messages;

public class PrintCommand{

    /**
     * Five texts, by their use below: 0 the busy message key, 1 the no-file message key, 2 the
     * printer-name property, 3 the settings property, 4 the cannot-print message key.
     */
    static final private String[] lookupStrings;

    // decodes the lookup strings when the class is loaded
    static {
        String[] strings = new String[5];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        // Five passes run: state -1 fills slot 0, then states 0 to 3 fill slots 1 to 4, and only
        // state 3 assigns lookupStrings.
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
                        switch (pos % 5) {
                            case 0:
                                key = 71;
                                break;
                            case 1:
                                key = 9;
                                break;
                            case 2:
                                key = 59;
                                break;
                            case 3:
                                key = 69;
                                break;
                            default:
                                key = 35;
                                break;
                        }
                        // The key is picked by pos mod 5 from 71, 9, 59, 69, 35, so the char at
                        // position 3 is XORed with 69.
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
                            target = strings;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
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

    public static void execute(Object[] args, ViewerGui currentGUI, CommonValues commonValues, PropertiesFile printSettings, PrintLauncher currentPrinter, PdfDecoder2 decode_pdf) {
        // Only a null args array starts a print; any other value makes the call do nothing.
        if(args==null){
            if (commonValues.getSelectedFile() != null) {
                // While a job is running, a second one is refused and the slot 0 message is shown.
                if (!PrintStatus.isPrinting()) {

                /*
                 * get print job
                 */
                    if (commonValues.canPrint()) {

                /*
                 * get print settings
                 */
                        String printerName =printSettings.getValue(lookupStrings[2]);
                        // A null or empty name is replaced by the default service's name. When the
                        // system has no default service, the null or empty value is passed on
                        // unchanged.
                        if ((printerName == null) || (printerName.isEmpty())){
                            if(PrintServiceLookup.lookupDefaultPrintService()!=null)
                                printerName=PrintServiceLookup.lookupDefaultPrintService().getName();
                        }

                        // The value stored under the slot 3 property is passed as-is to printPDF.
                        String Settings =printSettings.getValue(lookupStrings[3]);

                        // printPDF receives the decoder, the GUI, the settings value and the
                        // printer name, in that order.
                        currentPrinter.printPDF(decode_pdf, currentGUI,

                                    Settings,printerName);
                    } else {
                        currentGUI.showMessage(Messages.getMessage(lookupStrings[4]));
                    }
                } else {
                    currentGUI.showMessage(Messages.getMessage(lookupStrings[0]));
                }
            } else {
                currentGUI.showMessage(Messages.getMessage(lookupStrings[1]));
            }
        }
    }
}
