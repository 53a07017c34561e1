/*
 * Saves one image as a single TIFF page through a javax.imageio TIFF writer. save checks the pixel
 * format against the chosen compression and maps that compression to the writer's compression
 * name. It then converts the image with BufferedImageConverter, writes it, and can flush the
 * stream afterwards.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as a one-page TIFF with the Java runtime's TIFF writer.
 */
public class TiffEncoder extends ImageEncoder {
    /**
     * setCompression refuses null, so this is DEFAULT until another value is set.
     */
    private TiffCompression compression = TiffCompression.DEFAULT;
    /**
     * When true, save flushes the output stream after the page is written.
     */
    private boolean flushStreamOnSave;

    public TiffEncoder() {
    }

    public TiffEncoder(TiffCompression compression) {
        setCompression(compression);
    }

    public TiffCompression getCompression() {
        return compression;
    }

    public void setCompression(TiffCompression value) {
        if (value == null)
            throw new IllegalArgumentException("compression");
        compression = value;
    }

    public boolean getFlushStreamOnSave() {
        return flushStreamOnSave;
    }

    public void setFlushStreamOnSave(boolean value) {
        flushStreamOnSave = value;
    }

    /** Group 4 fax takes bilevel images only; the other compressions take the formats written as gray, indexed or colour. */
    public boolean isPixelFormatSupported(PixelFormat format) {
        // Under Group 4 only 1-bit indexed images pass. Under DEFAULT and DEFLATE every format
        // except the four listed is accepted.
        if (compression == TiffCompression.GROUP_4_FAX_ENCODING)
            return format == PixelFormat.PIXEL_1BPP_INDEXED;
        return format != PixelFormat.PIXEL_JBIG2 && format != PixelFormat.PIXEL_JPEG2000
                && format != PixelFormat.PIXEL_1BPP_GRAYSCALE && format != PixelFormat.PIXEL_2BPP_GRAYSCALE;
    }

    /**
     * Returns compression names as the TIFF writer knows them. DEFAULT picks CCITT T.6 for 1-bit
     * indexed images and LZW for the rest.
     */
    private String compressionType(PixelFormat format) {
        switch (compression) {
        case GROUP_4_FAX_ENCODING:
            return "CCITT T.6";
        case DEFLATE:
            return "ZLib";
        default:
            return format == PixelFormat.PIXEL_1BPP_INDEXED ? "CCITT T.6" : "LZW";
        }
    }

    @Override
    public void save(ImageOutputStream stream, AtalaImage image, ProgressEventHandler progress) throws IOException {
        if (stream == null || image == null)
            throw new IllegalArgumentException();
        if (!isPixelFormatSupported(image.getPixelFormat()))
            throw new CodecException(compression + " cannot hold " + image.getPixelFormat());
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        if (!writers.hasNext())
            throw new CodecException("No TIFF writer");
        ImageWriter writer = writers.next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode must be set first, or setCompressionType is refused.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compressionType(image.getPixelFormat()));
            writer.setOutput(stream);
            writer.write(null, new IIOImage(BufferedImageConverter.toBufferedImage(image), null, null), param);
            if (flushStreamOnSave)
                stream.flush();
            // One event at full height is sent after the page is written.
            if (progress != null)
                progress.reportProgress(new ProgressEvent(this, image.getHeight(), image.getHeight()));
        } finally {
            writer.dispose();
        }
    }
}
