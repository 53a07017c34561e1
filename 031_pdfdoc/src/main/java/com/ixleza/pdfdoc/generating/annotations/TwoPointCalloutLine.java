/*
 * Holds a callout line's start and end points, which are never null, and turns them into a flat
 * coordinate array. Each setter throws IllegalArgumentException on null with its own message from
 * messages.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A callout line with 2 points: start and end.
 * 
 */
public class TwoPointCalloutLine extends CalloutLine {

  // Members
  private PdfPoint startPoint;

  @Override
  public double[] toDoubleArray() {
    // The order is start x, start y, end x, end y, read from the fields directly.
    double[] vec = new double[4];
    vec[0] = startPoint.getX();
    vec[1] = startPoint.getY();
    vec[2] = endPoint.getX();
    vec[3] = endPoint.getY();
    return vec;
  }
  private PdfPoint endPoint;
  private static final String[] messages =
  {
    decode(""),
    decode(""),
    decode("")
  };

  public TwoPointCalloutLine(PdfPoint startPoint, PdfPoint endPoint) {
    // This check uses messages[2] rather than the setter's messages[1]. It runs before
    // setStartPoint, so a null end point is reported even when the start point is also null.
    if (endPoint == null)
      throw new IllegalArgumentException(messages[2]);
    setStartPoint(startPoint);
    setEndPoint(endPoint);
  }

  /** The start point. */
  public final PdfPoint getStartPoint() {
    return startPoint;
  }

  /** The start point setter. */
  public final void setStartPoint(PdfPoint startPoint) {
    if (startPoint == null)
      throw new IllegalArgumentException(messages[0]);
    this.startPoint = startPoint;
  }

  /** The end point. */
  public final PdfPoint getEndPoint() {
    return endPoint;
  }

  /** The end point setter. */
  public final void setEndPoint(PdfPoint endPoint) {
    if (endPoint == null)
      throw new IllegalArgumentException(messages[1]);
    this.endPoint = endPoint;
  }

  // Strings are stored XOR-masked and unmasked once when the class loads.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // Picks one of five masks by index modulo five, so index 5 reuses the index 0 mask.
      switch (i % 5) {
        case 0:
          mask = 91;
          break;
        case 1:
          mask = 87;
          break;
        case 2:
          mask = 5;
          break;
        case 3:
          mask = 113;
          break;
        default:
          mask = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
