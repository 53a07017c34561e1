package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * Converts image sizes in pixels to PDF coordinate units (points, 1/72 inch) from the image's resolution.
 */
final class AtalaImageCoordinateConverter {
    private static final double POINTS_PER_INCH = 72.0;
    private static final double CENTIMETERS_PER_INCH = 2.54;
    // an image that names no resolution unit is taken at screen resolution
    private static final double DEFAULT_DPI = 96.0;

    private AtalaImageCoordinateConverter() {
    }

    /**
     * The size of the image in points, at the origin.
     */
    static PdfBounds toPdfImageSize(AtalaImage image) {
        Dpi dpi = image.getResolution();
        double dpiX = DEFAULT_DPI;
        double dpiY = DEFAULT_DPI;
        // A missing or non-positive resolution keeps 96 dpi, which also keeps the division below
        // from dividing by zero.
        if (dpi != null && dpi.getX() > 0 && dpi.getY() > 0) {
            switch (ResolutionUnitMap.unitMap[dpi.getUnits().ordinal()]) {
                case 1:
                    dpiX = dpi.getX();
                    dpiY = dpi.getY();
                    break;
                case 2:
                    // Per-centimetre values times 2.54 give per-inch: 100 per cm is 254 dpi.
                    dpiX = dpi.getX() * CENTIMETERS_PER_INCH;
                    dpiY = dpi.getY() * CENTIMETERS_PER_INCH;
                    break;
                default:
                    break;
            }
        }
        // Points = pixels * 72 / dpi, so 300 px at 150 dpi is 144 points.
        return new PdfBounds(0, 0, image.getWidth() * POINTS_PER_INCH / dpiX, image.getHeight() * POINTS_PER_INCH / dpiY);
    }
}
