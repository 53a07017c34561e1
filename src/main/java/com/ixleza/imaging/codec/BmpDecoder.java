/*
 * Decodes a Windows bitmap into an AtalaImage by parsing its header, mapping its bit depth to a
 * pixel format and filling each scanline through a BmpScanlineReader. getImageInfo reports the
 * same size, format and resolution from the header without reading pixels, always as one frame.
 * Both reading paths call BmpHeader.fromStream, so the stream is expected to be at the start of
 * the bitmap.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpScanlineReader;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads Windows bitmaps of 1, 4, 8, 24 and 32 bits per pixel, uncompressed or run-length encoded.
 */
public class BmpDecoder extends ImageDecoder {

    public BmpDecoder() {
    }

    @Override
    public boolean isValidFormat(ImageInputStream stream) throws IOException {
        return BmpHeader.isBmp(stream);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        BmpHeader header = BmpHeader.fromStream(stream);
        return new ImageInfo(new Dimension(header.getWidth(), header.getHeight()), pixelFormatFor(header),
                header.getResolution(), 1, Integer.valueOf(header.getCompressionCode()));
    }

    @Override
    public AtalaImage read(ImageInputStream stream, ProgressEventHandler progress) throws IOException {
        // The position before the header is passed to the scanline reader along with the header.
        long start = stream.getStreamPosition();
        BmpHeader header = BmpHeader.fromStream(stream);
        // The constructor's default palette is replaced only when the header carries one.
        AtalaImage image = new AtalaImage(header.getWidth(), header.getHeight(), pixelFormatFor(header));
        if (header.getPalette() != null)
            image.setPalette(header.getPalette());
        image.setResolution(header.getResolution());
        BmpScanlineReader reader = new BmpScanlineReader(stream, header, start);
        int height = header.getHeight();
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int i = 0; i < height; i++) {
                // Rows arrive in file order; unless the header says top-down the first row read is
                // the bottom one, so i = 0 of a 100-row image goes to y = 99.
                int y = header.isTopDown() ? i : height - 1 - i;
                reader.readScanline(accessor.acquireScanline(y));
                // Progress counts rows read, from 1 up to height.
                if (progress != null)
                    progress.reportProgress(new ProgressEvent(this, i + 1, height));
            }
        } finally {
            accessor.release();
        }
        return image;
    }

    /**
     * Maps each supported depth to one format; 32-bit bitmaps become 32-bit BGR, whose fourth byte
     * readPixel does not read, and any other depth, such as 16, throws CodecException.
     */
    private static PixelFormat pixelFormatFor(BmpHeader header) throws CodecException {
        switch (header.getBitDepth()) {
        case 1:
            return PixelFormat.PIXEL_1BPP_INDEXED;
        case 4:
            return PixelFormat.PIXEL_4BPP_INDEXED;
        case 8:
            return PixelFormat.PIXEL_8BPP_INDEXED;
        case 24:
            return PixelFormat.PIXEL_24BPP_BGR;
        case 32:
            return PixelFormat.PIXEL_32BPP_BGR;
        default:
            throw new CodecException("Bitmap bit depth " + header.getBitDepth());
        }
    }
}
