package com.ixleza.pdfdoc.generating.resourcehandling.images;

/** 
 Configure the specific values for the JPX compression.
*/
public class PdfJpxImageCodecDetails extends PdfImageCodecDetails
{
    private double quality;  // compression factor, never negative
    
    /**
     @param quality compression factor, zero or higher.
    */
    public PdfJpxImageCodecDetails(double quality)
    {
        if (quality < 0.0)
            throw new IllegalArgumentException(messages);
            
        setQuality(quality);
    }

    /**
     The compression factor.
     */
    public final double getQuality() { return quality; }
    private final void setQuality(double value) { quality = value; }
    
    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    private static final String messages                                              = decode("", new int[] {88, 120, 54, 55, 51});
}
