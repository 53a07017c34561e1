/*
 * Applies a GUI toggle to the decoder's highlight display. Nothing happens when options is
 * non-null or a page is being processed. Otherwise the toggle's state is read, and with a file
 * open a message is shown, the decoder's highlight flag and the viewer's view option are both set
 * to that state, and the display is refreshed.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.Messages;

public class ToggleFlagCommand {

    /**
     * turn highlights on/off, update display and save flag
     */
    public static void toggleFlag(final Object[] options, final ViewerGui currentGUI, final Viewer commonValues, final PdfDecoder decode_pdf) {
        if (options == null && !Viewer.isProcessing()) {

            // Any non-zero toggle state counts as on.
            final boolean isSet = currentGUI.getToggleState(250) != 0;

            if (commonValues.getSelectedFile() != null) {

                currentGUI.showMessageDialog(Messages.getMessage(strings[2]));

                //turn on or off and update
                decode_pdf.setHighlightsShown(isSet);

                // The same value goes to the viewer so its view option matches what the decoder
                // shows.
                commonValues.setViewOption(isSet);

                //ensure display updated
                try {
                    // A failure while redrawing is printed to standard error with its stack trace
                    // and not rethrown, so the flag changes above remain in place.
                    currentGUI.updateDisplay();
                } catch (final Exception e) {
                    System.err.println(strings[0] + e + strings[1]);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * XOR-decodes the string table with this class's key
     */
    private static String[] decode(final String[] encoded) {
        final int[] key = {122, 40, 71, 96, 99};
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int c = 0; c < chars.length; c++)
                chars[c] = (char) (chars[c] ^ key[c % 5]);
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Must precede strings, since static initialisers run in text order and decode needs it to be
     * non-null.
     */
    private static final String[] strings0 = new String[]{ "", "", "" };
    private static final String[] strings = decode(strings0);
}
