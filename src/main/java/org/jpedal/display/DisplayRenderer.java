package org.jpedal.display;

/**
 * what draws the pages of a page display for it ({@link PageDisplay#setDisplayRenderer})
 */
public interface DisplayRenderer {
}
