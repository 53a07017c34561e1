package org.jpedal.render;

/**
 * a renderer the display classes create for a page: a {@link DynamicVectorRenderer}
 */
public interface RenderEngine extends DynamicVectorRenderer {
}
