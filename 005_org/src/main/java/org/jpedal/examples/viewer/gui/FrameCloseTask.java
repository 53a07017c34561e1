/*
 * Runs through a list of entries and hands each one to the controller's loader to open. When an
 * open throws, the user is told through the controller's GUI, and the first internal frame on the
 * desktop whose title equals the controller state's current title is closed. With a single entry
 * the task then stops. With several entries the confirm dialog's answer decides, and a result of 1
 * ends the run. The work happens in closeFrames, which always returns null.
 */
package org.jpedal.examples.viewer.gui;

import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.jpedal.utils.BackgroundTask;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

/**
 * Passes each listed entry to the loader; when one fails, reports it and closes the matching internal frame
 */
class FrameCloseTask extends BackgroundTask{

    /**
     * Raw list of entries. closeFrames casts it to List<String>, so a non-String element raises
     * ClassCastException during iteration.
     */
    final List titles;

    final ViewerController owner;

    /**
     * Decoded once at class load. Indexes 0 and 3 are looked up through Messages, index 2 is
     * appended as is to the multi-entry prompt, and index 1 prefixes the log text.
     */
    private static final String[] STRINGS = decode(new String[] {"", "", "", ""});

    FrameCloseTask(ViewerController controller,List files) {
        this.owner=controller;
        titles = files;
    }

    /**
     * xor-decodes the encoded string table
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            // Each character is XORed with a key chosen by its position modulo 5, so the key
            // sequence repeats every five characters. Applying the routine again restores the
            // input.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public Object closeFrames() {

        int value;
        for(String title : (List<String>)titles){

            try {
                owner.loader.open(title);
            } catch (Exception e) {

                // With only one entry there is nothing further to ask about, so value is forced to
                // 1 and the loop returns once the frame is closed.
                if (titles.size() == 1) {
                    owner.gui.showMessageDialog(Messages.getMessage(STRINGS[0]), owner.state.getTitle(), 0);
                    value = 1;
                } else {
                    value = owner.gui.showConfirmDialog(Messages.getMessage(STRINGS[3]) + STRINGS[2], owner.state.getTitle(), 0, 3);
                }

                //code to close frame
                JDesktopPane frame = (JDesktopPane) owner.gui.getFrame();
                JInternalFrame[] allComps = frame.getAllFrames();

                for (JInternalFrame jif : allComps) {

                    String name = jif.getTitle();

                    if (name.equals(owner.state.getTitle())) {
                        try {
                            //force the frame closed
                            jif.setClosed(true);
                        } catch (PropertyVetoException ex) {

                            // The logged text carries the load exception e, not the veto ex.
                            try {
                                if (LogWriter.isEnabled())
                                    LogWriter.write(STRINGS[1] + e);
                            } catch (Exception ex2) {
                                throw ex2;
                            }

                        }
                        // Stops at the first matching title, so only one frame closes per failure
                        // even if several frames share that title.
                        break;
                    }
                }

                if (value == 1) {
                    return null;
                }
            }

        }

        return null;
    }

}
