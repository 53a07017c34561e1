package org.jpedal.display;

/**
 * the boxes a display can show over its pages ({@link Display#setBoxList}); the JavaFX display
 * shows none
 */
public interface BoxList {
}
