package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/** A class representing a stream and an individual frame within that stream.
 * The associated stream should be open and positioned at the start of the
 * associated page until the encapsulated frame/page has been decoded.
 */
public class TiffPage {

    private ImageInputStream stream;
    private int frame;
    private Dimension size;
    private Dpi resolution;
    private PixelFormat pixelFormat;

    private static final String[] messages;

    static {
        String[] encoded = { "", "", "", "", "", "" };
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // the message table is stored XOR-obfuscated with a five-value rolling key
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 13;
                        break;
                    default:
                        key = 74;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            messages[index] = new String(chars).intern();
        }
    }

    /** Constructs a TIFF Page that is already encoded in the stream. */
    TiffPage(ImageInputStream stream, int frame, Dimension size,
             PixelFormat pixelFormat, Dpi resolution)
    {
        ImagingProduct.checkLicense();
        if (stream == null) {
            throw new IllegalArgumentException(messages[4]);
        }
        if (frame < 0) {
            throw new IllegalArgumentException(messages[5]);
        }
        this.stream = stream;
        this.frame = frame;
        this.size = new Dimension(size);
        this.pixelFormat = pixelFormat;
        this.resolution = new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
    }

    /** Constructs a TiffPage that will be encoded once it is added to a
     * TIFF document.
     * @param image the source data to use for this page
     */
    public TiffPage(AtalaImage image)
        throws IOException
    {
        this(image, TiffCompression.DEFAULT);
    }

    /** Constructs a TiffPage that will be encoded once it is added to a
     * TIFF document.  This constructor permits one to selectively control
     * compression on a per-page basis.
     * <b>NOTE:</b> Some compression options only work with certain pixel formats.
     * @param image the source data to use for this page
     */
    public TiffPage(AtalaImage image, TiffCompression compression)
        throws IOException
    {
        if (image == null) {
            throw new IllegalArgumentException(messages[1]);
        }
        TiffEncoder encoder = new TiffEncoder(compression);

        if (!encoder.isPixelFormatSupported(image.getPixelFormat())) {
            throw new IllegalArgumentException(messages[2] + image.getPixelFormat() + messages[0]);
        }

        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream writer = new MemoryCacheImageOutputStream(memoryStream);

        boolean tempFlush = encoder.getFlushStreamOnSave();

        try {
            if (!tempFlush) {
                encoder.setFlushStreamOnSave(true);
            }

            encoder.save(writer, image, null);
        }
        catch(Exception e) {
            throw new IllegalArgumentException(messages[3]);
        }
        finally {
            if (encoder.getFlushStreamOnSave() != tempFlush) {
                encoder.setFlushStreamOnSave(tempFlush);
            }
        }

        ByteArrayInputStream memoryInput = new ByteArrayInputStream(memoryStream.toByteArray());

        this.stream = new MemoryCacheImageInputStream(memoryInput);
        this.frame = 0;
        this.size = new Dimension(image.getWidth(), image.getHeight());
        this.resolution = image.getResolution();
        this.pixelFormat = image.getPixelFormat();
    }

    /** Returns the stream that contains the encoded data for the page's
     * image. */
    public final ImageInputStream getStream() { return stream; }

    /** Returns the frame number that is addressed by this page. */
    public final int getFrame() { return frame; }

    /** Returns the size of the source image for this page. */
    public final Dimension getSize() { return new Dimension(size); }

    /** Returns the pixel format of this page. */
    public final PixelFormat getPixelFormat() { return pixelFormat; }

    /** Returns the resolution of this page. */
    public final Dpi getResolution() {
        return new Dpi(resolution.getX(), resolution.getY(), resolution.getUnits());
    }
}
