package com.ixleza.pdfdoc;

import java.awt.geom.Point2D;

/**
 * Converts between PDF coordinates and the coordinates of a device, with the affine transform
 * x' = a x + c y + e, y' = b x + d y + f whose factors a, b, c and d are given as fractions.
 */
public class PdfCoordinateConverter {
    private final double a;
    private final double b;
    private final double c;
    private final double d;
    private final double e;
    private final double f;

    public PdfCoordinateConverter(double aNumerator, double aDenominator, double bNumerator, double bDenominator,
            double cNumerator, double cDenominator, double dNumerator, double dDenominator, double e, double f) {
        // A zero denominator gives an infinite or NaN factor.
        this.a = aNumerator / aDenominator;
        this.b = bNumerator / bDenominator;
        this.c = cNumerator / cDenominator;
        this.d = dNumerator / dDenominator;
        this.e = e;
        this.f = f;
    }

    /** The device point of a PDF point. */
    public Point2D toDevice(Point2D pdf) {
        return new Point2D.Double(a * pdf.getX() + c * pdf.getY() + e, b * pdf.getX() + d * pdf.getY() + f);
    }

    /** The PDF point of a device point. */
    public Point2D toPdf(Point2D device) {
        // This inverts the transform; when det is 0 the result is infinite or NaN. For example,
        // with a = d = 2, e = 10 and b = c = f = 0, (1,1) maps to (12,2), and (12,2) maps back to
        // (1,1).
        double det = a * d - b * c;
        double x = device.getX() - e;
        double y = device.getY() - f;
        return new Point2D.Double((d * x - c * y) / det, (a * y - b * x) / det);
    }
}
