/*
 * Holds the fields of a bitmap's headers and moves them to and from a stream. fromStream reads the
 * 14-byte file header, an information header of at least 40 bytes and the colour table. toStream
 * writes that layout with a 40-byte information header. Both switch the stream to little-endian
 * and restore its byte order afterwards.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.ByteOrder;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The file header, information header and colour table of a Windows bitmap. A positive height
 * means rows are stored bottom-up. Compression codes: 0 none, 1 RLE8, 2 RLE4.
 */
@AtalaInternal
public class BmpHeader {
    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;

    private final int width;
    private final int height;
    private final int bitDepth;
    private final int compressionCode;
    private final Dpi resolution;
    private final Palette palette;
    /**
     * Not final, because fromStream replaces the computed offset with the one stored in the file.
     */
    private int dataOffset;

    public BmpHeader(int width, int height, int bitDepth, int compressionCode, Dpi resolution, Palette palette) {
        // A negative height is allowed and marks top-down rows.
        if (width <= 0 || height == 0)
            throw new IllegalArgumentException(width + "x" + height);
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.compressionCode = compressionCode;
        this.resolution = resolution == null ? new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH) : resolution;
        this.palette = palette;
        // Computed after bitDepth and palette are set, since paletteSize reads them. An 8-bit
        // image with a palette gives 14 + 40 + 4 × 256 = 1078.
        this.dataOffset = FILE_HEADER_SIZE + INFO_HEADER_SIZE + 4 * paletteSize();
    }

    /** Whether the stream starts with the bitmap signature "BM". */
    public static boolean isBmp(ImageInputStream stream) throws IOException {
        return stream.read() == 'B' && stream.read() == 'M';
    }

    /** Reads the headers and colour table at the stream's position. */
    public static BmpHeader fromStream(ImageInputStream stream) throws IOException {
        ByteOrder order = stream.getByteOrder();
        stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        try {
            // The colour table is found relative to this position, so the bitmap need not start at
            // offset 0.
            long start = stream.getStreamPosition();
            if (!isBmp(stream))
                throw new IOException("Not a bitmap");
            // Skips the file size and the reserved word.
            stream.readInt();
            stream.readInt();
            int offset = stream.readInt();
            int infoSize = stream.readInt();
            if (infoSize < INFO_HEADER_SIZE)
                throw new IOException("Bitmap header size " + infoSize);
            int width = stream.readInt();
            int height = stream.readInt();
            stream.readUnsignedShort();
            int bitDepth = stream.readUnsignedShort();
            int compression = stream.readInt();
            // Skips the stored image size.
            stream.readInt();
            int xPels = stream.readInt();
            int yPels = stream.readInt();
            int colorsUsed = stream.readInt();
            stream.readInt();
            Palette palette = null;
            if (bitDepth <= 8) {
                // A colours-used value from 1 to 2^bitDepth limits how many entries are read. 0 or
                // a larger value means the full table, for example 256 entries at 8 bits.
                int count = colorsUsed > 0 && colorsUsed <= (1 << bitDepth) ? colorsUsed : 1 << bitDepth;
                // Information headers longer than 40 bytes come before the table, so the table
                // starts 14 + infoSize bytes after the file start.
                stream.seek(start + FILE_HEADER_SIZE + infoSize);
                palette = new Palette(1 << bitDepth);
                for (int i = 0; i < count; i++) {
                    // Each entry is stored as blue, green, red and one unused byte.
                    int b = stream.read(), g = stream.read(), r = stream.read();
                    stream.read();
                    palette.setEntry(i, new Color(r, g, b));
                }
            }
            // The file stores pixels per metre, so dividing by 100 gives dots per centimetre; 3780
            // becomes 37.8.
            Dpi dpi = xPels > 0 && yPels > 0 ? new Dpi(xPels / 100.0, yPels / 100.0, ResolutionUnit.DOTS_PER_CENTIMETERS)
                    : new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
            BmpHeader header = new BmpHeader(width, height, bitDepth, compression, dpi, palette);
            header.dataOffset = offset;
            return header;
        } finally {
            stream.setByteOrder(order);
        }
    }

    /** Writes the headers and colour table. */
    public void toStream(ImageOutputStream stream) throws IOException {
        ByteOrder order = stream.getByteOrder();
        stream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        try {
            // Uses the absolute height, since its sign only marks the row order.
            int imageSize = rowStride() * Math.abs(height);
            stream.write('B');
            stream.write('M');
            stream.writeInt(dataOffset + imageSize);
            stream.writeInt(0);
            stream.writeInt(dataOffset);
            stream.writeInt(INFO_HEADER_SIZE);
            stream.writeInt(width);
            stream.writeInt(height);
            stream.writeShort(1);
            stream.writeShort(bitDepth);
            stream.writeInt(compressionCode);
            stream.writeInt(imageSize);
            // Inch resolutions are converted to centimetres and then scaled by 100 to pixels per
            // metre. For example, 96 dpi becomes 96 / 2.54 ≈ 37.795 and is written as 3780.
            Dpi dpc = resolution.getUnits() == ResolutionUnit.DOTS_PER_CENTIMETERS ? resolution
                    : new Dpi(resolution.getX() / 2.54, resolution.getY() / 2.54, ResolutionUnit.DOTS_PER_CENTIMETERS);
            stream.writeInt((int) Math.round(dpc.getX() * 100));
            stream.writeInt((int) Math.round(dpc.getY() * 100));
            stream.writeInt(paletteSize());
            stream.writeInt(0);
            for (int i = 0; i < paletteSize(); i++) {
                // Entries beyond the palette's size are written as black, so the table always has
                // paletteSize entries.
                Color c = i < palette.size() ? palette.getEntry(i) : new Color(0, 0, 0);
                stream.write(c.getB());
                stream.write(c.getG());
                stream.write(c.getR());
                stream.write(0);
            }
        } finally {
            stream.setByteOrder(order);
        }
    }

    private int paletteSize() {
        // A table exists only for depths up to 8 with a palette, and it then has 2^bitDepth
        // entries.
        return bitDepth <= 8 && palette != null ? 1 << bitDepth : 0;
    }

    private int rowStride() {
        // Rows are padded to multiples of four bytes. A 24-bit row of width 3 takes (72 + 31) / 32
        // × 4 = 12 bytes: 9 of pixels and 3 of padding.
        return (width * bitDepth + 31) / 32 * 4;
    }

    public int getWidth() {
        return width;
    }

    /** The number of rows (without the sign that tells the row order). */
    public int getHeight() {
        return Math.abs(height);
    }

    /** Whether the first stored row is the top one. */
    public boolean isTopDown() {
        return height < 0;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getCompressionCode() {
        return compressionCode;
    }

    public Dpi getResolution() {
        return resolution;
    }

    public Palette getPalette() {
        return palette;
    }

    /** Offset of the pixel data from the start of the file. */
    public int getDataOffset() {
        return dataOffset;
    }
}
