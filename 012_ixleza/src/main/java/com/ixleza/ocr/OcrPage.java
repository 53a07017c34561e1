/*
 * Describes one OCR page: its bounds as a rectangle, its resolution, a collection of recognized
 * regions and a metadata table. Constructors take the geometry directly or from an image's width,
 * height and resolution, optionally placed at a given origin. getTextString walks the regions in
 * order and joins the lines of every text region into one string, using format patterns held in
 * messages. Accessors hand out the stored objects themselves, so the width and height setters
 * change the same Rectangle that getBounds returns.
 */
package com.ixleza.ocr;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.ResolutionUnit;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

public class OcrPage
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Free-form metadata; Hashtable rejects null keys and null values.
   */
  private Hashtable<Object, Object> metadata = new Hashtable();
  private Rectangle bounds;
  private Dpi resolution;
  private OcrRegionCollection regions = new OcrRegionCollection();

  /**
   * Indices 0 and 1 are format patterns for getTextString, 2 is the separator paired with pattern
   * 1, and 3 and 4 are the messages for a null image.
   */
  private static final String[] messages = { decode(""), decode(""), decode(""), decode(""), decode("") };

  // Stored strings are XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 69;
          break;
        case 2:
          mask = 50;
          break;
        case 3:
          mask = 64;
          break;
        default:
          mask = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public OcrPage()
  {
    this.bounds = new Rectangle();
    // Zero-size bounds at the origin and a resolution of zero in both directions.
    this.resolution = new Dpi(0, 0, ResolutionUnit.DOTS_PER_INCH);
  }

  public OcrPage(int width, int height, Dpi resolution)
  {
    this.bounds = new Rectangle(0, 0, width, height);
    this.resolution = resolution;
  }

  public OcrPage(Rectangle bounds, Dpi resolution)
  {
    // The rectangle is stored as given, so later changes by the caller show through this page.
    this.bounds = bounds;
    this.resolution = resolution;
  }

  public OcrPage(AtalaImage image)
  {
    if (image == null) throw new IllegalArgumentException(messages[4]);

    // Bounds start at 0,0 and take the image's pixel size; resolution comes from the image.
    this.bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
    this.resolution = image.getResolution();
  }

  public OcrPage(int originX, int originY, AtalaImage image)
  {
    if (image == null) throw new IllegalArgumentException(messages[3]);

    // Same as the image constructor, but the bounds are shifted to the given origin.
    this.bounds = new Rectangle(originX, originY, image.getWidth(), image.getHeight());
    this.resolution = image.getResolution();
  }

  public String getTextString(boolean emptySpace)
  {
    // A null or empty region collection yields an empty string.
    if ((this.regions != null) && (this.regions.size() != 0))
    {
      StringBuilder builder = new StringBuilder();
      for (OcrRegion baseRegion : this.regions)
      {
        // Regions that are not text regions contribute nothing.
        if ((baseRegion instanceof OcrTextRegion))
        {
          OcrTextRegion region = (OcrTextRegion)baseRegion;

          for (OcrLine line : region.getLines())
          {
            // Each line's text is trimmed first; without emptySpace pattern 1 is used with
            // separator 2, otherwise pattern 0 with a single space.
            if (!emptySpace) {
              builder.append(String.format(messages[1], new Object[] { line.getText().trim(), messages[2] }));
            }
            else {
              builder.append(String.format(messages[0], new Object[] { line.getText().trim(), " " }));
            }
          }
        }
      }

      return builder.toString();
    }

    return "";
  }

  public final Rectangle getBounds()
  {
    return this.bounds;
  }
  public final void setBounds(Rectangle value) {
    this.bounds = value;
  }
  public final int getWidth() {
    return this.bounds.width;
  }
  public final void setWidth(int value) {
    // Changes the stored rectangle in place, visible through any reference obtained from getBounds
    // or passed to a constructor.
    this.bounds.width = value;
  }
  public final int getHeight() {
    return this.bounds.height;
  }
  public final void setHeight(int value) {
    this.bounds.height = value;
  }
  public final Dpi getResolution() {
    return this.resolution;
  }
  public final void setResolution(Dpi value) {
    this.resolution = value;
  }
  public final OcrRegionCollection getRegions() {
    return this.regions;
  }
  /**
   * Package-private, so only code in this package can swap the region collection.
   */
  final void setRegions(OcrRegionCollection value) {
    this.regions = value;
  }
  public final Hashtable<Object, Object> getMetadata() {
    return this.metadata;
  }
  final void setMetadata(Hashtable<Object, Object> value) {
    this.metadata = value;
  }
}
