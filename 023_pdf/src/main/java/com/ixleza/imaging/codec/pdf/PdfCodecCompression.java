package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.codec.CodecCompression;

/**
 * An extension to CodecCompression that contains PDF specific data.
 */
public class PdfCodecCompression
    extends CodecCompression
{
    private double jpeg2000CompressionFactor;
    private PdfCompressionType compression;
    private int jpegQuality;

    /**
     * Creates a new PdfCodecCompression from the given type.
     * @param compression the compression type for an image
     */
    public PdfCodecCompression(PdfCompressionType compression)
    {
        setCompression(compression);
        setJpegQuality(80);
    }

    /**
     * Creates a new PdfCodecCompression with the given type and JPEG quality.
     * @param compression the compression type for an image
     * @param quality the jpeg quality (1-100)
     */
    public PdfCodecCompression(PdfCompressionType compression, int quality)
    {
        this(compression);
        checkQuality(strings[0], quality);
        jpegQuality = quality;
    }

    /**
     * Creates a new PdfCodecCompression with the given type and JPEG 2000 factor.
     * @param compression the compression type for an image
     * @param factor the compression factor
     */
    public PdfCodecCompression(PdfCompressionType compression, double factor)
    {
        this(compression);
        jpeg2000CompressionFactor = factor;
    }

    /**
     * A routine to make sure that the given quality value is legal.
     * @param name the parameter name
     * @param quality the actual value
     */
    private void checkQuality(String name, int quality)
    {
        if (quality <= 0)
            throw new IllegalArgumentException(name + strings[1]);
        if (quality > 100)
            throw new IllegalArgumentException(name + strings[2]);
    }

    /**
     * Gets the compression type.
     * @return the current compression type
     */
    public final PdfCompressionType getCompression()
    {
        return compression;
    }

    /**
     * Sets the compression type.
     * @param compression the compression type
     */
    public final void setCompression(PdfCompressionType compression)
    {
        this.compression = compression;
    }

    /**
     * Gets the JPEG quality of an image
     * @return the quality currently set
     */
    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    /**
     * Sets the JPEG quality of an image (1-100)
     * @param jpegQuality the quality of the image.
     */
    public final void setJpegQuality(int jpegQuality)
    {
        checkQuality(strings[3], jpegQuality);
        this.jpegQuality = jpegQuality;
    }

    /**
     * Gets the JPEG2000 factor settings.
     * @return the jpeg 2000 factor settings
     */
    public final double getJpeg2000CompressionFactor()
    {
        return jpeg2000CompressionFactor;
    }

    /**
     * Sets the JPEG 2000 compression factor.
     * @param jpeg2000CompressionFactor the compression factor
     */
    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }
    
    private static final String[] strings = {
        "",
        "",
        "",
        "",
    };
}
