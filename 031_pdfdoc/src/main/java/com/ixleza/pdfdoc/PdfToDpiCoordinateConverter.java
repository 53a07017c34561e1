package com.ixleza.pdfdoc;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * A coordinate converter for converting between Pdf coordinates and DPI units.
 */
public class PdfToDpiCoordinateConverter extends PdfCoordinateConverter {
    /**
     * Create a new converter with a specified resolution and a page with a
     * particular size.
     * @param dpi The resolution of the bitmap representation in dots (pixels)
     * per inch.
     * @param pageSize The size of the page in Pdf points (72nds of an inch).
     */
    public PdfToDpiCoordinateConverter(double dpi, Dimension pageSize) {
        super(dpi, 72, 0, 1, 0, 1, dpi, -72, 0, pageSize.getHeight() * dpi / 72);
    }

    /**
     * Create a new converter with a specified resolution and a page with a
     * particular size.
     * 
     * A Pdf page may have a rectangle within the actual page that it is
     * supposed to be displayed as, thus offsetting its origin.
     * 
     * @param dpi The resolution of the bitmap representation in dots (pixels)
     * per inch.
     * @param pageOriginAndSize The size of the page in Pdf points (72nds of an
     * inch); its y value is used as the page height.
     */
    public PdfToDpiCoordinateConverter(double dpi, Point2D pageOriginAndSize) {
        super(dpi, 72, 0, 1, 0, 1, dpi, -72, 0, pageOriginAndSize.getY() * dpi / 72);
    }
}
