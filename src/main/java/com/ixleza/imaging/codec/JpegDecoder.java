/*
 * Wraps the Java Image I/O JPEG reader: each call makes a new reader on the stream, works only on
 * image 0, and disposes the reader in a finally block. The component count picks the pixel format.
 * Four-component data is copied sample by sample from the raw raster into a CMYK image, while
 * other images go through BufferedImageConverter. Resolution comes from the JFIF APP0 node of the
 * native metadata tree, falling back to 96 dpi.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads baseline and progressive JPEG images with the Java runtime's JPEG reader: gray images as
 * 8-bit gray, colour as 24-bit BGR, four-component images as CMYK; the JFIF density gives the
 * resolution.
 */
public class JpegDecoder extends ImageDecoder {

    public JpegDecoder() {
    }

    @Override
    public boolean isValidFormat(ImageInputStream stream) throws IOException {
        // Checks the SOI marker and the 0xFF that starts the next marker; the reads move the
        // stream forward by up to three bytes, and && stops at the first mismatch.
        return stream.read() == 0xff && stream.read() == 0xd8 && stream.read() == 0xff;
    }

    private static ImageReader reader(ImageInputStream stream) throws CodecException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
        if (!readers.hasNext())
            throw new CodecException("No JPEG reader");
        ImageReader reader = readers.next();
        // Forward-only seeking with metadata kept, since resolution() needs the JFIF node; the
        // first JPEG reader the registry returns is used.
        reader.setInput(stream, true, false);
        return reader;
    }

    private static int components(ImageReader reader) throws IOException {
        ImageTypeSpecifier type = reader.getRawImageType(0);
        // When the reader reports no raw image type, the image is taken to have four components
        // (CMYK).
        return type == null ? 4 : type.getNumBands();
    }

    private static PixelFormat formatFor(int components) {
        return components == 1 ? PixelFormat.PIXEL_8BPP_GRAYSCALE
                : components == 4 ? PixelFormat.PIXEL_32BPP_CMYK : PixelFormat.PIXEL_24BPP_BGR;
    }

    private static Dpi resolution(ImageReader reader) throws IOException {
        IIOMetadata metadata = reader.getImageMetadata(0);
        if (metadata != null && metadata.getNativeMetadataFormatName() != null) {
            Node jfif = find(metadata.getAsTree(metadata.getNativeMetadataFormatName()), "app0JFIF");
            if (jfif != null) {
                NamedNodeMap a = jfif.getAttributes();
                // resUnits 1 is dots per inch and 2 is dots per centimetre; 0 (aspect ratio only)
                // or any other value falls through to the 96 dpi default, so Xdensity 1, Ydensity
                // 1, resUnits 0 gives 96 x 96.
                int unit = Integer.parseInt(a.getNamedItem("resUnits").getNodeValue());
                double x = Double.parseDouble(a.getNamedItem("Xdensity").getNodeValue());
                double y = Double.parseDouble(a.getNamedItem("Ydensity").getNodeValue());
                if (unit == 1)
                    return new Dpi(x, y, ResolutionUnit.DOTS_PER_INCH);
                if (unit == 2)
                    return new Dpi(x, y, ResolutionUnit.DOTS_PER_CENTIMETERS);
            }
        }
        return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    }

    private static Node find(Node node, String name) {
        // Depth-first, pre-order search that returns the first node with the name, or null.
        if (name.equals(node.getNodeName()))
            return node;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            Node found = find(child, name);
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        ImageReader reader = reader(stream);
        try {
            // Only frame 0 is examined, the frame count is given as 1, and no compression object
            // is reported.
            return new ImageInfo(new Dimension(reader.getWidth(0), reader.getHeight(0)), formatFor(components(reader)),
                    resolution(reader), 1, null);
        } finally {
            reader.dispose();
        }
    }

    @Override
    public AtalaImage read(ImageInputStream stream, ProgressEventHandler progress) throws IOException {
        ImageReader reader = reader(stream);
        try {
            AtalaImage image;
            if (components(reader) == 4) {
                // Raw raster samples are copied without colour conversion; each int sample is cast
                // to a byte, keeping its low 8 bits, four per pixel in raster band order.
                Raster raster = reader.readRaster(0, null);
                image = new AtalaImage(raster.getWidth(), raster.getHeight(), PixelFormat.PIXEL_32BPP_CMYK);
                PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
                try {
                    int[] pixels = new int[4 * raster.getWidth()];
                    for (int y = 0; y < raster.getHeight(); y++) {
                        raster.getPixels(raster.getMinX(), raster.getMinY() + y, raster.getWidth(), 1, pixels);
                        byte[] row = accessor.acquireScanline(y);
                        for (int i = 0; i < pixels.length; i++)
                            row[i] = (byte) pixels[i];
                    }
                } finally {
                    accessor.release();
                }
            } else {
                image = BufferedImageConverter.toAtalaImage(reader.read(0));
            }
            // Both paths get the JFIF density; progress is reported once, as all rows done,
            // because decoding happens inside the reader.
            image.setResolution(resolution(reader));
            if (progress != null)
                progress.reportProgress(new ProgressEvent(this, image.getHeight(), image.getHeight()));
            return image;
        } finally {
            reader.dispose();
        }
    }
}
