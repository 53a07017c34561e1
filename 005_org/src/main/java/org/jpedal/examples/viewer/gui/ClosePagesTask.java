/*
 * Opens a list of files one after another through the viewer's loader, and reacts to each failure.
 * On a failed open it shows a dialog, closes the internal frame titled with the viewer's selected
 * file, and then either goes on or stops. The method returns null in every case.
 */
package org.jpedal.examples.viewer.gui;

import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

class ClosePagesTask extends org.jpedal.utils.BackgroundTask {

    final List frameNames;
    final MultiFileOpener viewer;
    /**
     * Built once at class load. Index 2 feeds the single-file error dialog, 1 and 0 the multi-file
     * prompt, and 3 the log line.
     */
    private static final String[] strings = new String[] {decode(""), decode(""), decode(""), decode("")};

    ClosePagesTask(final MultiFileOpener viewer, final List frameNames)
    {
        this.viewer = viewer;
        this.frameNames = frameNames;
    }

    /**
     * opens each file in turn; on failure reports it and closes the frame of the file
     */
    @Override
    public Object closeAll()
    {
        // The raw List is cast to List<String>, so an element that is not a String throws
        // ClassCastException when the loop reaches it.
        for (final String frameName : (List<String>) this.frameNames) {
            try {
                this.viewer.loader.openFile(frameName);
            }
            catch (final Exception ex) {
                // Starts true so that with exactly one file the method returns after the error
                // dialog; only the multi-file branch can clear it.
                boolean dontAskAgain = true;
                if (this.frameNames.size() == 1) {
                    this.viewer.gui.showMessageDialog((Object) Messages.getMessage(ClosePagesTask.strings[2]), this.viewer.values.getSelectedFile(), 0);
                }
                else {
                    // A dialog result of 1 stops after this file; any other result keeps opening
                    // the remaining names.
                    dontAskAgain = (this.viewer.gui.showConfirmDialog(Messages.getMessage(ClosePagesTask.strings[1]) + ClosePagesTask.strings[0], this.viewer.values.getSelectedFile(), 0, 3) == 1);
                }
                // The GUI frame must be a JDesktopPane for this cast. The break means only the
                // first internal frame whose title matches is closed.
                final JInternalFrame[] frames = ((JDesktopPane) this.viewer.gui.getFrame()).getAllFrames();
                for (final JInternalFrame frame : frames) {
                    if (frame.getTitle().equals(this.viewer.values.getSelectedFile())) {
                        try {
                            frame.setClosed(true);
                        }
                        catch (final PropertyVetoException e) {
                            if (LogWriter.isOutput()) {
                                LogWriter.writeLog(ClosePagesTask.strings[3] + ex);
                            }
                        }
                        break;
                    }
                }
                if (dontAskAgain) {
                    return null;
                }
            }
        }
        return null;
    }

    /** reverses the XOR obfuscation of a string literal */
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five characters, so positions 0, 5, 10 and so on share one
            // key. XOR with the same key twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
