/*
 * Holds the fields of a PNG image header and converts them to and from the 13-byte IHDR chunk. A
 * header is either built from values, with the shorter constructor filling in flate compression,
 * adaptive filtering and no interlace, or parsed from a PngChunk whose data is read from the
 * stream. toChunkDescriptor writes the same byte layout back in big-endian order, so parsing its
 * output restores the same values. Fields are set only in constructors and are only read
 * afterward.
 */
package com.ixleza.imaging.codec.png;

import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/**
 * Start of PNG file.
 */
@AtalaInternal
public class PngHeader
{
    /**
     * Create <code>PngHeader</code>.
     */
    public PngHeader(int width, int height, int bitDepth, ColorType colorType, PngCompression compression, PngFilterType filter, PngInterlaceType interlace)
    {
        ImagingProduct.checkLicense();
        
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.compression = compression;
        this.filter = filter;
        this.interlace = interlace;
    }

    /**
     * Create <code>PngHeader</code> with default compression, filter and interlace.
     */
    public PngHeader(int width, int height, int bitDepth, ColorType colorType)
    {
        this(width, height, bitDepth, colorType, PngCompression.FLATE, PngFilterType.ADAPTIVE, PngInterlaceType.NONE);
    }

    /**
     * Create a <code>PngHeader</code> from an already read chunk.
     */
    public PngHeader(ImageInputStream stream, PngChunk chunk) throws IOException
    {
        ImagingProduct.checkLicense();
        
        {
            // All three checks run before any data is read, so a wrong chunk fails with
            // IllegalArgumentException rather than a buffer underflow.
            if (chunk == null)
                throw new IllegalArgumentException(messages[0]);

            if (chunk.getType() != 1229472850) // 'IHDR'
                throw new IllegalArgumentException(messages[2]);

            // 13 bytes are two 4-byte ints for width and height plus five single-byte fields.
            if (chunk.getDataSize() != 13)
                throw new IllegalArgumentException(messages[1]);
        }
            
        // The one-argument readChunkData skips CRC validation and returns cached data if the chunk
        // already holds it.
        byte[] data = chunk.readChunkData(stream);
        ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

        width = bytes.getInt();
        height = bytes.getInt();
        // Masking with 0xFF turns the signed byte into 0..255, so a stored 0xFF gives 255 rather
        // than -1.
        bitDepth = bytes.get() & 0xFF;
        
        // The four enum bytes are read in the same order toChunkDescriptor writes them: color
        // type, compression, filter, interlace.
        colorType = ColorType.fromInt(bytes.get() & 0xFF);
        compression = PngCompression.fromInt(bytes.get() & 0xFF);
        filter = PngFilterType.fromInt(bytes.get() & 0xFF);
        interlace = PngInterlaceType.fromInt(bytes.get() & 0xFF);
        // Every value has been copied into fields, so the cached bytes are released; a later
        // readChunkData reads from the stream again.
        chunk.dropData();
    }

    /** Create <code>PngChunk</code> instance used in PNG files from this class. */
    public final PngChunk toChunkDescriptor()
    {
        // Exactly 13 bytes, so array() returns the complete chunk data, over which PngChunk
        // computes the CRC together with the type.
        ByteBuffer bytes = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);

        bytes.putInt(width).putInt(height);
        // The cast keeps only the low 8 bits, so a depth of 16 is written as 0x10.
        bytes.put((byte)bitDepth);
        bytes.put((byte)colorType.getValue());
        bytes.put((byte)compression.getValue());
        bytes.put((byte)filter.getValue());
        bytes.put((byte)interlace.getValue());
        return new PngChunk(1229472850, bytes.array()); // 'IHDR'
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getBitDepth()
    {
        return bitDepth;
    }

    public final ColorType getColorType()
    {
        return colorType;
    }

    public final PngCompression getCompression()
    {
        return compression;
    }

    public final PngFilterType getFilter()
    {
        return filter;
    }

    public final PngInterlaceType getInterlace()
    {
        return interlace;
    }

    /** Restores a message stored in scrambled form. */
    private static String decode(String scrambled)
    {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do
        {
            int mask;
            // The mask cycles by position: the character at index 7 uses case 7 % 5 = 2, mask 19.
            switch (i % 5)
            {
            case 0:
                mask = 41;
                break;
            case 1:
                mask = 4;
                break;
            case 2:
                mask = 19;
                break;
            case 3:
                mask = 35;
                break;
            default:
                mask = 82;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    private int width;
    private int height;
    private int bitDepth;
    private ColorType colorType;
    private PngCompression compression;
    private PngFilterType filter;
    private PngInterlaceType interlace;
    
    /**
     * Indexes used by the parsing constructor: 0 for a null chunk, 1 for a wrong data size, 2 for
     * a wrong type.
     */
    private static final String[] messages = new String[] {
        decode(""), 
        decode(""), 
        decode(""),
    };
}
