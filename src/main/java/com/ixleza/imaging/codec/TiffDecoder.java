/*
 * Reads TIFF pages through a javax.imageio TIFF reader. Each public call builds a fresh reader set
 * to the start of the stream, asks it for the page count, size, sample layout or pixels, and
 * disposes it before returning. Pixels become an AtalaImage through BufferedImageConverter. The
 * page resolution comes from the reader's native metadata tree, with 96 dpi as the fallback.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Reads the pages of TIFF files with the Java runtime's TIFF reader.
 */
public class TiffDecoder extends MultiFramedImageDecoder {

    public TiffDecoder() {
    }

    @Override
    public boolean isValidFormat(ImageInputStream stream) throws IOException {
        // Checks the four-byte signature at the current position and consumes those bytes.
        // Little-endian files start with "II", 42, 0 and big-endian ones with "MM", 0, 42.
        int b0 = stream.read(), b1 = stream.read(), b2 = stream.read(), b3 = stream.read();
        return (b0 == 'I' && b1 == 'I' && b2 == 42 && b3 == 0) || (b0 == 'M' && b1 == 'M' && b2 == 0 && b3 == 42);
    }

    private static ImageReader reader(ImageInputStream stream) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        if (!readers.hasNext())
            throw new CodecException("No TIFF reader");
        // Every reader starts at the file start, wherever an earlier check or read left the
        // stream.
        stream.seek(0);
        ImageReader reader = readers.next();
        // Metadata is not ignored, because resolution needs the page's image metadata.
        reader.setInput(stream, false, false);
        return reader;
    }

    @Override
    public int getFrameCount(ImageInputStream stream) throws IOException {
        ImageReader reader = reader(stream);
        try {
            // Passing true lets the reader scan through all pages to count them.
            return reader.getNumImages(true);
        } finally {
            reader.dispose();
        }
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        return getImageInfo(stream, 0);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream, int frame) throws IOException {
        ImageReader reader = reader(stream);
        try {
            // A 1×1 image of the page's raw type is enough for pixelFormatOf to find the format
            // without decoding the page.
            BufferedImage sample = reader.getRawImageType(frame).createBufferedImage(1, 1);
            PixelFormat format = BufferedImageConverter.pixelFormatOf(sample);
            return new ImageInfo(new Dimension(reader.getWidth(frame), reader.getHeight(frame)), format,
                    resolution(reader, frame), reader.getNumImages(true), null);
        } finally {
            reader.dispose();
        }
    }

    /**
     * The X and Y resolution tags (282, 283) with the unit tag (296) of the page, from the reader's
     * native TIFF metadata tree (TIFFIFD, TIFFField elements); 96 dpi when missing.
     */
    private static Dpi resolution(ImageReader reader, int frame) throws IOException {
        IIOMetadata metadata = reader.getImageMetadata(frame);
        if (metadata == null || metadata.getNativeMetadataFormatName() == null)
            return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
        Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
        double x = 0, y = 0;
        // Unit 2 means inches and is the TIFF default when tag 296 is absent; 1 means no absolute
        // unit and 3 means centimetres.
        int unit = 2;
        for (Node ifd = root.getFirstChild(); ifd != null; ifd = ifd.getNextSibling()) {
            for (Node field = ifd.getFirstChild(); field != null; field = field.getNextSibling()) {
                Node number = field.getAttributes().getNamedItem("number");
                // Only the "value" attribute of the field's first grandchild is used. Fields
                // without it are skipped.
                Node value = field.getFirstChild() == null ? null : field.getFirstChild().getFirstChild();
                if (number == null || value == null || value.getAttributes().getNamedItem("value") == null)
                    continue;
                String text = value.getAttributes().getNamedItem("value").getNodeValue();
                switch (Integer.parseInt(number.getNodeValue())) {
                case 282:
                    x = rational(text);
                    break;
                case 283:
                    y = rational(text);
                    break;
                case 296:
                    unit = Integer.parseInt(text);
                    break;
                default:
                    break;
                }
            }
        }
        // Missing or zero resolution tags, or unit 1, give 96 dpi. Tags of 300/1 with unit 2 give
        // 300 × 300 dpi.
        if (x <= 0 || y <= 0 || unit == 1)
            return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
        return new Dpi(x, y, unit == 3 ? ResolutionUnit.DOTS_PER_CENTIMETERS : ResolutionUnit.DOTS_PER_INCH);
    }

    /**
     * "300/1" gives 300.0 and "72" gives 72.0. A zero denominator gives 0, which resolution then
     * treats as missing.
     */
    private static double rational(String text) {
        int slash = text.indexOf('/');
        if (slash < 0)
            return Double.parseDouble(text);
        double d = Double.parseDouble(text.substring(slash + 1));
        return d == 0 ? 0 : Double.parseDouble(text.substring(0, slash)) / d;
    }

    @Override
    public AtalaImage read(ImageInputStream stream, ProgressEventHandler progress) throws IOException {
        return read(stream, 0, progress);
    }

    @Override
    public AtalaImage read(ImageInputStream stream, int frame, ProgressEventHandler progress) throws IOException {
        ImageReader reader = reader(stream);
        try {
            // The whole page is decoded first, so progress is reported once, at full height.
            AtalaImage image = BufferedImageConverter.toAtalaImage(reader.read(frame));
            image.setResolution(resolution(reader, frame));
            if (progress != null)
                progress.reportProgress(new ProgressEvent(this, image.getHeight(), image.getHeight()));
            return image;
        } finally {
            reader.dispose();
        }
    }
}
