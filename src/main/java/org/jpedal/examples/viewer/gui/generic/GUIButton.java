package org.jpedal.examples.viewer.gui.generic;

import javax.swing.ImageIcon;

/**
 * a toolbar button of the viewer, whatever widget toolkit draws it
 */
public interface GUIButton {

    /** sets the button's icon, its command number and the text shown over it */
    void init(ImageIcon icon, int type, String command);

    void setEnabled(boolean enabled);

    /**
     * This is the component name, separate from the text given to init.
     */
    void setName(String name);
}
