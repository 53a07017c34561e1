/*
 * Shows a page setup dialog for the viewer and, when the user confirms it, stores the chosen page
 * format back on the viewer. The static block builds message keys once, at class load, and execute
 * passes them to Messages.getMessage for the dialog title and for the notice shown when no file is
 * selected. Only a null args array leads to any action.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Container;

import javax.swing.JOptionPane;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.popups.PageSetupPopup;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.Messages;

public class PopupCommand {
    /**
     * Message keys by use: index 0 titles the page setup dialog and index 1 is the no-file notice.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * reverses the XOR applied to each stored string, cycling through five key values
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        do {
            int key;
            // The key repeats every five characters, so position 7 uses key 44 (7 % 5 = 2).
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * show the page setup popup for the open document
     */
    public static void execute(Object[] args, Viewer currentCommands, ViewerGui currentGUI, PdfDecoder decode_pdf) {
         
        // A non-null args array makes this method do nothing.
        if (args==null) {
                     if(currentCommands.getSelectedFile()==null)
      currentGUI.showMessageDialog(Messages.getMessage(strings[1]));
        else{
                   	// The popup is seeded with the viewer's current page format, page count and
                   	// current page.
                   	PageSetupPopup pageSetup = new PageSetupPopup(currentCommands.getPageFormat(),currentCommands.getPageCount(),currentCommands.getCurrentPage());

                   	int pageSetupVisibleReply = pageSetup.showDialog((Container) currentGUI.getFrame(),Messages.getMessage(strings[0]));

                   	// Cancelling or closing the dialog leaves the stored page format unchanged.
                   	if(pageSetupVisibleReply== JOptionPane.OK_OPTION){
                   		currentCommands.setPageFormat(pageSetup.getPageFormat());
                   	}
                   }
         }

    }
}
