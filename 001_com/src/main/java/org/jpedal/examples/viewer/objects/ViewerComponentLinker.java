/*
 * Stores and hands out shared viewer objects keyed by integer command ids, so components can look
 * each other up instead of being passed to each other. setObject records a value for ids 25, 30,
 * 32 and 33 in instance fields, and getObject returns the matching field for those same ids. Id 26
 * is forwarded to the static SwingNavigation.setMenu and cannot be read back. Any other id raises
 * IllegalArgumentException, with a message made of a STRINGS prefix followed by the id.
 */
package org.jpedal.examples.viewer.objects;

import org.jpedal.examples.viewer.gui.ViewerPanel;
import org.jpedal.examples.viewer.gui.swing.NavigationMenu;
import org.jpedal.examples.viewer.gui.swing.SwingNavigation;
import org.jpedal.external.ComponentLinker;
import org.jpedal.external.DecoderHandler;
import org.jpedal.external.ExternalHandler;
import org.jpedal.io.PdfFileReader;

/**
 * holds pointers between key classes in Viewer, rather than pass them.
 * Objects are stored and fetched by numeric command id.
 */
public class ViewerComponentLinker implements ComponentLinker {

    /**
     * Package-private, unlike the other fields; filled through id 25.
     */
    ExternalHandler externalHandler;
    private DecoderHandler decoderHandler;
    private ViewerPanel viewerPanel;
    private PdfFileReader fileReader;

    @Override
    public Object getObject(int command) {

        try {
            switch (command) {

                // A field that was never set is returned as null rather than raising an error.
                case 25:
                    return externalHandler;
                case 30:
                    return decoderHandler;
                case 33:
                    return viewerPanel;
                case 32:
                    return fileReader;
                default:
                    // Id 26 ends here too, because it is write-only: getObject(26) throws with
                    // STRINGS[1] followed by "26".
                    throw new IllegalArgumentException(STRINGS[1] + command);
            }
        }catch(IllegalArgumentException i){
            throw i;
        }
    }

    @Override
    public void setObject(final Object value, final int command) {
        try{
        switch (command) {

            case 25:
                // The cast is unchecked, so a value of another type raises ClassCastException here
                // instead of being ignored.
                this.externalHandler=(ExternalHandler) value;
                break;
            case 26:
                SwingNavigation.setMenu((NavigationMenu)value);
                break;
            case 30:
                // For ids 30 and 32, a value of the wrong type, including null, is skipped without
                // error and the previously stored object stays.
                if (value instanceof DecoderHandler) {
                    this.decoderHandler = (DecoderHandler) value;
                }
                break;
            case 33:
                viewerPanel = (ViewerPanel) value;
                break;
            case 32:
                if (value instanceof PdfFileReader) {
                    this.fileReader=(PdfFileReader)value;
                }
                break;
            default:
                throw new IllegalArgumentException(STRINGS[0] + command);
        }
        }
        catch(IllegalArgumentException i){
            throw i;
        }
    }

    /**
     * strings are stored XOR-masked and unmasked once on class load
     */
    private static String decode(String masked) {
        // Each char at position i is XORed with key[i % 5], so the key repeats every five chars
        // (position 7 uses key[2]), and running decode twice gives back the input.
        final int[] key = {41, 89, 83, 14, 92};
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * prefixes for the messages of unknown commands
     **/
    private static final String[] STRINGS = new String[]{decode(""), decode("")};
}
