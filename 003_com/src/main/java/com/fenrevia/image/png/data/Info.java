package com.fenrevia.image.png.data;

import java.awt.color.ColorSpace;

/**
 *
 * stores info about image being decoded
 */
public class Info {

  /**
   * image width
   */
  public int width;
  /**
   * image height
   */
  public int height;
  /**
   * bits per colour component
   */
  public int bps;
  /**
   * colour type
   */
  public int colorType;
  /**
   * compression type
   */
  public int compression;
  /**
   * filter type
   */
  public int filter;
  /**
   * interlaced flags
   */
  public int interlace;
  /**
   * filter methods
   */
  public byte[] filters;
  /**
   * Alpha values as 8 bit
   */
  public byte[] trnsData;
  /**
   * red values as 8 bit
   */
  public byte[] rr;
  /**
   * green values as 8 bit
   */
  public byte[] gg;
  /**
   * blue values as 8 bit
   */
  public byte[] bb;
  /**
   * ICC colour profile
   */
  public ColorSpace cs;
  /**
   * compression method
   */
  public byte compressionMethod;

  /**
   * get the number of components in image
   *
   * @return int of components in image
   */
  public int getNComp() {

    // PNG colour types: 0 grey, 2 RGB, 3 palette index, 4 grey plus alpha, 6 RGB plus alpha. Any
    // unknown type counts as one component.
    switch (colorType) {
      case 0:
        return 1;
      case 2:
        return 3;
      // Indexed images report 3 components, but scan-line length handles them separately as one
      // index per pixel.
      case 3:
        return 3;
      case 4:
        return 2;
      case 6:
        return 4;
      default:
        return 1;
    }
  }

  /**
   * get the length of a line of scan data
   *
   * @return int length of a line
   */
  public int getScaneLineLength() {
    // Rounds up to whole bytes. For example, width 10 at 4 bits indexed gives (40+7)/8 = 5 bytes,
    // and width 10 of 8-bit RGB gives 30.
    if (colorType == 3) {
      return (width * bps + 7) / 8;// images with colour index are different
    } else {
      return (width * bps * getNComp() + 7) / 8;
    }

  }

  @Override
  public String toString() {
    return "Info{" + "width=" + width + ", height=" + height + ", bps=" + bps + ", colorType=" + colorType + ", compression=" + compression + ", filter=" + filter + ", interlace=" + interlace + '}';
  }
}
