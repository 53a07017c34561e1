/*
 * Prints the current document through PrintAction after three checks. No selected file, print jobs
 * still active, or a file that is not a PDF each show a message and stop, and the first failing
 * check wins. The printer name is read from the properties store and falls back to the system's
 * default print service when it is null or empty. Message and property keys come from the
 * five-slot STRINGS table filled by the static initializer.
 */
package org.jpedal.examples.viewer.commands;

import javax.print.PrintServiceLookup;

import org.jpedal.examples.viewer.utils.PrintAction;
import org.jpedal.examples.viewer.utils.PrintManager;
import org.jpedal.examples.viewer.utils.PropertiesStore;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder;
import org.jpedal.utils.Messages;

/**
 * Command that prints files
 */
public class PrintCommand{

    /**
     * Slots 0 to 2 are message keys for the three failed checks, slot 3 is a property key whose
     * value goes to PrintAction, and slot 4 is the property key for the printer name.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Same decoding scheme, with the key cycle 10, 57, 17, 3, 101. The first pass (step -1)
        // fills slot 0, steps 0 to 2 fill slots 1 to 3, and step 3 fills slot 4 and publishes the
        // table.
        String[] table = new String[5];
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
                                key = 10;
                                break;
                            case 1:
                                key = 57;
                                break;
                            case 2:
                                key = 17;
                                break;
                            case 3:
                                key = 3;
                                break;
                            default:
                                key = 101;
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
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextStep = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextStep = 3;
                            continue decode;
                        case 3:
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
     * Does nothing unless currentCommand is null.
     */
    public static void printDocument(Object[] currentCommand, ViewerGui flag, Viewer currentGUI, PropertiesStore props, PrintAction printTask, PdfDecoder state) {

        if(currentCommand==null){

            if (currentGUI.getSelectedFile() ==null) {
                flag.showMessageDialog(Messages.getMessage(STRINGS[0]));
            } else if(PrintManager.hasActiveJobs()){
                flag.showMessageDialog(Messages.getMessage(STRINGS[1]));
            }else if(!currentGUI.isPDF()){
                flag.showMessageDialog(Messages.getMessage(STRINGS[2]));
            } else{

                // The stored printer name takes priority over the system default.
                String printerName=props.getValue(STRINGS[4]);
                // The fallback applies only to a null or empty name. If no default print service
                // exists either, the stored value, null or empty, is passed on unchanged.
                if((printerName==null)||(printerName.isEmpty()))
                    if(PrintServiceLookup.lookupDefaultPrintService()!=null)
                    printerName=PrintServiceLookup.lookupDefaultPrintService().getName();

                // The value for STRINGS[3] is read from the store at call time and passed with the
                // resolved printer name.
                printTask.printDocument(state, flag, props.getValue(STRINGS[3]), printerName);
    }



}
    }
}
