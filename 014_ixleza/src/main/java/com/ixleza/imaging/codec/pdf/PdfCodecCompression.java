package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.codec.CodecCompression;

/**
 * This class defines compression parameters for PDF streams.
 */
public class PdfCodecCompression extends CodecCompression
{
    private PdfCompressionType compression;

    private int jpegQuality;

    private double jpeg2000CompressionFactor;

    /**
     * Constructs an instance of PdfCodecCompression with the given compression type and a JPEG quality of 80.
     */
    public PdfCodecCompression(PdfCompressionType pdfCompressionType)
    {
        setCompression(pdfCompressionType);
        setJpegQuality(80);
    }

    /**
     * Constructs an instance of PdfCodecCompression with the given compression type and JPEG quality.
     */
    public PdfCodecCompression(PdfCompressionType compressionType, int jpegQuality)
    {
        this(compressionType);

        checkRange(strings[3], jpegQuality);
        
        this.jpegQuality = jpegQuality;
    }

    /**
     * Constructs an instance of PdfCodecCompression with the given compression type and JPEG2000 compression factor.
     */
    public PdfCodecCompression(PdfCompressionType compressionType, double jpeg2000CompressionFactor)
    {
        this(compressionType);

        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }

    /**
     * Throws an IllegalArgumentException unless the value is in the range 1-100.
     */
    private void checkRange(String name, int value)
    {
        try
        {
            if (value <= 0)
            {
                throw new IllegalArgumentException(name + strings[1]);
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw ex;
        }

        try
        {
            if (value > 100)
            {
                throw new IllegalArgumentException(name + strings[2]);
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw ex;
        }

    }

    /**
     * Gets the PdfCompressionType value indicating the compression type to use.
     */
    public final PdfCompressionType getCompression()
    {
        return this.compression;
    }

    /**
     * Sets the PdfCompressionType value indicating the compression type to use.
     */
    public final void setCompression(PdfCompressionType value)
    {
        this.compression = value;
    }

    /**
     * Gets the int value indicating the JPEG compression quality. Valid values are 1-100.
     */
    public final int getJpegQuality()
    {
        return this.jpegQuality;
    }

    /**
     * Sets the int value indicating the JPEG compression quality. Valid values are 1-100.
     */
    public final void setJpegQuality(int value)
    {
        checkRange(strings[0], value);
        
        this.jpegQuality = value;
    }

    /**
     * Gets the double value indicating the JPEG2000 compression factor.
     */
    public final double getJpeg2000CompressionFactor()
    {
        return this.jpeg2000CompressionFactor;
    }

    /**
     * Sets the double value indicating the JPEG2000 compression factor.
     */
    public final void setJpeg2000CompressionFactor(double value)
    {
        this.jpeg2000CompressionFactor = value;
    }
    
    private static final String[] strings;
    static
    {
        strings = new String[4];
        
        String value_0 = "";
        char[] array_0 = value_0.toCharArray();
        for (int char_0 = 0; char_0 < array_0.length; char_0++)
        {
        	switch (char_0 % 5)
        	{
        		case 0 : array_0[char_0] ^= 72; break;
        		case 1 : array_0[char_0] ^= 84; break;
        		case 2 : array_0[char_0] ^= 31; break;
        		case 3 : array_0[char_0] ^= 121; break;
        		case 4 : array_0[char_0] ^= 22; break;
        	}
        }        
        value_0 = new String(array_0).intern();
        strings[0] = value_0;

        String value_1 = "";
        char[] array_1 = value_1.toCharArray();
        for (int char_1 = 0; char_1 < array_1.length; char_1++)
        {
        	switch (char_1 % 5)
        	{
        		case 0 : array_1[char_1] ^= 72; break;
        		case 1 : array_1[char_1] ^= 84; break;
        		case 2 : array_1[char_1] ^= 31; break;
        		case 3 : array_1[char_1] ^= 121; break;
        		case 4 : array_1[char_1] ^= 22; break;
        	}
        }        
        value_1 = new String(array_1).intern();        
        strings[1] = value_1;
      
        String value_2 = "";
        char[] array_2 = value_2.toCharArray();
        for (int char_2 = 0; char_2 < array_2.length; char_2++)
        {
        	switch (char_2 % 5)
        	{
        		case 0 : array_2[char_2] ^= 72; break;
        		case 1 : array_2[char_2] ^= 84; break;
        		case 2 : array_2[char_2] ^= 31; break;
        		case 3 : array_2[char_2] ^= 121; break;
        		case 4 : array_2[char_2] ^= 22; break;
        	}
        }        
        value_2 = new String(array_2).intern();                
        strings[2] = value_2;
        
        String value_3 = "";
        char[] array_3 = value_3.toCharArray();
        for (int char_3 = 0; char_3 < array_3.length; char_3++)
        {
        	switch (char_3 % 5)
        	{
        		case 0 : array_3[char_3] ^= 72; break;
        		case 1 : array_3[char_3] ^= 84; break;
        		case 2 : array_3[char_3] ^= 31; break;
        		case 3 : array_3[char_3] ^= 121; break;
        		case 4 : array_3[char_3] ^= 22; break;
        	}
        }        
        value_3 = new String(array_3).intern();              
        strings[3] = value_3;
    }
}
