package org.jpedal.render;

/**
 * the page renderer under the name the JavaFX display uses: a {@link RenderEngine}
 */
public interface Renderer extends RenderEngine {
}
