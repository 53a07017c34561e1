/*
 * Base for a page region whose shape is held as a float polygon. Subclasses build it from a
 * polygon or from an integer rectangle, which becomes a four-corner polygon. Integer bounds are
 * recomputed from the polygon on each call to getBounds by rounding. A null polygon is refused
 * with IllegalArgumentException.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.utils.PointF;
import com.ixleza.ocr.utils.PolygonF;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public abstract class OcrRegion
{
  private PolygonF polygon;
  /**
   * Index 0 is the message for a null polygon in setPolygonBounds, index 1 for the constructor.
   */
  private static final String[] messages = { decode(""), decode("") };

  // Stored strings are XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 49;
          break;
        case 1:
          mask = 88;
          break;
        case 2:
          mask = 43;
          break;
        case 3:
          mask = 39;
          break;
        default:
          mask = 32;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  protected OcrRegion(PolygonF pathBounds)
  {
    if (pathBounds == null) throw new IllegalArgumentException(messages[1]);
    this.polygon = pathBounds;
  }

  protected OcrRegion(Rectangle rectangle)
  {
    setFromRectangle(rectangle);
  }

  public final Rectangle getBounds()
  {
    // Builds a new Rectangle on each call, so changing it leaves the region untouched; use
    // setBounds instead.
    return toRectangle(this.polygon.getBounds());
  }
  public final void setBounds(Rectangle value) {
    setFromRectangle(value);
  }

  private void setFromRectangle(Rectangle rectangle) {
    // Corners go min/min, max/min, max/max, min/max and replace any previous shape; Rectangle(10,
    // 20, 30, 40) gives (10,20), (40,20), (40,60), (10,60).
    this.polygon = new PolygonF(new PointF[] { new PointF(rectangle.getMinX(), rectangle.getMinY()), new PointF(rectangle.getMaxX(), rectangle.getMinY()), new PointF(rectangle.getMaxX(), rectangle.getMaxY()), new PointF(rectangle.getMinX(), rectangle.getMaxY()) });
  }
  private Rectangle toRectangle(Rectangle2D.Float pBounds) {
    // x, y, width and height are rounded separately with Math.round, which rounds halves up: x 1.5
    // and width 2.5 become 2 and 3.
    return new Rectangle((int)Math.round(pBounds.getMinX()), (int)Math.round(pBounds.getMinY()), (int)Math.round(pBounds.getWidth()), (int)Math.round(pBounds.getHeight()));
  }
  public final PolygonF getPolygonBounds() {
    return this.polygon;
  }

  public final void setPolygonBounds(PolygonF value) {
    if (value == null) throw new IllegalArgumentException(messages[0]);
    this.polygon = value;
  }

  public final boolean isRectangular()
  {
    return this.polygon.isRectangular();
  }
}
