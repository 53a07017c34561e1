/*
 * Asks the user for a page number and moves the viewer there. showPageDialog acts only when
 * options is null. With no file selected it shows a message. Otherwise it builds a
 * PageChooserPopup from the viewer's input directory, page count and current page, shows it over
 * the GUI frame and, on OK, passes the chosen number to goToPage. The message keys come from the
 * strings table, which decode fills once when the class loads.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Container;

import javax.swing.JOptionPane;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.popups.PageChooserPopup;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.Messages;

public class PageDialogCommand {

    /**
     * setup page navigation dialog, set to correct page count,
     * setup objects to find page selected
     */
    public static void showPageDialog(Object[] options, final Viewer commonValues, final ViewerGui currentGUI, final PdfDecoder decode_pdf) {

        if (options == null) {

            // A null selected file ends the call here with a message, and no popup is built.
            if (commonValues.getSelectedFile() == null)
                currentGUI.showMessageDialog(Messages.getMessage(strings[0]));
            else {

                final PageChooserPopup choosePage_popup = new PageChooserPopup(commonValues.getInputDir(), commonValues.getPageCount(), commonValues.getCurrentPage());

                final int ret = choosePage_popup.display((Container) currentGUI.getFrame(), Messages.getMessage(strings[1]));
                // Any result other than OK_OPTION leaves the current page as it is.
                if (ret == JOptionPane.OK_OPTION) {
                    currentGUI.goToPage(choosePage_popup.getPageNumber());
                }
            }
        }
    }

    /**
     * XOR-decodes the string table with this class's key
     */
    private static String[] decode(final String[] encoded) {
        final int[] key = {60, 66, 63, 66, 122};
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            // Each char at position c is XORed with key[c % 5], so the key repeats every five
            // characters; intern makes equal results share one instance.
            for (int c = 0; c < chars.length; c++)
                chars[c] = (char) (chars[c] ^ key[c % 5]);
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * strings0 must stay declared above strings, because static fields initialise in text order
     * and decode would otherwise receive null.
     */
    private static final String[] strings0 = new String[]{ "", "" };
    private static final String[] strings = decode(strings0);
}
