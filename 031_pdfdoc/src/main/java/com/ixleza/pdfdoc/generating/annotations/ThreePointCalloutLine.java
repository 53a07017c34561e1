/*
 * Extends the two-point callout line with a required knee point and flattens all three points into
 * one array of coordinates. The parent constructor checks the start and end points before
 * setKneePoint checks the knee. Every setter rejects null with an IllegalArgumentException.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A callout line with three points: start, knee, and end.
 * 
 */
public class ThreePointCalloutLine extends TwoPointCalloutLine {

  //Members
  private PdfPoint kneePoint;
  @Override
  public double[] toDoubleArray() {
    // The layout is start x, y, then knee x, y, then end x, y; the knee sits in the middle even
    // though the constructor takes it last.
    double[] vec = new double[6];
    vec[0] = getStartPoint().getX();
    vec[1] = getStartPoint().getY();
    vec[2] = getKneePoint().getX();
    vec[3] = getKneePoint().getY();
    vec[4] = getEndPoint().getX();
    vec[5] = getEndPoint().getY();
    return vec;
  }

  private static final String nullKneePointMessage =
    decode("");

  public ThreePointCalloutLine(PdfPoint startPoint, PdfPoint endPoint, PdfPoint kneePoint) {
    super(startPoint, endPoint);
    setKneePoint(kneePoint);
  }

  /** The mandatory knee point. */
  public final PdfPoint getKneePoint() { return kneePoint; }

  /** Sets the mandatory knee point. */
  public final void setKneePoint(PdfPoint value) {
    if (value == null)
      throw new IllegalArgumentException(nullKneePointMessage);
    kneePoint = value;
  }

  // Strings are stored XOR-masked and unmasked once when the class loads.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The masks repeat every five characters: index 7 uses the case for 7 % 5 = 2.
      switch (i % 5) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 82;
          break;
        case 2:
          mask = 111;
          break;
        case 3:
          mask = 6;
          break;
        default:
          mask = 36;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
