/*
 * Builds a Swing panel of PDF security options (an encrypt switch, a strong-encryption switch,
 * eight permission check boxes, and owner and user password fields with show toggles) and copies
 * the chosen values into the settings object returned by SecurityController.getSettings. The
 * constructor lays the widgets out in a GridBagLayout and attaches listener objects to the encrypt
 * box, the owner password field and both show-password boxes. Those listeners receive the panel
 * and the controller, and they reach its private widgets and its updating and valid flags through
 * the static accessors near the end. applySettings copies the widget state out and does not itself
 * check the valid flag, which callers read through isSettingsValid. Label texts come from a static
 * table that is filled when the class is initialized.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.jpedal.utils.LogUtils;

/**
 * SecurityPanel is a Swing JPanel that provides the PDF security user interface.
 */
class SecurityPanel extends JPanel{
    
    /**
     * These initializers read the static strings table even though it is declared further down.
     * That works because static initialization finishes before any instance field initializer
     * runs.
     */
    private final JCheckBox encryptBox = new JCheckBox(strings[13]);
    private final JCheckBox allowPrintBox       = new JCheckBox(strings[14]);
    private final JCheckBox allowModifyBox      = new JCheckBox(strings[7]);
    private final JCheckBox allowCopyBox        = new JCheckBox(strings[18]);
    private final JCheckBox allowAnnotateBox    = new JCheckBox(strings[5]);
    private final JCheckBox allowFormsBox       = new JCheckBox(strings[2]);
    private final JCheckBox allowAssembleBox    = new JCheckBox(strings[8]);
    private final JCheckBox allowExtractBox     = new JCheckBox(strings[4]);
    private final JCheckBox allowDegradedPrintBox = new JCheckBox(strings[11]);
    
    /**
     * Both password fields start disabled, and applySettings reads them only while the encrypt box
     * is selected.
     */
    private final JPasswordField ownerPasswordField = new JPasswordField();
    private final JPasswordField userPasswordField = new JPasswordField();
    
    /**
     * This box is copied into the settings on every applySettings call, even when encryption is
     * off.
     */
    private final JCheckBox strongEncryptBox = new JCheckBox(strings[6]);
    
    /**
     * These toggles have no label text, only tooltips. Their action listeners, set up in the
     * constructor, are handed the panel and the controller.
     */
    private final JCheckBox showOwnerPasswordBox = new JCheckBox();
    private final JCheckBox showUserPasswordBox = new JCheckBox();

    /**
     * This flag is read and written only through isUpdating and setUpdating. The panel's own
     * methods never consult it.
     */
    private boolean updating;
    
    /**
     * The flag is volatile so that a write made through setValid on one thread is seen by a later
     * isSettingsValid call on another thread. It starts true, so a panel nobody has touched
     * reports valid settings.
     */
    private volatile boolean valid = true;

    /**
     * This controller is passed to every listener, and applySettings uses it to reach the settings
     * object.
     */
    final SecurityController controller;
    
    /**
     * create a panel to show encryption and decryption options
     * 
     * @param keyController - allows pane to communicate other important classes to update
     *            key settings
     */
    SecurityPanel(final SecurityController keyController){
        
        this.controller = keyController;
        
        // The header, the grid and the spacer are added under BorderLayout constraint strings
        // taken from the table.
        setLayout(new java.awt.BorderLayout());
        this.add(
                new HeaderPanel(LogUtils.getMessage(
                        strings[1])),
                strings[15]);
        
        // Grid layout: row 0 holds encrypt (column 0) and strong encryption (column 2), and row 1
        // is a separator spanning three columns. Rows 2 to 5 hold permission pairs, each with one
        // box in column 0 and one spanning columns 1 and 2. Row 6 is a second separator, rows 7
        // and 8 hold the owner and user password rows, and row 9 holds the optional error label.
        final JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridBagLayout());
        final java.awt.GridBagConstraints gbc0 = new java.awt.GridBagConstraints();
        gbc0.gridx = 0;
        gbc0.gridy = 0;
        gbc0.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc0.anchor = java.awt.GridBagConstraints.PAGE_START;
        // When the controller reports it is locked, both encryption switches stay disabled, and so
        // does every other control, since they all start disabled here. The user then cannot turn
        // anything on from this panel.
        encryptBox.setEnabled(!SecurityController.isLocked(keyController)); //enable only if available
        encryptBox.addActionListener(new EncryptBoxListener(this, keyController));
        panel.add(encryptBox, gbc0);
        // This setSelected call runs before the item listener is added at the end of the
        // constructor, so that listener cannot react to it.
        encryptBox.setSelected(false);
        
        final java.awt.GridBagConstraints gbc0x2 = new java.awt.GridBagConstraints();
        gbc0x2.gridx = 2;
        gbc0x2.gridy = 0;
        gbc0x2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc0x2.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
        strongEncryptBox.setEnabled(!SecurityController.isLocked(keyController));
        panel.add(strongEncryptBox, gbc0x2);
        
        final java.awt.GridBagConstraints gbc1 = new java.awt.GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        gbc1.gridwidth = 3;
        gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc1);
        
        // Each permission box starts disabled. The panel turns none of them on itself; the
        // listeners get access to them through the getAllow accessors.
        allowPrintBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc2 = new java.awt.GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.gridy = 2;
        gbc2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(allowPrintBox, gbc2);
        
        allowModifyBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc3 = new java.awt.GridBagConstraints();
        gbc3.gridx = 1;
        gbc3.gridy = 2;
        gbc3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc3.gridwidth = 2;
        panel.add(allowModifyBox, gbc3);
        
        allowCopyBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc4 = new java.awt.GridBagConstraints();
        gbc4.gridx = 0;
        gbc4.gridy = 3;
        gbc4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(allowCopyBox, gbc4);
        
        allowAnnotateBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc5 = new java.awt.GridBagConstraints();
        gbc5.gridx = 1;
        gbc5.gridy = 3;
        gbc5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc5.gridwidth = 2;
        panel.add(allowAnnotateBox, gbc5);
        
        allowFormsBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc6 = new java.awt.GridBagConstraints();
        gbc6.gridx = 0;
        gbc6.gridy = 4;
        gbc6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(allowFormsBox, gbc6);
        
        allowAssembleBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc7 = new java.awt.GridBagConstraints();
        gbc7.gridx = 1;
        gbc7.gridy = 4;
        gbc7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc7.gridwidth = 2;
        panel.add(allowAssembleBox, gbc7);
        
        allowExtractBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc8 = new java.awt.GridBagConstraints();
        gbc8.gridx = 0;
        gbc8.gridy = 5;
        gbc8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(allowExtractBox, gbc8);
        
        allowDegradedPrintBox.setEnabled(false);
        final java.awt.GridBagConstraints gbc9 = new java.awt.GridBagConstraints();
        gbc9.gridx = 1;
        gbc9.gridy = 5;
        gbc9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc9.gridwidth = 2;
        panel.add(allowDegradedPrintBox, gbc9);
        
        final java.awt.GridBagConstraints gbc4x2 = new java.awt.GridBagConstraints();
        gbc4x2.gridx = 0;
        gbc4x2.gridy = 6;
        gbc4x2.gridwidth = 3;
        gbc4x2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc4x2);
        
        final java.awt.GridBagConstraints gbc10 = new java.awt.GridBagConstraints();
        gbc10.gridx = 0;
        gbc10.gridy = 7;
        gbc10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // A top inset of 5 puts a gap between the second separator and the password label.
        gbc10.insets = new java.awt.Insets(5, 0, 0, 0);
        panel.add(new JLabel(LogUtils.getMessage(strings[9])), gbc10);
        final java.awt.GridBagConstraints gbc11 = new java.awt.GridBagConstraints();
        gbc11.gridx = 1;
        gbc11.gridy = 7;
        gbc11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc11.insets = new java.awt.Insets(5, 0, 0, 0);
        ownerPasswordField.setEnabled(false);
        // A fixed preferred size of 100 by 20 keeps the field from collapsing to a very small
        // width, since it starts empty.
        ownerPasswordField.setPreferredSize(new java.awt.Dimension(100, 20));
        // Only the owner field gets a key listener here. addOwnerPasswordKeyListener lets outside
        // code attach more listeners to this same field, while the user field gets none.
        ownerPasswordField.addKeyListener(new OwnerPasswordKeyListener(this, keyController));
        panel.add(ownerPasswordField, gbc11);
        final java.awt.GridBagConstraints gbc11x2 = new java.awt.GridBagConstraints();
        gbc11x2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc11x2.gridx = 2;
        gbc11x2.gridy = 7;
        gbc11x2.insets = new java.awt.Insets(0, 0, 0, 0);
        showOwnerPasswordBox
                .setToolTipText(LogUtils.getMessage(strings[3]));
        showOwnerPasswordBox.addActionListener(new ShowOwnerPasswordListener(this, keyController));
        showOwnerPasswordBox.setEnabled(false);
        panel.add(showOwnerPasswordBox, gbc11x2);
        
        final java.awt.GridBagConstraints gbc13 = new java.awt.GridBagConstraints();
        gbc13.gridx = 0;
        gbc13.gridy = 8;
        gbc13.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc13.insets = new java.awt.Insets(5, 0, 0, 0);
        panel.add(new JLabel(LogUtils.getMessage(strings[10])), gbc13);
        final java.awt.GridBagConstraints gbc14 = new java.awt.GridBagConstraints();
        gbc14.gridx = 1;
        gbc14.gridy = 8;
        gbc14.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc14.insets = new java.awt.Insets(5, 0, 0, 0);
        userPasswordField.setEnabled(false);
        userPasswordField.setPreferredSize(new java.awt.Dimension(100, 20));
        panel.add(userPasswordField, gbc14);
        final java.awt.GridBagConstraints gbc14x2 = new java.awt.GridBagConstraints();
        gbc14x2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc14x2.gridx = 2;
        gbc14x2.gridy = 8;
        gbc14x2.insets = new java.awt.Insets(0, 0, 0, 0);
        showUserPasswordBox
                .setToolTipText(LogUtils.getMessage(strings[0]));
        showUserPasswordBox.addActionListener(new ShowUserPasswordListener(this, keyController));
        showUserPasswordBox.setEnabled(false);
        panel.add(showUserPasswordBox, gbc14x2);
        
        // The red message is added only when the controller is locked. The same check also decided
        // whether the two encryption boxes were enabled at the top of the constructor.
        if(SecurityController.isLocked(keyController)){
            final java.awt.GridBagConstraints gbcErr = new java.awt.GridBagConstraints();
            gbcErr.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gbcErr.gridx = 0;
            gbcErr.gridy = 9;
            gbcErr.gridwidth = 3;
            gbcErr.insets = new java.awt.Insets(25, 0, 0, 0);
            final JLabel label = new JLabel(LogUtils.getMessage(
                    strings[12]), SwingConstants.CENTER);
            label.setForeground(java.awt.Color.red);
            panel.add(label, gbcErr);
        }
        
        // The item listener is added only after the whole grid is built, so no state change made
        // earlier in the constructor reaches it.
        encryptBox.addItemListener(new EncryptItemListener(this, keyController));
        
        this.add(panel, strings[17]);
        this.add(new SpacerPanel(4), strings[16]);
        
    }
    
    /**
     * Change listeners go straight to the encrypt box. They therefore fire on that box's state
     * changes and on none of the other controls.
     */
    public void addChangeListener(final ChangeListener x) {
        encryptBox.addChangeListener(x);
    }

    public void addOwnerPasswordKeyListener(final KeyListener x) {
        ownerPasswordField.addKeyListener(x);
    }

    /**
     * This returns only the last value stored through setValid. It never inspects the fields
     * itself.
     */
    public boolean isSettingsValid() {
        return valid;
    }

    /**
     * The two flags are written first, on every call. Passwords and permissions are written only
     * while encrypt is selected, so with encryption off, whatever the settings already held for
     * those stays as it was.
     */
    public void applySettings() {
        SecurityController.getSettings(controller).setStrongEncryption(strongEncryptBox.isSelected());
        SecurityController.getSettings(controller).setEncrypt(encryptBox.isSelected());

        if(encryptBox.isSelected()){
            // getPassword returns char arrays, which are handed to the settings object as they
            // are.
            SecurityController.getSettings(controller).setOwnerPassword(ownerPasswordField.getPassword());
            SecurityController.getSettings(controller).setUserPassword(userPasswordField.getPassword());
            
            // bits of the document's P entry: print 3 (with 12 at full quality), modify 4, copy 5,
            // annotate 6, forms 9, extract for accessibility 10, assemble 11
            int permissions = 0;
            // The mask 0x804 sets both print bits at once. For example, print plus copy gives
            // 0x804 | 0x10 = 0x814, and all eight boxes together give 0xF3C.
            if(allowPrintBox.isSelected()) {
                permissions |= 0x804;
            }
            if(allowModifyBox.isSelected()) {
                permissions |= 0x8;
            }
            if(allowCopyBox.isSelected()) {
                permissions |= 0x10;
            }
            if(allowAnnotateBox.isSelected()) {
                permissions |= 0x20;
            }
            if(allowFormsBox.isSelected()) {
                permissions |= 0x100;
            }
            if(allowAssembleBox.isSelected()) {
                permissions |= 0x400;
            }
            if(allowExtractBox.isSelected()) {
                permissions |= 0x200;
            }
            // This adds only the lower print bit, 0x4. If the print box is also selected, the bit
            // is already set and the result does not change.
            if(allowDegradedPrintBox.isSelected()) {
                permissions |= 0x4;
            }
            
            // An empty selection stores 0, meaning no permission bit is set.
            SecurityController.getSettings(controller).setPermissions(permissions);
        }
    }
    
    /* static accessors */
    static boolean setValid(final SecurityPanel panel, final boolean value) {
        // The method stores the value and also returns it, because an assignment expression
        // evaluates to the assigned value.
        return panel.valid = value;
    }
    
    /**
     * These static accessors take the panel as an argument and give the listener classes in this
     * package access to the private widgets and flags.
     */
    static JCheckBox getEncryptBox(final SecurityPanel panel) {
        return panel.encryptBox;
    }
    
    static boolean isUpdating(final SecurityPanel panel) {
        return panel.updating;
    }
    
    /**
     * Like setValid, this returns the value it has just stored.
     */
    static boolean setUpdating(final SecurityPanel panel, final boolean value) {
        return panel.updating = value;
    }
    
    static JCheckBox getShowOwnerPasswordBox(final SecurityPanel panel) {
        return panel.showOwnerPasswordBox;
    }
    
    static JPasswordField getOwnerPasswordField(final SecurityPanel panel) {
        return panel.ownerPasswordField;
    }
    
    static JCheckBox getShowUserPasswordBox(final SecurityPanel panel) {
        return panel.showUserPasswordBox;
    }
    
    static JPasswordField getUserPasswordField(final SecurityPanel panel) {
        return panel.userPasswordField;
    }

    static JCheckBox getAllowPrintBox(final SecurityPanel panel) {
        return panel.allowPrintBox;
    }

    static JCheckBox getAllowModifyBox(final SecurityPanel panel) {
        return panel.allowModifyBox;
    }

    static JCheckBox getAllowCopyBox(final SecurityPanel panel) {
        return panel.allowCopyBox;
    }

    static JCheckBox getAllowAnnotateBox(final SecurityPanel panel) {
        return panel.allowAnnotateBox;
    }

    static JCheckBox getAllowFormsBox(final SecurityPanel panel) {
        return panel.allowFormsBox;
    }

    static JCheckBox getAllowAssembleBox(final SecurityPanel panel) {
        return panel.allowAssembleBox;
    }

    static JCheckBox getAllowExtractBox(final SecurityPanel panel) {
        return panel.allowExtractBox;
    }

    static JCheckBox getAllowDegradedPrintBox(final SecurityPanel panel) {
        return panel.allowDegradedPrintBox;
    }
    
    /**
     * The table holds nineteen slots, one for each label index used in the field initializers and
     * the constructor. Indices run from 0 to 18.
     */
    private static final String[] strings = new String[19];
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded once, at class initialization, and stored at the same index it had
        // in the literal table.
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /** reverses the XOR obfuscation of a string literal */
    private static String decode(final String s) {
        // Each character is XORed with one of five keys, chosen by its position modulo 5, so the
        // keys repeat every five characters. An empty input gives an empty result.
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded label the shared canonical instance of its text.
        return new String(chars).intern();
    }
}
