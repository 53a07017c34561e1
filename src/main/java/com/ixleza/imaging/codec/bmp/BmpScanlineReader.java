package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.codec.CodecException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the stored rows of a bitmap one after another (bottom row first for bottom-up files):
 * uncompressed, RLE8 or RLE4 through the run-length decoders.
 */
@AtalaInternal
public class BmpScanlineReader {
    private final ImageInputStream stream;
    private final BmpHeader header;
    private final Rle8Decoder rle8;
    private final Rle4Decoder rle4;
    private final byte[] padding;

    /** The stream is placed at the pixel data of the file that starts at fileStart. */
    public BmpScanlineReader(ImageInputStream stream, BmpHeader header, long fileStart) throws IOException {
        this.stream = stream;
        this.header = header;
        // The data offset counts from fileStart, so the bitmap may sit inside a larger stream.
        stream.seek(fileStart + header.getDataOffset());
        switch (header.getCompressionCode()) {
        case 0:
            rle8 = null;
            rle4 = null;
            break;
        case 1:
            rle8 = new Rle8Decoder(stream, header.getWidth(), header.getHeight());
            rle4 = null;
            break;
        case 2:
            rle8 = null;
            rle4 = new Rle4Decoder(stream, header.getWidth(), header.getHeight());
            break;
        default:
            // Any other compression code is rejected when the reader is built.
            throw new CodecException("Bitmap compression " + header.getCompressionCode());
        }
        // Bytes skipped after each uncompressed row. For example, width 10 at 24 bits has 30
        // packed bytes, a 32-byte stride and 2 bytes of padding.
        int packed = (header.getWidth() * header.getBitDepth() + 7) / 8;
        padding = new byte[(header.getWidth() * header.getBitDepth() + 31) / 32 * 4 - packed];
    }

    /** Reads the next stored row into scanline (its packed pixel bytes). */
    public void readScanline(byte[] scanline) throws IOException {
        if (rle8 != null) {
            rle8.decodeNextScanline(scanline);
        } else if (rle4 != null) {
            rle4.decodeNextScanline(scanline);
        } else {
            // The scanline array must hold at least the packed row bytes.
            stream.readFully(scanline, 0, (header.getWidth() * header.getBitDepth() + 7) / 8);
            stream.readFully(padding);
        }
    }
}
