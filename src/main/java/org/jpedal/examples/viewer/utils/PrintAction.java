package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoderInt;
import org.jpedal.gui.ViewerGui;

/**
 * prints the open document: asks the user in the print dialog, then prints on its own thread
 */
public interface PrintAction {

    /** printerName: the printers not to list (null: list all); scalingText: the printer shown first */
    void printDocument(PdfDecoderInt decode_pdf, ViewerGui currentGUI, String printerName, String scalingText);
}
