package org.jpedal.display;

/**
 * what handles the annotations a display shows or hides ({@link Display#setAnnotationsVisible});
 * the JavaFX display takes no part in it
 */
public interface AnnotationHandler {
}
