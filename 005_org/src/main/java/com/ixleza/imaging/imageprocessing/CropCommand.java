/*
 * Crops an image to a rectangle by copying the part of each source scanline that falls inside the
 * rectangle. verifyProperties clips the stored rectangle to the image bounds and rejects a left or
 * top edge past the image. constructFinalImage allocates an image of the rectangle's size.
 * performActualCommand picks a per-format scanline transform from the rectangle's left edge and
 * width, then streams the rows between its top and bottom edges into the work image it is given.
 * The cropRect field is the state all these steps share.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class CropCommand extends ImageCommand {

    /**
     * Formats the crop accepts; createTransform treats 1- and 4-bit packing specially and every
     * other listed format as whole bytes per pixel.
     */
    static private final PixelFormat[] supportedFormats = {
                    PixelFormat.PIXEL_8BPP_INDEXED,
                    PixelFormat.PIXEL_4BPP_INDEXED,
                    PixelFormat.PIXEL_8BPP_GRAYSCALE,
                    PixelFormat.PIXEL_24BPP_BGR,
                    PixelFormat.PIXEL_32BPP_BGR,
                    PixelFormat.PIXEL_1BPP_INDEXED,
                    PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
                    PixelFormat.PIXEL_16BPP_GRAYSCALE,
                    PixelFormat.PIXEL_48BPP_BGR,
                    PixelFormat.PIXEL_32BPP_BGRA,
                    PixelFormat.PIXEL_64BPP_BGRA,
                    PixelFormat.PIXEL_32BPP_CMYK };
    /**
     * Region to keep, in source pixel coordinates; verifyProperties replaces it with a clipped
     * copy that later steps read.
     */
    private Rectangle cropRect;

    /**
     * Copies the argument so later edits to the caller's Rectangle do not move the crop; the
     * license check runs before anything is stored.
     */
    public CropCommand(Rectangle rect) {
        ImagingProduct.checkLicense();
        cropRect = new Rectangle(rect);
    }

    public Rectangle getCropRect() {
        return cropRect;
    }

    /**
     * Rejects null, empty and sub-pixel rectangles (width or height under 1 after truncation to
     * int), then stores a copy.
     */
    public void setCropRect(Rectangle value) {
        if (value == null)
            throw new IllegalArgumentException(messages[3]);
        if (value.isEmpty())
            throw new IllegalArgumentException(messages[4]);
        if ((int)value.getWidth() < 1 || (int)value.getHeight() < 1)
            throw new IllegalArgumentException(messages[2]);
        cropRect = new Rectangle(value);
    }

    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }
    
    /**
     * Throws only when the left or top edge lies past the last column or row; otherwise it clips.
     * Example: on a 100x80 image, (-10, 5, 50, 100) gives x 0, y 5, right min(40,100)=40, bottom
     * min(105,80)=80, so (0, 5, 40, 75).
     */
    @Override
    protected void verifyProperties(AtalaImage image) {
        if ((int)cropRect.getX() > (image.getWidth() - 1))
            throw new IllegalArgumentException(messages[1]);
        if ((int)cropRect.getY() > (image.getHeight() - 1))
            throw new IllegalArgumentException(messages[0]);
        int x = Math.max(0, (int)cropRect.getX());
        int y = Math.max(0, (int)cropRect.getY());
        int right = Math.min((int)cropRect.getMaxX(), image.getWidth());
        int bottom = Math.min((int)cropRect.getMaxY(), image.getHeight());
        cropRect = new Rectangle(x, y, right - x, bottom - y);
    }
    
    /**
     * Output size comes straight from cropRect, so it matches the clipped region once
     * verifyProperties has run.
     */
    protected AtalaImage constructFinalImage(AtalaImage image) {
        return image.getAllocatedCopy(new Dimension((int)cropRect.getWidth(), (int)cropRect.getHeight()));
    }
    
    private final ScanlineTransform createTransform(PixelFormat fmt, int loc, int width)
        throws IllegalArgumentException {
        switch (fmt) {
        case PIXEL_1BPP_INDEXED:
            // A 1-bit start that is a multiple of 8 begins a whole byte; loc 16 and width 10 give
            // byte 2 and (10+7)/8 = 2 bytes, rounding up to cover a partial last byte.
            if ((loc & 7) == 0) {
                return new ByteAlignedTransform(this, loc / 8, (width + 7)/8);
            }
            else {
                return new BitPackedTransform(this, loc, width);
            }
        case PIXEL_4BPP_INDEXED:
            // An odd 4-bit start begins mid-byte and needs nibble handling; an even one, such as
            // loc 6 with width 5, starts at byte 3 and takes (5+1)/2 = 3 bytes.
            if ((loc & 1) == 1) {
                return new PackedNibbleTransform(this, loc, width);
            }
            else {
                return new ByteAlignedTransform(this, loc / 2, (width + 1)/2); 
            }
        default:
            // Whole-byte formats scale both values by bytes per pixel; for 24bpp, loc 10 and width
            // 4 give offset 30 and 12 bytes.
            int pixelBytes = PixelFormatUtilities.bitsPerPixel(fmt) / 8;
            return new ByteAlignedTransform(this, loc * pixelBytes, width * pixelBytes);
        }
    }

    /**
     * Each source row from y0 to y1-1 is paired with the next output scanline, so rows must be
     * visited in ascending order as here; buf is reused for every row.
     */
    private final void transformScanlines(PixelAccessor acces, byte[] buf, PixelAccessor outAcces, int y0, int y1, ScanlineTransform xform) {
        for (int i = y0; i < y1; i++) {
            acces.getReadOnlyScanline(i, buf);
            xform.transform(buf, outAcces.acquireNextScanline());
            // the result of the progress report is ignored
            if (ProgressHelper.makeProgress(getProgress(), this, i-y0, y1-y0)) {
            }
        }
    }
    
    @Override
    protected AtalaImage performActualCommand(AtalaImage image, AtalaImage workImage,
            Rectangle workRoi, AtomicReference<ImageResults> results) {
        // The transform depends only on format and horizontal extent, so one instance serves every
        // row.
        ScanlineTransform xform = createTransform(image.getPixelFormat(), (int)cropRect.getX(), (int)cropRect.getWidth());
        PixelAccessor outAcces = null;
        PixelAccessor acces = null;
        // Both accessors start null so the finally block disposes only those actually acquired,
        // even if the second acquisition throws.
        try {
            outAcces = workImage.getPixelMemory().acquirePixelAccessor();
            acces = image.getPixelMemory().acquirePixelAccessor();
            // Holds one full source row; the transform selects the cropped span from it.
            byte buf[] = new byte[acces.getRowStride()];
            transformScanlines(acces, buf, outAcces, (int)cropRect.getY(), (int)cropRect.getMaxY(), xform);
        }
        finally {
            if (outAcces != null)
                outAcces.dispose();
            if (acces != null)
                acces.dispose();
        }
        return null;
    }

    /**
     * Built once at class load; the argument checks pick entries by index.
     */
    private static final String messages[] = {
            decode(""), decode(""), decode(""), decode(""), decode("") };

    // Message texts are stored with each character XOR-ed against a five-value key.
    private static String decode(String text) {
        // Position i uses the key chosen by i % 5, so i = 6 takes the second key. XOR undoes
        // itself, so the same loop both encodes and decodes. Interning lets equal texts share one
        // instance.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 29;
                break;
            case 1:
                key = 96;
                break;
            case 2:
                key = 9;
                break;
            case 3:
                key = 11;
                break;
            default:
                key = 27;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
