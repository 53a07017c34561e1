/*
 * Builds an about panel and hands it to the gui's showDialog. The panel has three rows: a title
 * label, a blue link label that gets an AboutLinkListener holding the panel and the label, and a
 * logo image with a lowered bevel. A static initializer fills the four-entry strings table once,
 * when the class loads. showAboutPanel reads slot 1 for the title text, slot 2 for the link text,
 * slot 0 for the image resource path and slot 3 for the dialog title. showAbout is the command
 * entry point and builds the panel only when called with null args.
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
import javax.swing.border.BevelBorder;

import org.jpedal.gui.ViewerGui;

public class AboutCommand {

    /**
     * Filled by the static block below before any method can run, because class initialization
     * finishes first; showAboutPanel reads indexes 0 to 3.
     */
    private static final String[] strings;

    static {
        // decoded is the array being filled; target and slot name the cell that gets the next
        // finished string, starting at slot 0.
        String[] decoded = new String[4];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // The state picks what follows each finished string: state -1 stores slot 0, state 0
        // stores slot 1, state 1 stores slot 2, and state 2 stores slot 3 and publishes the array.
        int state = -1;
        outer: while (true) {
            int currentState = state;
            // Each pass of the outer loop works on a fresh char array of the current literal and
            // XORs it in place, one character per inner pass.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int done;
            // Both branches begin XORing at position 0. With done set to 1 the end check below
            // runs first, fails because pos 0 is below the length, and resets done to 0.
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The key cycles every five positions through 50, 7, 25, 127 and 124.
                        // Position 7, for example, uses 25 because 7 % 5 is 2.
                        switch (pos % 5) {
                            case 0:
                                key = 50;
                                break;
                            case 1:
                                key = 7;
                                break;
                            case 2:
                                key = 25;
                                break;
                            case 3:
                                key = 127;
                                break;
                            default:
                                key = 124;
                                break;
                        }
                        // XOR with the same key is its own inverse, so each character changes
                        // exactly once and is then left alone.
                        work[index] = (char) (c ^ key);
                        pos++;
                        // Leaves after a single character, so the end test below runs between
                        // characters.
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    done = 1;
                    continue;
                }
                // Runs once every character has been processed. Interning makes equal strings
                // share one instance.
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int index = limit;
                    switch (currentState) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            // The final field is assigned only here, after the last slot is
                            // stored, so it is set exactly once with a full array.
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }

    /**
     * Any non-null args array makes this a no-op.
     */
    public static void showAbout(final Object[] args, final ViewerGui viewerGui) {

        if (args == null) {

            showAboutPanel(viewerGui);
        }
    }

    public static void showAboutPanel(final ViewerGui viewerGui) {
        final JPanel gui = new JPanel();
        final JPanel firstRow = new JPanel();
        // firstRow stacks the title row and the link row vertically. gui later stacks firstRow
        // above the logo row.
        firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.Y_AXIS));
        final JPanel ver = new JPanel();
        ver.setLayout(new BoxLayout(ver, BoxLayout.X_AXIS));
        // verticalPanel is another name for ver, which lays its children out along X.
        final JPanel verticalPanel = ver;

        /**
         * row 1
         */
        verticalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JLabel title = new JLabel(strings[1]);
        // An X alignment of 0.0f, together with the glue added after the title, keeps the title at
        // the left edge of its row.
        title.setAlignmentX(0.0f);

        verticalPanel.add(title);
        verticalPanel.add(Box.createHorizontalGlue());

        firstRow.add(verticalPanel);

        /**
         * row 2
         */
        JPanel horizontalPanel = new JPanel();
        horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.X_AXIS));

        // Glue on both sides of the link centres it in the row.
        horizontalPanel.add(Box.createHorizontalGlue());

        horizontalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JLabel link = new JLabel(strings[2]);
        link.setAlignmentX(0.0f);
        // The blue foreground is the only visual cue that this label is a link. Clicks go to the
        // listener added below.
        link.setForeground(Color.blue);
        link.setHorizontalAlignment(SwingConstants.CENTER);

        /**
         * listener to detect clicks on the link
         */
        link.addMouseListener(new AboutLinkListener(gui, link));

        horizontalPanel.add(link);
        horizontalPanel.add(Box.createHorizontalGlue());

        firstRow.add(horizontalPanel);

        /**
         * third row with logo
         */
        final ImageIcon image = new ImageIcon(AboutCommand.class.getResource(strings[0]));
        // The icon comes from the resource path in strings[0], which getResource resolves relative
        // to this class's package.
        final JLabel idr = new JLabel(image);
        idr.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Reusing the variable for the third row does not detach the second row, which is already
        // inside firstRow.
        horizontalPanel = new JPanel();
        horizontalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        horizontalPanel.setLayout(new BoxLayout(horizontalPanel, BoxLayout.X_AXIS));

        horizontalPanel.add(Box.createHorizontalGlue());
        horizontalPanel.add(idr);
        horizontalPanel.add(Box.createHorizontalGlue());

        // A BoxLayout must be built for the same container it is installed on, so gui is passed to
        // its own layout.
        gui.setLayout(new BoxLayout(gui, BoxLayout.Y_AXIS));

        gui.add(firstRow);
        gui.add(horizontalPanel);

        // The finished panel goes to the gui with strings[3] as the title.
        viewerGui.showDialog(gui, strings[3], -1);
    }
}
