package org.jpedal.render;

import org.jpedal.io.ObjectStore;

/**
 * the display list of one page that the viewer's displays create and paint: a {@link SwingDisplay}
 */
public class PageRenderer extends SwingDisplay implements Renderer {

    public PageRenderer(final int pageNumber, final ObjectStore objectStore, final boolean addBackground) {
        // Room for 100 items is made up front; the list still grows past that.
        super(pageNumber, addBackground, 100, objectStore);
    }
}
