/*
 * Holds the quality setting for DCT image compression, checked once at construction and read-only
 * afterwards.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

public class PdfDctImageCodecDetails extends PdfImageCodecDetails
{
  private int quality;
  
  private static final String message = decode("");

  // Decodes a string constant stored in masked form.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 74; break;
        case 1: mask = 15; break;
        case 2: mask = 95; break;
        case 3: mask = 8; break;
        default: mask = 1; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public PdfDctImageCodecDetails(int quality)
  {
    // The accepted range is 0 to 100 inclusive, so 100 passes while -1 or 101 throw
    // IllegalArgumentException.
    if (quality < 0 || quality > 100)
      throw new IllegalArgumentException(message);
    setQuality(quality);
  }
  
  public final int getQuality()
  {
    return quality;
  }
  /**
   * The setter is private, so quality cannot change after construction.
   */
  private final void setQuality(int value)
  {
    quality = value;
  }
}
