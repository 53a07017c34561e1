/*
 * Models the 13-byte PNG IHDR body: width, height, bit depth and four one-byte codes for color
 * type, compression, filter and interlace. It can be built from field values; the four-argument
 * form fills in FLATE, ADAPTIVE and NONE. It can also be parsed from a Chunk descriptor and its
 * stream. toChunkDescriptor writes the fields back in the same big-endian order the parser reads
 * them. Every constructor reaches ImagingProduct.checkLicense before any field is assigned.
 */
package com.ixleza.imaging.codec.png;

import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageHeader {

    private int w;
    private int h;
    private int bitDepth;
    private ColorType colorType;
    private Compression compression;
    private FilterType filter;
    private Interlace interlace;

    private static final String[] MESSAGES = {
            decode(""), decode(""), decode("")
    };

    /**
     * Restores a string stored XOR-masked with a five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while(i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Constructs image header from its field values
     */
    public ImageHeader(int width, int height, int bitDepth,
            ColorType colorType, Compression compressionType,
            FilterType filter, Interlace interlace) {
        ImagingProduct.checkLicense();
        
        this.w = width;
        this.h = height;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.compression = compressionType;
        this.filter = filter;
        this.interlace = interlace;
    }

    public ImageHeader(int width, int height, int bitDepth,
            ColorType colorType) {
        this(width, height, bitDepth, colorType, 
                Compression.FLATE, FilterType.ADAPTIVE, Interlace.NONE); 
    }

    public ImageHeader(ImageInputStream input, Chunk descriptor)
            throws IOException {
        ImagingProduct.checkLicense();
        
        // Null is rejected before the type check, which would otherwise dereference it.
        if(descriptor == null) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        if(descriptor.getType() != 1229472850) {      // IHDR
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        // The size must be exactly 13 bytes: two 4-byte ints and five single bytes, which is the
        // layout read below.
        if(descriptor.getDataSize() != 13) {
            throw new IllegalArgumentException(MESSAGES[2]);
        }
        ByteBuffer bb = ByteBuffer.wrap(
                descriptor.readChunkData(input)).order(ByteOrder.BIG_ENDIAN);
        // Width and height are read as signed big-endian ints, with no range check here.
        this.w = bb.getInt();
        this.h = bb.getInt();
        // ByteBuffer.get returns a signed byte, so the 0xFF mask is needed: a stored 0x80 would
        // otherwise become -128 instead of 128.
        this.bitDepth = 0x00FF & bb.get();
        this.colorType = ColorType.fromInt(0x00FF & bb.get());
        this.compression = Compression.fromInt(
                0x00FF & bb.get());
        this.filter = FilterType.fromInt(0x00FF & bb.get());
        this.interlace = Interlace.fromInt(0x00FF & bb.get());
        // The values now live in fields, so the bytes that readChunkData cached in the descriptor
        // are released.
        descriptor.dropData();
    }

    /**
     * Field order matches the stream constructor's reads. The new Chunk computes its CRC over the
     * type and these 13 bytes.
     */
    public final Chunk toChunkDescriptor() {
        ByteBuffer result = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);
        result.putInt(w).putInt(h);
        // The cast keeps only the low 8 bits: a depth of 16 is stored as 0x10, and values above
        // 255 wrap.
        result.put((byte) bitDepth);
        result.put((byte) colorType.getValue());
        result.put((byte) compression.getValue());
        result.put((byte) filter.getValue());
        result.put((byte) interlace.getValue());
        return new Chunk(1229472850, result.array());   // IHDR
    }

    /**
     * @return the w
     */
    public final int getWidth() {
        return w;
    }

    /**
     * @return the h
     */
    public final int getHeight() {
        return h;
    }

    /**
     * @return the bitDepth
     */
    public final int getBitDepth() {
        return bitDepth;
    }

    /**
     * @return the colorType
     */
    public final ColorType getColorType() {
        return colorType;
    }

    /**
     * @return the compressionType
     */
    public final Compression getCompression() {
        return compression;
    }

    /**
     * @return the filterType
     */
    public final FilterType getFilter() {
        return filter;
    }

    /**
     * @return the interlace
     */
    public final Interlace getInterlace() {
        return interlace;
    }
    
}
