package org.jpedal.examples.viewer.gui.generic;

import org.jpedal.gui.ViewerGui;

/**
 * the viewer's toolbar buttons, by command number
 */
public interface GUIButtons {

    /**
     * id is a command number, as given to init.
     */
    GUIButton getButton(int id);

    /**
     * Back and forward are set separately, so the first page can keep forward on while back is
     * off.
     */
    void setBackNavigationButtonsEnabled(boolean enabled);

    void setForwardNavigationButtonsEnabled(boolean enabled);

    void setModeButtonsEnabled(boolean enabled);

    void selectModeButton(int mode);

    /** shows only the separators with visible buttons on both sides */
    void checkSeparators();

    /** enables the page move buttons for the current page of the window */
    void updatePageNavigation(ViewerGui currentGUI);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);
}
