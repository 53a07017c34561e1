/*
 * Carries a DCT quality setting that is checked at construction and cannot be changed afterwards,
 * since its setter is private.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

public class PdfDctImageCodecDetails extends PdfImageCodecDetails
{
        private int quality;
        
        public PdfDctImageCodecDetails(int quality)
        {
            // Both ends are inclusive, so 0 and 100 are accepted while -1 or 101 throws.
            if (quality < 0 || quality > 100)
                throw new IllegalArgumentException(messages);
            
            setQuality(quality);
        }
        
        public final int getQuality() { return quality; }
        private final void setQuality(int value) { quality = value; }
 
    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    private static final String messages                                              = decode("", new int[] {1, 67, 16, 17, 111});
}
