package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A callout line made of two points.
 */
public class TwoPointCalloutLine extends CalloutLine {
    private PdfPoint startPoint;
    private PdfPoint endPoint;
    private static final String[] messages = {
        "",
        "",
        ""
    };

    /**
     * Initializes a new instance of the TwoPointCalloutLine class.
     *
     * @param startPoint The starting point of the callout line.
     * @param endPoint   The ending point of the callout line.
     */
    public TwoPointCalloutLine(PdfPoint startPoint, PdfPoint endPoint) {
        if (endPoint == null) {
            throw new IllegalArgumentException(messages[2]);
        }
        setStartPoint(startPoint);
        setEndPoint(endPoint);
    }

    /**
     * Gets two points for the callout line as an array.
     *
     * @return The double array of two points.
     */
    @Override
    public double[] toDoubleArray() {
        return new double[]{
            getStartPoint().getX(), getStartPoint().getY(),
            getEndPoint().getX(), getEndPoint().getY()
        };
    }

    /**
     * Gets the starting point.
     */
    public final PdfPoint getStartPoint() {
        return startPoint;
    }

    public final void setStartPoint(final PdfPoint value) {
        if (value == null)
            throw new IllegalArgumentException(messages[0]);
        startPoint = value;
    }

    /**
     * Gets the ending point.
     */
    public final PdfPoint getEndPoint() {
        return endPoint;
    }

    public final void setEndPoint(final PdfPoint value) {
        if (value == null)
            throw new IllegalArgumentException(messages[1]);
        endPoint = value;
    }
}
