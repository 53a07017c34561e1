/*
 * Builds and shows the viewer's About dialog. The dialog stacks a version label, a blue clickable
 * link label and a logo image, which is loaded as a class resource, into one vertical panel. A
 * static initializer fills lookupStrings once, when the class loads. execute and buildAboutPanel
 * only read that array, so the indexes they use (3 for the version text, 0 for the link, 1 for the
 * logo path, 2 for the dialog title) must stay inside its four slots.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jpedal.gui.ViewerGui;

public class AboutCommand {

    /**
     * Four texts read by buildAboutPanel; the field is assigned once, only after every slot has
     * been written.
     */
    static final private String[] lookupStrings;

    // decodes the lookup strings when the class is loaded
    static {
        String[] strings = new String[4];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int state = -1;
        // Each pass of this labelled loop turns one encoded text into one string. The state starts
        // at -1, so the default branch fills slot 0; states 0, 1 and 2 then fill slots 1, 2 and 3.
        decode: while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // A text of at most one char goes straight to the XOR step. A longer one first reaches
            // the end check, which sees pos below limit and switches to phase 0.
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
                        // The key repeats every five positions, so the char at position 7 uses the
                        // key of case 2, which is 118.
                        switch (pos % 5) {
                            case 0:
                                key = 38;
                                break;
                            case 1:
                                key = 101;
                                break;
                            case 2:
                                key = 118;
                                break;
                            case 3:
                                key = 115;
                                break;
                            default:
                                key = 66;
                                break;
                        }
                        // XOR is applied in place on the array from toCharArray, so the source
                        // String is left as it was; XOR with the same key again would restore the
                        // char.
                        work[offset] = (char) (c ^ key);
                        pos++;
                        // One char is handled per round, then control returns to the end check in
                        // the outer loop.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    phase = 1;
                    continue;
                }
                // Once every char has been processed, the buffer is interned and stored, and the
                // switch either loads the next text or, in state 2, publishes the array and
                // leaves.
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
                            // lookupStrings is static final, so this is its single assignment, and
                            // it happens only after slot 3 is filled.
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

    /**
     * The panel is built only for a null args array; any non-null array makes the call do nothing.
     */
    public static void execute(Object[] args, ViewerGui currentGUI) {

        if (args == null) {
            AboutCommand.buildAboutPanel(currentGUI);
        }
    }

    public static void buildAboutPanel(ViewerGui currentGUI){

        final JPanel aboutp = new JPanel();
        JPanel split = new JPanel();
        split.setLayout(new BoxLayout(split, BoxLayout.Y_AXIS));
        JPanel verLocation = new JPanel();
        verLocation.setLayout(new BoxLayout(verLocation, BoxLayout.X_AXIS));
        // A 5-pixel empty margin on each side keeps the version text off the dialog edge.
        verLocation.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel version = new JLabel(AboutCommand.lookupStrings[3]);
        version.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        verLocation.add(version);

        // Glue after the label takes up the spare width, which holds the version text at the left
        // of its row.
        verLocation.add(Box.createHorizontalGlue());

        split.add(verLocation);


        JPanel linkLocation = new JPanel();
        linkLocation.setLayout(new BoxLayout(linkLocation, BoxLayout.X_AXIS));
        // Glue on both sides of the link label centres it in its row.
        linkLocation.add(Box.createHorizontalGlue());
        linkLocation.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        final JLabel link = new JLabel(AboutCommand.lookupStrings[0]);
        link.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        link.setForeground(Color.blue);
        link.setHorizontalAlignment(SwingConstants.CENTER);
        // The listener receives both the enclosing panel and the label, so it can act on either
        // when the user clicks.
        link.addMouseListener(new LinkMouseListener(aboutp, link));
        linkLocation.add(link);

        linkLocation.add(Box.createHorizontalGlue());
        split.add(linkLocation);


        // Class.getResource resolves the logo path from slot 1 relative to this class's package,
        // unless the path starts with a slash.
        JLabel logo = new JLabel(new ImageIcon(AboutCommand.class.getResource(AboutCommand.lookupStrings[1])));
        // Bevel type 1 is BevelBorder.LOWERED, which gives the logo a sunken frame.
        logo.setBorder(BorderFactory.createBevelBorder(1) ) ;

        JPanel logoLocation = new JPanel();
        logoLocation.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        logoLocation.setLayout(new BoxLayout(logoLocation, BoxLayout.X_AXIS));
        logoLocation.add(Box.createHorizontalGlue());
        logoLocation.add(logo);

        logoLocation.add(Box.createHorizontalGlue());

        // The two rows go in first and the logo below them, because BoxLayout on the Y axis keeps
        // the order in which children are added.
        aboutp.setLayout(new BoxLayout(aboutp, BoxLayout.Y_AXIS));
        aboutp.add(split);
        aboutp.add(logoLocation);

        // The dialog title comes from slot 2.
        currentGUI.showDialog(aboutp,AboutCommand.lookupStrings[2],-1);

    }
}
