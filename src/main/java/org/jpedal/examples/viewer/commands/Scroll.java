package org.jpedal.examples.viewer.commands;

import java.awt.Rectangle;

import org.jpedal.PdfDecoder;

/**
 * scrolls the decoder's page so that an area of it (a search result) can be seen
 */
public class Scroll {

    private Scroll() {
    }

    /** area is x, y, width, height in page units of page, the page the decoder shows */
    public static void scrollToArea(final int[] area, final int page, final PdfDecoder decoder) {
        final float cropWidth = decoder.getPdfPageData().getCropBoxWidth(page);
        final float cropHeight = decoder.getPdfPageData().getCropBoxHeight(page);
        // A rotation that is not a multiple of 180 puts the crop height across the panel. For
        // example, a panel 1224 pixels wide over a 612-unit side gives a scale of 2.
        final boolean turned = decoder.getPdfPageData().getRotation(page) % 180 != 0;
        final float scale = decoder.getPreferredSize().width / (turned ? cropHeight : cropWidth);
        final Rectangle onPanel = decoder.getPageToPanelTransform(page, scale)
                .createTransformedShape(new Rectangle(area[0], area[1], area[2], area[3])).getBounds();
        decoder.scrollRectToVisible(onPanel);
    }
}
