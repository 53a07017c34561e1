package com.ixleza.imaging.codec.png;

import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The chunk level of a PNG file for the codecs: reads the header, palette, transparency, gamma and
 * the compressed image data of a file, and writes them back as chunks.
 */
@AtalaInternal
public final class PngStream {
    private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a };
    /**
     * Chunk types are packed as four ASCII letters, first letter in the high byte.
     */
    private static final int IHDR = 0x49484452;
    private static final int PLTE = 0x504c5445;
    private static final int IDAT = 0x49444154;
    private static final int IEND = 0x49454e44;
    private static final int TRNS = 0x74524e53;
    private static final int GAMA = 0x67414d41;
    private static final double DISPLAY_GAMMA = 2.2;

    private PngHeader header;
    private byte[] palette;
    private byte[] transparency;
    private PngGammaChunk gamma;
    private byte[] imageData;
    private PngRowGamma rowGamma;

    private PngStream() {
    }

    /** Whether the stream starts with the PNG signature (the stream position moves on). */
    public static boolean hasSignature(ImageInputStream stream) throws IOException {
        byte[] head = new byte[SIGNATURE.length];
        int n = stream.read(head);
        // A short read counts as no signature.
        if (n != head.length)
            return false;
        for (int i = 0; i < head.length; i++) {
            if (head[i] != SIGNATURE[i])
                return false;
        }
        return true;
    }

    /** Reads the chunks of the PNG file at the stream's position; only up to the header when headerOnly. */
    public static PngStream read(ImageInputStream stream, boolean headerOnly) throws IOException {
        if (!hasSignature(stream))
            throw new IOException("Not a PNG stream");
        PngStream png = new PngStream();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        PngChunk chunk;
        // The loop ends when no further chunk is read, or at IEND.
        while ((chunk = PngChunk.fromStream(stream)) != null) {
            int type = chunk.getType();
            if (type == IHDR) {
                png.header = new PngHeader(stream, chunk);
                // With headerOnly, the result has a header but no palette, gamma or image data.
                if (headerOnly)
                    return png;
            } else if (type == PLTE) {
                png.palette = chunk.readChunkData(stream);
            } else if (type == TRNS) {
                png.transparency = chunk.readChunkData(stream);
            } else if (type == GAMA) {
                png.gamma = new PngGammaChunk(stream, chunk);
            } else if (type == IDAT) {
                // IDAT chunks are joined in the order they appear.
                byte[] data = chunk.readChunkData(stream, false);
                if (data != null)
                    idat.write(data, 0, data.length);
            } else if (type == IEND) {
                break;
            }
            // The next chunk starts after the data and its 4-byte CRC, however much the handler
            // above read.
            stream.seek(chunk.getDataPosition() + chunk.getDataSize() + (type == IEND ? 0 : 4));
        }
        // A file with no IHDR chunk is rejected.
        if (png.header == null)
            throw new IOException("PNG stream without header");
        png.imageData = idat.toByteArray();
        return png;
    }

    /** Writes a PNG file: signature, header, palette (when given), gamma, data and end. */
    public static void write(ImageOutputStream stream, PngHeader header, byte[] palette, Double gamma, byte[] imageData)
            throws IOException {
        // Chunk order: header first, palette before data, IEND last.
        stream.write(SIGNATURE);
        header.toChunkDescriptor().toStream(stream);
        if (palette != null)
            new PngChunk(PLTE, palette).toStream(stream);
        if (gamma != null)
            new PngGammaChunk(gamma.doubleValue()).toChunkDescriptor().toStream(stream);
        // All image data goes into a single IDAT chunk.
        new PngChunk(IDAT, imageData).toStream(stream);
        new PngChunk(IEND, new byte[0]).toStream(stream);
    }

    public PngHeader getHeader() {
        return header;
    }

    /** The PLTE entries (red, green, blue per entry), or null. */
    public byte[] getPalette() {
        return palette;
    }

    /** The tRNS data, or null. */
    public byte[] getTransparency() {
        return transparency;
    }

    /** The gAMA value, or 0 when the file has none. */
    public double getGamma() {
        return gamma == null ? 0 : gamma.getGamma();
    }

    /** The IDAT data of the file, joined. */
    public byte[] getImageData() {
        return imageData;
    }

    /** Applies the file's gamma for display to an unfiltered row; a row without gamma stays as it is. */
    public byte[] correctGamma(byte[] row) {
        if (gamma == null)
            return row;
        // The gamma table is built once, on the first row, from the header's bit depth and colour
        // type.
        if (rowGamma == null)
            rowGamma = new PngRowGamma(DISPLAY_GAMMA, gamma.getGamma(), header.getBitDepth(), header.getColorType());
        return rowGamma.processRow(row);
    }
}
