/*
 * Validates and holds an image's width, height, channel count, bit depth, compression and color
 * space. The constructor rejects non-positive sizes and channel counts, bit depths other than 1,
 * 2, 4, 8 or 16, and a null color space; compression may be null. fromImage builds an instance
 * from an image dictionary. It takes the channel count from the color space info and works out the
 * bit depth through bitsOf. Bit depth and compression can still be changed after construction
 * through their public setters.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.products.AtalaInternal;

/** 
 Describes the size, channels, bit depth, compression and color space of an image.
*/
public class PdfImageInformation
{
    private int width;
    private int height;
    private int channels;
    private int bitsPerChannel;
    
    private PdfImageCompression compression;
    private PdfImageColorSpaceInfo colorSpace;
    
    private static int[] supportedBitsPerChannel;
    
    static
    {
        supportedBitsPerChannel = new int[] {1, 2, 4, 8, 16};
    }

    /**
     * Linear scan over the five supported depths.
     */
    private static boolean isSupportedBitsPerChannel(int value)
    {
        for (int supported: supportedBitsPerChannel)
        {
            if (supported == value)
                return true;       
        }
        
        return false;
    }
    
    public PdfImageInformation(int width, int height, int channels, int bitsPerChannel, PdfImageCompression compression, PdfImageColorSpaceInfo colorSpace)
    {
        if (width <= 0)
            throw new IllegalArgumentException(messages[2]);
            
        if (height <= 0)
            throw new IllegalArgumentException(messages[1]);
            
        if (channels <= 0)
            throw new IllegalArgumentException(messages[3]);
            
        // For example, 8 passes, while 0 or 12 is rejected.
        if (!isSupportedBitsPerChannel(bitsPerChannel))
            throw new IllegalArgumentException(messages[0]);
            
        if (colorSpace == null)
            throw new IllegalArgumentException(messages[4]);
            
        this.setWidth(width);
        this.setHeight(height);
        this.setChannels(channels);
        this.setBitsPerChannel(bitsPerChannel);
        this.setCompression(compression);
        this.setColorSpace(colorSpace);
    }
    
    /**
     Image's width in pixels.
     */
    public final int getWidth() { return width; }
    private final void setWidth(int value) { width = value; }

    /**
     Image's height in pixels.
     */
    public final int getHeight() { return height; }
    private final void setHeight(int value){  height = value; }

    /**
     Number of color channels of the image.
     */
    public final int getChannels() { return channels; }
    private final void setChannels(int value) { channels = value; }

    /**
     Number of bits per color channel.
     */
    public final int getBitsPerChannel() { return bitsPerChannel; }
    /**
     * Unlike the constructor, this setter does no range check on the depth.
     */
    public final void setBitsPerChannel(int value) { bitsPerChannel = value; }

    /**
     The compression used by the image stream.
     */
    public final PdfImageCompression getCompression() { return compression; }
    @AtalaInternal
    public final void setCompression(PdfImageCompression value){ compression = value; }

    /**
     The color space used by the image.
     */
    public final PdfImageColorSpaceInfo getColorSpace() { return colorSpace; }
    private final void setColorSpace(PdfImageColorSpaceInfo value) { colorSpace = value; }

    /**
     Creates the information for the Image Dictionary given.
    */
    @AtalaInternal
    static PdfImageInformation fromImage(ImageDictionary image, PdfImageColorSpaceInfo colorSpace)
    {
        PdfImageCompression compression = PdfImageCompression.fromFilters(image);
        
        int bits = bitsOf(image);
        // The channel count comes from the color space info, not from the dictionary.
        return new PdfImageInformation(image.getWidth(), image.getHeight(), colorSpace.getChannels(), bits, compression, colorSpace);
    }

    /**
     * The order matters. A nonzero BitsPerComponent wins, then JPX-filtered images default to 8,
     * then a plain named color space supplies a default through bitsFor. Otherwise it throws. For
     * example, BitsPerComponent 0, no JPX filter, no color space array and DEVICE_RGB gives 8.
     */
    private static int bitsOf(ImageDictionary image)
    {
        // Zero is treated as "not given" rather than as a depth.
        if (image.getBitsPerComponent() != 0)
            return image.getBitsPerComponent();
        
        if (PdfImageColorSpaceInfo.isJpxEncoded(image.getFilter()))
            return 8;

        // fall back to the bit depth implied by a plain named color space
        if (image.getColorSpaceArray() == null && image.getColorSpace() != ColorSpaceType.NONE)
        {
            int bits = bitsFor(image.getColorSpace());
            if (bits > 0)
                return bits;
        }
            
        throw new PdfException(messages[5]);
    }

    /**
     * Returns 8 for the six listed color space types. For any other type it returns -1, which
     * bitsOf treats as having no default.
     */
    private static int bitsFor(ColorSpaceType colorSpace)
    {
        switch (colorSpace)
        {
            case DEVICE_CMYK:
            case DEVICE_RGB:
            case CAL_RGB:
            case DEVICE_GRAY:
            case CAL_GRAY:
            case LAB:
                return 8;
            
            default:
                return -1;
        }
    }

    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }
    
    private static final String[] messages;
    static
    {
        int[] key = {11, 34, 96, 24, 93};
        messages = new String[] {decode("", key), decode("", key), decode("", key), decode("", key), decode("", key), decode("", key)};
    }
}
