package com.ixleza.pdfdoc;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * A coordinate converter for converting between PDF coordinates and
 * pixels on a bitmap representation of that page with the corresponding
 * DPCM resolution.
 */
public class PdfToDpcmCoordinateConverter extends PdfToDpiCoordinateConverter {
    /**
     * Create a new converter with a specified resolution and a page with a
     * particular size.
     * @param dpcm The resolution of the bitmap representation in dots (pixels)
     * per centimeter.
     * @param pageSize The size of the page in Pdf points (72nds of an inch).
     */
    public PdfToDpcmCoordinateConverter(double dpcm, Dimension pageSize) {
        super(2.54 * dpcm, pageSize);
    }

    /**
     * Create a new converter with a specified resolution and a page with a
     * particular size.
     * 
     * A Pdf page may have a rectangle within the actual page that it is
     * supposed to be displayed as, thus offsetting its origin.
     * 
     * @param dpcm The resolution of the bitmap representation in dots (pixels)
     * per centimeter.
     * @param pageOriginAndSize The size of the page in Pdf points (72nds of an
     * inch); its y value is used as the page height.
     */
    public PdfToDpcmCoordinateConverter(double dpcm, Point2D pageOriginAndSize) {
        super(2.54 * dpcm, pageOriginAndSize);
    }
}
