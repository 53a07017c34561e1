package org.jpedal.display;

/**
 * which popups (e.g. of annotations) a page display shows ({@link PageDisplay#updatePopups})
 */
public interface PopupOptions {
}
