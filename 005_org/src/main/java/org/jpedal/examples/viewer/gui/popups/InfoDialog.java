package org.jpedal.examples.viewer.gui.popups;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Shows the name and version of an application together with further information
 */
public class InfoDialog extends JDialog {

    private final static String strings[] =
                        {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

        /**
         * decodes the strings in place, each character xored with a key chosen by its position
         */
        static
        {
            int key0=44, key1=54, key2=108, key3=55, key4=39;
            for(int ii=0;ii<strings.length;ii++)
            {
                char[] chars=strings[ii].toCharArray();
                int jj=0;
                // the first character is always decoded, the others while any are left
                do
                {
                    int ch2=chars[jj];
                    switch(jj%5)
                    {
                        case (0):
                            ch2 ^= key0;
                            break;
                        case (1):
                            ch2 ^= key1;
                            break;
                        case (2):
                            ch2 ^= key2;
                            break;
                        case (3):
                            ch2 ^= key3;
                            break;
                        default:
                        {
                            ch2 ^= key4;

                        }
                    }
                    chars[jj]=(char)ch2;
                    jj++;
                }
                while(jj<chars.length);

                strings[ii]=new String(chars).intern();
            }
        }
    /**
     * version and name of the application
     */
    private final String appVersion;
    private final String appName;

    /**
     * Creates the dialog and sets contents
     *
     * @param owner      The component the dialog is placed relative to
     * @param appName    The application name to display
     * @param appVersion The application version to display
     */
    public InfoDialog(Container owner, String appName, String appVersion) {
        super((JFrame) null, strings[2], true);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.appName = appName;
        this.appVersion = appVersion;
        setSize(550, 350);
        layoutComponents();

        setLocationRelativeTo(owner);
    }

    /**
     * Constructs the GUI
     */
    private void layoutComponents() {

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Set up layout constraints
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(10, 10, 10, 10);

        // Add the text panel
        addTextPanel(gbc);

        // Add the buttons
        gbc.weighty = 0.0;
        gbc.gridy = 1;
        addButtons(gbc);
    }

    /**
     * Adds the text panel
     *
     * @param gbc A <code>GridBagConstraints</code> representing the specific layout constraints for this component
     */
    private void addTextPanel(GridBagConstraints gbc) {
        JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setBorder(BorderFactory.createEtchedBorder());

        add(innerPanel, gbc);

        GridBagConstraints innerGbc = new GridBagConstraints();

        // Set up layout constraints
        innerGbc.gridx = 0;
        innerGbc.gridy = 0;
        innerGbc.fill = GridBagConstraints.HORIZONTAL;
        innerGbc.anchor = GridBagConstraints.PAGE_START;
        innerGbc.weighty = 0.0;
        innerGbc.weightx = 0.0;
        innerGbc.insets = new Insets(10, 10, 10, 10);
        innerGbc.gridwidth = 2;

        // Normal style
        SimpleAttributeSet normal = new SimpleAttributeSet();
        StyleConstants.setForeground(normal, Color.BLACK);
        StyleConstants.setBold(normal, false);

        // Bold style
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setForeground(bold, Color.BLACK);
        StyleConstants.setBold(bold, true);

        // First line of text
        JTextPane p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        Document d = p.getDocument();
        try {
            d.insertString(0, strings[4], bold);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        innerPanel.add(p, innerGbc);

        // Name and version lines in normal style
        innerGbc.gridwidth = 1;
        innerGbc.gridy = 1;
        innerGbc.insets = new Insets(10, 10, 0, 10);

        p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        d = p.getDocument();
        try {
            d.insertString(0, strings[12], normal);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        p.setMinimumSize(p.getPreferredSize());
        innerPanel.add(p, innerGbc);

        innerGbc.weightx = 1.0;
        innerGbc.gridx = 1;
        p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        d = p.getDocument();
        try {
            d.insertString(0, appName, normal);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        innerPanel.add(p, innerGbc);

        innerGbc.insets = new Insets(0, 10, 10, 10);
        innerGbc.weightx = 0.0;
        innerGbc.gridx = 0;
        innerGbc.gridy = 2;
        p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        d = p.getDocument();
        try {
            d.insertString(0, strings[7], normal);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        innerPanel.add(p, innerGbc);

        innerGbc.gridwidth = 2;
        innerGbc.weightx = 1.0;
        innerGbc.gridx = 1;
        p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        d = p.getDocument();
        try {
            d.insertString(0, appVersion, normal);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        innerPanel.add(p, innerGbc);

        // Further lines of mixed normal and bold text
        innerGbc.insets = new Insets(10, 10, 10, 10);
        innerGbc.weightx = 0.0;
        innerGbc.gridx = 0;
        innerGbc.gridy = 3;
        p = new JTextPane();
        p.setEditable(false);
        p.setOpaque(false);
        d = p.getDocument();
        try {
            d.insertString(0, strings[6], normal);
            d.insertString(d.getLength(), strings[8], bold);
            d.insertString(d.getLength(), strings[10], normal);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        innerPanel.add(p, innerGbc);

        innerGbc.gridy = 4;
        p = new JTextPane();
        d = p.getDocument();
        try {
            d.insertString(0, strings[3], normal);
            d.insertString(d.getLength(), strings[5], bold);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        p.setEditable(false);
        p.setOpaque(false);
        innerPanel.add(p, innerGbc);

        // Last line, takes up the remaining height
        innerGbc.weighty = 1.0;
        innerGbc.gridy = 5;
        p = new JTextPane();
        d = p.getDocument();
        try {
            d.insertString(0, strings[11], normal);
            d.insertString(d.getLength(), strings[9], bold);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        p.setEditable(false);
        p.setOpaque(false);
        innerPanel.add(p, innerGbc);
    }

    /**
     * Adds the Button to the panel
     *
     * @param gbc A <code>GridBagConstraints</code> representing the specific layout constraints for this component
     */
    private void addButtons(GridBagConstraints gbc) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        // Add a glue object to space the buttons
        buttonPanel.add(Box.createHorizontalGlue());

        JButton ok = new JButton(strings[14]);
        ok.addActionListener(new OkListener(this));
        JButton cancel = new JButton(strings[13]);
        cancel.addActionListener(new CancelListener(this));
        cancel.setPreferredSize(ok.getPreferredSize());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        setFocusTraversalPolicy(new FocusOrderPolicy(getFocusTraversalPolicy(), ok));
        ok.addKeyListener(new ButtonKeyListener(this));
        buttonPanel.add(ok);

        add(buttonPanel, gbc);
    }

    /**
     * Shows the dialog
     *
     * @param args Ignored
     */
    public static void main(String[] args) {
        JDialog dlg = new InfoDialog(null,strings[0],strings[1]);
        dlg.setVisible(true);
    }
}// End class
