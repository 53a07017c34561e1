/*
 * Represents a PNG image header: width, height, bit depth and four enumerated codes. It is built
 * either from explicit values or from a PngChunk read off an ImageInputStream. The short
 * constructor defaults to flate compression, adaptive filtering and no interlace. A stream chunk
 * must be present, of the right type and 13 bytes long before its fields are unpacked in
 * big-endian order. toChunkDescriptor writes the same 13 bytes back in the same order, and every
 * constructor first calls ImagingProduct.checkLicense.
 */
package com.ixleza.imaging.codec.png;

import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class HeaderChunk {
    private int width;
    private int height;
    private int bitDepth;
    private ColorType colorType;
    private CompressionMethod compression;
    private FilterMethod filter;
    private InterlaceMethod interlace;

    /**
     * Index 0 is the wrong-type message, 1 the null-chunk message and 2 the wrong-length message,
     * all thrown by the stream constructor.
     */
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
        decode("")
    };

    // decodes an XOR-obfuscated message string
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public HeaderChunk(int width, int height, int bitDepth, ColorType colorType,
                       CompressionMethod compression,
                       FilterMethod filter,
                       InterlaceMethod interlace) {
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
     * Delegates to the full constructor, so the license check still runs exactly once.
     */
    public HeaderChunk(int width, int height, int bitDepth, ColorType colorType) {
        this(width, height, bitDepth, colorType,
                CompressionMethod.FLATE, FilterMethod.ADAPTIVE, InterlaceMethod.NONE);
    }
    
    public HeaderChunk(ImageInputStream iis, PngChunk png) throws IOException {
        ImagingProduct.checkLicense();
        // The checks run in this order, so a null chunk fails before getType is called on it, and
        // no data is read unless both the type and the length are right.
        if(png == null) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        if(png.getType() != 1229472850) { // IHDR
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        if(png.getDataSize() != 13) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
        ByteBuffer bb = ByteBuffer.wrap(png.readChunkData(iis)).order(ByteOrder.BIG_ENDIAN);
        this.width = bb.getInt();
        this.height = bb.getInt();
        // Single bytes are masked with 255 so values from 128 to 255 stay positive instead of
        // sign-extending; e.g. byte 0x10 gives a bit depth of 16.
        this.bitDepth = bb.get() & 255;
        this.colorType = ColorType.fromInt(bb.get() & 255);
        this.compression = CompressionMethod.fromInt(bb.get() & 255);
        this.filter = FilterMethod.fromInt(bb.get() & 255);
        this.interlace = InterlaceMethod.fromInt(bb.get() & 255);
        
        // we have de-constructed this chunk, so free up
        // the storage associated with it
        png.dropData();
    }
    
    /**
     * Writes two 4-byte ints and then five single bytes, 13 bytes in all, in the order the stream
     * constructor reads them; each byte cast keeps only the low 8 bits of its value.
     */
    public final PngChunk toChunkDescriptor() {
        ByteBuffer bb = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);
        bb.putInt(this.width).putInt(this.height);
        bb.put((byte)this.bitDepth);
        bb.put((byte)this.colorType.getValue());
        bb.put((byte)this.compression.getValue());
        bb.put((byte)this.filter.getValue());
        bb.put((byte)this.interlace.getValue());
        return new PngChunk(1229472850, bb.array()); // IHDR
    }
    
    public final int getWidth() { return this.width; }
    public final int getHeight() { return this.height; }
    public final int getBitDepth() { return this.bitDepth; }
    public final ColorType getColorType() { return this.colorType; }
    public final CompressionMethod getCompression() { return this.compression; }
    public final FilterMethod getFilter() { return this.filter; }
    public final InterlaceMethod getInterlace() { return this.interlace; }
}
