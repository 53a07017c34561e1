/*
 * Acts as a small registry that hands viewer components to other code through integer ids, via a
 * switch in getObject and a matching switch in setObject. Ids 32, 30, 25 and 33 are stored in
 * fields and can be read back. Id 26 is only accepted by setObject, which passes it straight to a
 * static setter on SwingThumbnails, so getObject(26) throws. Any unknown id throws
 * IllegalArgumentException, with the id appended to a message taken from MESSAGES.
 */
package org.jpedal.examples.viewer.objects;

import org.jpedal.examples.viewer.gui.ViewerGui;
import org.jpedal.examples.viewer.gui.swing.SwingThumbnails;
import org.jpedal.examples.viewer.gui.swing.ThumbnailHandler;
import org.jpedal.external.ExternalHandler;
import org.jpedal.external.ObjectStore;
import org.jpedal.external.StatusMonitor;
import org.jpedal.io.PdfReader;

/** store objects needed by viewer, looked up by numeric id */
public class ViewerObjectStore implements ObjectStore {
    private PdfReader pdfReader;
    private ViewerGui viewerGui;
    private StatusMonitor monitor;
    ExternalHandler externalHandler;

    /**
     * Index 0 prefixes errors from getObject and index 1 prefixes errors from setObject.
     */
    private static final String[] MESSAGES = {decode(""), decode("")};

    /** reverses the xor scrambling applied to the message strings */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object getObject(final int objectID) {

            // A field that was never set returns null here rather than throwing.
            switch (objectID) {

                case 32: // pdf reader
                    return pdfReader;

                case 30: // status monitor
                    return monitor;

                case 25: // external handler
                    return externalHandler;
                case 33: // viewer gui
			        return viewerGui;
                default:
                    throw new IllegalArgumentException(MESSAGES[0] + objectID);
            }

    }

    @Override
    public void setObject(final Object ref, final int objectID) {

            switch (objectID) {

                case 32: // pdf reader

                    // The instanceof guard means a null or wrongly typed ref is ignored and the
                    // previous reader is kept, so this id cannot be cleared by passing null.
                    if(ref instanceof PdfReader)
                        pdfReader = (PdfReader) ref;
                    break;

                case 30: // status monitor

                    if(ref instanceof StatusMonitor)
                        monitor = (StatusMonitor) ref;
                    break;
                case 25: // external handler
		    // This is a direct cast, unlike ids 32 and 30: null is stored, and any other wrong
		    // type throws ClassCastException.
		    externalHandler = (ExternalHandler) ref;
		    break;

                case 33: // viewer gui

			viewerGui = (ViewerGui) ref;
			break;
                case 26: // thumbnail handler
                    // Nothing is kept in this store, so the handler cannot be read back through
                    // getObject.
                    SwingThumbnails.setThumbnailHandler((ThumbnailHandler) ref);
                    break;
                default:
                    // Id 26 is valid here but not in getObject, so the two switches accept
                    // different id sets.
                    throw new IllegalArgumentException(MESSAGES[1] + objectID);
            }

    }


}
