package org.jpedal.display;

/**
 * a feature of a page display that can be switched on and off ({@link PageDisplay#setFeature})
 */
public enum DisplayFeature {
}
