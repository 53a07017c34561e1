/*
 * Describes a raster image's width, height, channel count, bit depth, compression and color space,
 * and checks them in the constructor. fromImage builds an instance from an image dictionary. It
 * takes compression from PdfImageCompression.fromFilters, channels from the supplied color space
 * info, and bit depth from bitsPerChannelOf, which falls back to JPX and color-space defaults.
 * Width, height, channels and color space are fixed after construction, while bit depth and
 * compression have public setters that skip the constructor's checks.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

public class PdfImageInformation
{
  private int width;
  private int height;
  private int channels;
  private int bitsPerChannel;
  private PdfImageCompression compression;
  private PdfImageColorSpaceInfo colorSpace;
  
  /**
   * The depths a component may use; checked with a linear search over these five values.
   */
  private static int[] allowedBitsPerChannel = new int[]{1,2,4,8,16};
  private static boolean isAllowedBitsPerChannel(int bits)
  {
    for (int allowed : allowedBitsPerChannel)
      if (allowed == bits)
        return true;
    return false;
  }
  
  /**
   * The checks run in order (width, height, channels, bit depth, color space) and the first
   * failure is the one thrown. Compression is not checked and may be null.
   */
  public PdfImageInformation(
      int width,
      int height,
      int channels,
      int bitsPerChannel,
      PdfImageCompression compression,
      PdfImageColorSpaceInfo colorSpace)
  {
    if (width <= 0)
      throw new IllegalArgumentException(messages[2]);
    
    if (height <= 0)
      throw new IllegalArgumentException(messages[0]);
    
    if (channels <= 0)
      throw new IllegalArgumentException(messages[3]);
    
    if (!isAllowedBitsPerChannel(bitsPerChannel))
      throw new IllegalArgumentException(messages[4]);

    if (colorSpace == null)
      throw new IllegalArgumentException(messages[1]);
    setWidth(width);
    setHeight(height);
    setChannels(channels);
    setBitsPerChannel(bitsPerChannel);
    //Intended for internal use only.
    setCompression(compression);
    setColorSpace(colorSpace);
  }
  
  public final int getWidth()
  {
    return width;
  }

  private final void setWidth(int value)
  {
    width = value;
  }

  public final int getHeight()
  {
    return height;
  }

  private final void setHeight(int value)
  {
    height = value;
  }
  
  public final int getChannels()
  {
    return channels;
  }
  private final void setChannels(int value)
  {
    channels = value;
  }
  public final int getBitsPerChannel()
  {
    return bitsPerChannel;
  }
  /**
   * This setter does not check its value, so setBitsPerChannel(3) is accepted here even though the
   * constructor rejects 3.
   */
  public final void setBitsPerChannel(int value)
  {
    bitsPerChannel = value;
  }
  
  public final PdfImageCompression getCompression()
  {
    return compression;
  }
  
  @AtalaInternal
  public final void setCompression(PdfImageCompression value)
  {
    compression = value;
  }
  
  public final PdfImageColorSpaceInfo getColorSpace()
  {
    return colorSpace;
  }
  
  private final void setColorSpace(PdfImageColorSpaceInfo value)
  {
    colorSpace = value;
  }

  /**
   * colorSpace must be non-null, because getChannels is called on it before the constructor's null
   * check; a null therefore throws NullPointerException instead of IllegalArgumentException.
   * Compression is resolved first, so filter errors are reported before bit-depth errors.
   */
  @AtalaInternal
  static PdfImageInformation fromImage(ImageDictionary image, PdfImageColorSpaceInfo colorSpace)
  {
    PdfImageCompression compression = PdfImageCompression.fromFilters(image);
    int bitsPerChannel = bitsPerChannelOf(image);
    return new PdfImageInformation(
        image.getWidth(), 
        image.getHeight(), 
        colorSpace.getChannels(), 
        bitsPerChannel,
        compression,
        colorSpace);
  }
  
  private static int bitsPerChannelOf(ImageDictionary image)
  {
    // A non-zero BitsPerComponent always wins. Otherwise a JPX filter gives 8. A color space array
    // or NONE gives no depth and reaches the exception. Any other color space uses its default: a
    // DeviceRGB image with BitsPerComponent 0 and no JPX filter gets 8.
    if (image.getBitsPerComponent() != 0)
      return image.getBitsPerComponent();
    else if(PdfImageColorSpaceInfo.isJpxEncoded(image.getFilter()))
      return 8;
    else if(image.getColorSpaceArray() != null || image.getColorSpace() == ColorSpaceType.NONE)
      ;// no bit depth can be derived here; falls through to the exception below
    else
    {
      int bitsForColorSpace = bitsForColorSpace(image.getColorSpace());
      if (bitsForColorSpace > 0)
        return bitsForColorSpace;
    }
    throw new PdfException(messages[5]);
  }
  
  /**
   * Returns -1 for color spaces with no default depth; bitsPerChannelOf turns that into
   * PdfException.
   */
  private static int bitsForColorSpace(ColorSpaceType value)
  {
    switch(value)
    {
        
      case DEVICE_RGB:
      case DEVICE_GRAY:
      case DEVICE_CMYK:
      case CALIBRATED_RGB:
      case CALIBRATED_GRAY:
      case LAB:
        return 8; 
      default:
        return -1;
    }
  }

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 107; break;
        case 1: mask = 89; break;
        case 2: mask = 3; break;
        case 3: mask = 36; break;
        default: mask = 93; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private static final String[] messages = new String[] {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("") };
}
