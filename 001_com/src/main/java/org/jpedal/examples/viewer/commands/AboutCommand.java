/*
 * Builds and shows an About dialog. The dialog stacks a text line, a blue clickable label with an
 * AboutLinkListener, and a bevelled image loaded as a class resource, then passes the whole panel
 * to AppWindow.showPanel. All label texts, the dialog title and the resource path are read from
 * STRINGS, which the static initializer fills once when the class is initialized, so every slot is
 * set before buildAboutPanel can run. showAbout is the entry point and builds the dialog only when
 * it gets no command arguments.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jpedal.gui.AppWindow;

public class AboutCommand{

    /**
     * Four slots as buildAboutPanel uses them: 0 is the text line, 1 is the dialog title, 2 is the
     * image resource path and 3 is the link label.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Each pass of the outer loop rebuilds one string in place and stores it in target[slot].
        // The switch on step then picks the next slot. The first pass has step -1 and falls to
        // default, which fills slot 0. Steps 0, 1 and 2 then fill slots 1, 2 and 3, and step 2
        // publishes the table.
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The key depends only on the character position modulo 5. For example,
                        // pos 7 gives 7 % 5 = 2 and key 84. Because XOR undoes itself, the same
                        // key cycle both produces and reverses the stored characters.
                        switch (pos % 5) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 91;
                                break;
                            case 2:
                                key = 84;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 65;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    // Runs once pos has reached the end of the buffer, so every character has been
                    // transformed before the string is built and interned.
                    String decoded = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextStep = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            // This is the only assignment to the final field, and it happens after
                            // all four slots are written, so no reader sees a partly filled table.
                            STRINGS = table;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * A null currentCommand builds and shows the dialog; any non-null array makes the call do
     * nothing.
     */
    public static void showAbout(Object[] currentCommand, AppWindow flag) {
        if(currentCommand==null){
            buildAboutPanel(flag);
        }
    }

    /**
     * The outer panel is created first because the link listener below is given it along with the
     * label.
     */
    public static void buildAboutPanel(AppWindow flag) {
        final JPanel panel = new JPanel();

        /**
         * assemble text box
         */

        final JPanel about = new JPanel();

        // about stacks the text row above the link row; the image row is added later, outside this
        // box.
        about.setLayout(new BoxLayout(about, BoxLayout.Y_AXIS));


        final JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
        // Each row has a 5-pixel empty border on every side, which spaces the rows apart in the
        // vertical stack.
        textPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JLabel text = new JLabel(STRINGS[0]);
        text.setAlignmentX(Component.LEFT_ALIGNMENT);
        textPanel.add(text);
        // The trailing glue takes up the spare width, so the text sits at the left of its row.
        textPanel.add(Box.createHorizontalGlue());

        about.add(textPanel);

        final JPanel emailPanel = new JPanel();
        emailPanel.setLayout(new BoxLayout(emailPanel, BoxLayout.X_AXIS));

        // Glue on both sides of the link label centres it in its row.
        emailPanel.add(Box.createHorizontalGlue());

        emailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final JLabel email = new JLabel(STRINGS[3]);
        email.setAlignmentX(Component.LEFT_ALIGNMENT);
        email.setForeground(Color.blue);
        email.setHorizontalAlignment(SwingConstants.CENTER);

        // The listener gets both the outer panel and the label, so it can act on the dialog as a
        // whole as well as on the link.
        email.addMouseListener(new AboutLinkListener(panel,email));


        emailPanel.add(email);
        emailPanel.add(Box.createHorizontalGlue());
        about.add(emailPanel);


        // Class.getResource resolves STRINGS[2] relative to this class's package unless the path
        // starts with a slash, and it returns null when the resource is absent, so the image file
        // must be packaged with the class.
        final JLabel image = new JLabel(new ImageIcon(AboutCommand.class.getResource(STRINGS[2])));
        image.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        final JPanel imagePanel = new JPanel();
        imagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));
        imagePanel.add(Box.createHorizontalGlue());
        imagePanel.add(image);
        imagePanel.add(Box.createHorizontalGlue());

        // The text block goes above the image, and the finished panel is what showPanel receives
        // under the title in STRINGS[1].
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(about);
        panel.add(imagePanel);

        /**
         * show user the results in box
         */
        flag.showPanel(panel,STRINGS[1],-1);

    }
}
