package org.jpedal.examples.viewer.gui;

/**
 * when the scroll bars of the page display are shown
 */
public enum ScrollBarPolicy {
    /**
     * Vertical and horizontal bars are chosen separately, each either never shown or shown as
     * needed.
     */
    VERTICAL_NEVER, HORIZONTAL_NEVER, VERTICAL_AS_NEEDED, HORIZONTAL_AS_NEEDED
}
