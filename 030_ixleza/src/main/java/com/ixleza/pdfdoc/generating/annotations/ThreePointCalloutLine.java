package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A callout line made of three points.
 */
public class ThreePointCalloutLine extends TwoPointCalloutLine {
    private PdfPoint kneePoint;

    private static final String nullKneeMessage =
        "";

    /**
     * Initializes a new instance of the ThreePointCalloutLine class.
     *
     * @param startPoint The starting point of the callout line.
     * @param endPoint   The ending point of the callout line.
     * @param kneePoint  The knee point of the callout line.
     */
    public ThreePointCalloutLine(PdfPoint startPoint, PdfPoint endPoint, PdfPoint kneePoint) {
        super(startPoint, endPoint);
        setKneePoint(kneePoint);
    }

    /**
     * Gets three points for the callout line as an array.
     *
     * @return The double array of three points.
     */
    @Override
    public double[] toDoubleArray() {
        return new double[]{
            getStartPoint().getX(), getStartPoint().getY(),
            getKneePoint().getX(), getKneePoint().getY(),
            getEndPoint().getX(), getEndPoint().getY()
        };
    }

    /**
     * Gets the knee point.
     */
    public final PdfPoint getKneePoint() {
        return kneePoint;
    }

    public final void setKneePoint(final PdfPoint value) {
        if (value == null)
            throw new IllegalArgumentException(nullKneeMessage);
        kneePoint = value;
    }
}
