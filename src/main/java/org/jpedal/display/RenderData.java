package org.jpedal.display;

/**
 * what a display is given to draw from ({@link Display#setRenderData}); the JavaFX display takes
 * its pages from the decoder instead
 */
public interface RenderData {
}
