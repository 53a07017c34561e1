/*
 * Builds a panel that takes a name and a value in two text fields, shows a hint and a status line,
 * and carries an apply button wired to an ApplyListener given this panel. save copies both field
 * texts and the status label text into the settings object that SecurityController.getSettings
 * returns for the owning controller. A volatile done flag is written through the static setDone
 * and read by isDone, and getStatusLabel hands the status label to other classes in the package.
 * Entries of the strings table, rewritten once in the static initializer, supply message keys,
 * font names and BorderLayout positions.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeListener;

class SettingsPanel extends JPanel {
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();

    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();

    private final JLabel hintLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();

    private final JButton okButton = new JButton();

    /**
     * Volatile, so a value stored by setDone on one thread is seen by isDone on another without
     * locking.
     */
    private volatile boolean done;

    final SecurityController owner;

    SettingsPanel(SecurityController owner) {
        super();

        this.owner=owner;

        // Any exception while building is printed and swallowed, so the constructor still returns,
        // possibly with a partly filled panel.
        try {
            buildUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() {

        // Set the Panel layout and add the Header panel
        setLayout(new BorderLayout());
        // The header is placed by a BorderLayout constraint string from the strings table; the
        // inner content and the spacer are placed the same way further down.
        add(new HeaderPanel(org.jpedal.utils.Messages.getMessage(strings[1])), strings[6]);

        // Create an inner panel to hold all the content

        final JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        GridBagConstraints gbc = new GridBagConstraints();

        nameLabel.setText(org.jpedal.utils.Messages.getMessage(strings[10]) + ':');
        nameLabel.setFont(new Font(strings[5], Font.BOLD, 14));
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 0, 0, 0);
        innerPanel.add(nameLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        // A gridwidth of 3 makes the field span columns 0 to 2, so it also covers the column the
        // apply button sits in.
        gbc.gridwidth = 3;
        gbc.insets = new Insets(10, 0, 10, 0);
        nameField.setPreferredSize(new Dimension(200, 20));
        innerPanel.add(nameField, gbc);

        valueLabel.setText(org.jpedal.utils.Messages.getMessage(strings[2]) + ':');
        valueLabel.setFont(new Font(strings[0], Font.BOLD, 14));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 2;
        innerPanel.add(valueLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.gridwidth = 3;
        valueField.setPreferredSize(new Dimension(200, 20));
        innerPanel.add(valueField, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(10, 0, 0, 0);
        innerPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

        // Hint label
        hintLabel.setText(org.jpedal.utils.Messages.getMessage(strings[9]));
        hintLabel.setFont(new Font(strings[8], Font.BOLD, 14));

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.insets = new Insets(5, 10, 0, 0);
        innerPanel.add(hintLabel, gbc);

        // Status field
        statusLabel.setText(SecurityController.initialStatus);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.gridwidth = 3;
        // A fixed preferred size of 100 by 20 pixels makes the label ask for the same space
        // whatever status text it holds.
        statusLabel.setPreferredSize(new Dimension(100, 20));
        innerPanel.add(statusLabel, gbc);

        okButton.setText(org.jpedal.utils.Messages.getMessage(strings[4]));
        okButton.addActionListener(new ApplyListener(this));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The button shares row 5 with the hint label but sits in column 2, with 25-pixel side
        // insets, anchored to the bottom right of its cell.
        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.insets = new Insets(5, 25, 0, 25);
        gbc.anchor = GridBagConstraints.LAST_LINE_END;
        innerPanel.add(okButton, gbc);

        // Now add the inner panel to this panel
        add(innerPanel, strings[7]);

        // Add a spacer
        add(new SpacerPanel(5), strings[3]);
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Listeners go on the button itself, so they hear changes to its model, such as pressed, armed
     * or rollover, and not edits to the text fields.
     */
    public void addChangeListener(ChangeListener listener) {
        okButton.addChangeListener(listener);
    }

    public void save() {
        // getSettings(owner) is called afresh for each of the three setters, each storing the
        // current text of a field or of the status label.
        SecurityController.getSettings(owner).setName(nameField.getText());
        SecurityController.getSettings(owner).setValue(valueField.getText());
        SecurityController.getSettings(owner).setStatus(statusLabel.getText());
    }

    /**
     * Static so other classes in the package can set the flag on a given panel; returns the value
     * it stored.
     */
    static boolean setDone(SettingsPanel dlg,boolean b){

        dlg.done=b;
        return b;
    }

    static JLabel getStatusLabel(SettingsPanel dlg){
        return dlg.statusLabel;
    }

    private static final String[] strings={"","","","","","","","","","",""};
    static{
        {
        // each character is xored with a key chosen by its position
        int key0=55,key1=27,key2=92,key3=53,key4=72;
        // Each string is rewritten in place, every character XORed with one of five keys picked by
        // its index modulo 5; for example the character at index 7 uses key2 (7 % 5 = 2) and the
        // one at index 10 uses key0.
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


            // Interning makes equal rewritten strings share one instance.
            strings[ii]=new String(chars).intern();

        }
    }
    }
}
