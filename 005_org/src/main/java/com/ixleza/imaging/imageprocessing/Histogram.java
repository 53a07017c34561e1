/*
 * Counts the pixel values of an image over a rectangle, either as per-pixel brightness or as the
 * raw samples of one channel; an empty rectangle means the whole image. Both entry points check
 * the image and its format, then allocate 256 bins for byte samples or 65536 for 16-bit samples.
 * They read the region row by row through a pixel accessor and report per-row progress to the
 * optional handler. Brightness for indexed formats is handed to the channel histogram of channel
 * 0. The image, area and handler fields are read on each call, so a setter affects only later
 * calls.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Rectangle;

public class Histogram {

    private AtalaImage image;
    private ProgressEventHandler progress;
    /**
     * An empty rectangle means the whole image; both histogram methods substitute the full bounds
     * at call time.
     */
    private Rectangle area = new Rectangle();

    public Histogram(AtalaImage image) {
        this.image = image;
    }

    /**
     * Copies area so later edits to the caller's rectangle do not change the region.
     */
    public Histogram(AtalaImage image, Rectangle area) {
        this.image = image;
        this.area = new Rectangle(area);
    }

    public Histogram(AtalaImage image, ProgressEventHandler handler) {
        this.image = image;
        this.progress = handler;
    }

    public Histogram(AtalaImage image, Rectangle area,
            ProgressEventHandler handler) {
        this.image = image;
        this.area = new Rectangle(area);
        this.progress = handler;
    }

    public final AtalaImage getImage() {
        return image;
    }

    public final void setImage(AtalaImage value) {
        image = value;
    }

    public final ProgressEventHandler getProgress() {
        return progress;
    }

    public final void setProgress(ProgressEventHandler value) {
        progress = value;
    }

    public final Rectangle getArea() {
        return area;
    }

    /**
     * Null resets to the empty rectangle, which selects the whole image.
     */
    public final void setArea(Rectangle value) {
        area = value == null ? new Rectangle() : new Rectangle(value);
    }

    public final int[] getBrightnessHistogram() throws IllegalArgumentException,
            IncompatiblePixelFormatException {
        // Both the image and its pixel memory must exist; otherwise the else branch throws
        // IllegalArgumentException.
        if (image != null && image.getPixelMemory() != null) {
            // Only these formats pass; any other, such as formats with alpha or 32bpp BGR, fails
            // with IncompatiblePixelFormatException before any pixels are read.
            switch (image.getPixelFormat()) {
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
            case PIXEL_1BPP_INDEXED:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_24BPP_BGR:
            case PIXEL_48BPP_BGR:
            case PIXEL_32BPP_CMYK:
                break;
            default:
                throw new IncompatiblePixelFormatException(messages[0]);
            }

            // Indexed pixels hold palette positions rather than colors, so their counts come from
            // channel 0's raw samples, and that method applies its own 8-bit minimum depth check.
            if (image.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED
                    || image.getPixelFormat() == PixelFormat.PIXEL_4BPP_INDEXED
                    || image.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
                return getChannelHistogram(0);
            int[] hist = null;
            // Multi-byte formats hold 16-bit samples, so luminance can reach 65535 and needs 65536
            // bins.
            hist = PixelFormatUtilities.isMultiByte(image.getPixelFormat()) ? new int[65536]
                    : new int[256];

            Rectangle a = this.area.isEmpty() ? new Rectangle(0, 0, image
                    .getWidth(), image.getHeight()) : this.area;

            PixelAccessor acces = null;
            // Bytes per pixel: 6 for 48bpp BGR (three 16-bit samples), 3 for 24bpp BGR.
            int depth = PixelFormatUtilities.bitsPerPixel(image
                    .getPixelFormat()) / 8;
            try {
                acces = image.getPixelMemory().acquirePixelAccessor();
                accumulateRows(acces, (int) a.getMinY(), (int) a.getMinX(),
                        (int) a.getWidth(), (int) a.getHeight(),
                        PixelFormatUtilities.channelsPerPixel(image
                                .getPixelFormat()), hist,
                        PixelFormatUtilities.isMultiByte(image.getPixelFormat()),
                        depth, progress);
            } finally {
                acces.release();
            }
            return hist;
        } else
            throw new IllegalArgumentException(messages[1]);
    }
    
    /**
     * Reads height rows starting at startLine, starting each row at byte start * bytesPerPixel. It
     * adds one count per pixel at that pixel's luminance, and startLine advances locally with each
     * row.
     */
    private void accumulateRows(PixelAccessor acces, int startLine, int start, int width, int height,
        int channels, int[] data, boolean wideFormat, int bytesPerPixel, ProgressEventHandler handler) {
        byte[] buf = new byte[acces.getRowStride()];
        for (int y = 0; y < height; y++) {
            acces.getReadOnlyScanline(startLine++, buf);
            int loc = start * bytesPerPixel;

            for (int x = 0; x < width; x++) {
                int c1 = 0, c2 = 0, c3 = 0;
                if (wideFormat) {
                    // 16-bit samples are little-endian: bytes 0x34, 0x12 give 0x1234.
                    c1 = (buf[loc + 0] & 0xff) | ((buf[loc + 1] & 0xff)<<8);
                    // With fewer than three channels the first sample stands for all three, and
                    // since the weights sum to 1 the luminance comes out at about the gray value.
                    c2 = channels < 3 ? c1 : (buf[loc + 2] & 0xff) | ((buf[loc + 3] & 0xff)<<8);
                    c3 = channels < 3 ? c1 : (buf[loc + 4] & 0xff) | ((buf[loc + 5] & 0xff)<<8);
                }
                else {
                    c1 = buf[loc + 0] & 0xff;
                    c2 = channels < 3 ? c1 : buf[loc + 1] & 0xff;
                    c3 = channels < 3 ? c1 : buf[loc + 2] & 0xff;
                }
                data[luminance(c1, c2, c3)]++;
                loc += bytesPerPixel;
            }
            if (handler != null) {
                // Progress is reported after each row as y rows done out of height.
                handler.reportProgress(new ProgressEvent(this, y, height));
            }
        }
    }

    /**
     * Weights the third argument 0.299, the second 0.587 and the first 0.114, then truncates
     * toward zero. accumulateRows passes bytes in stored order, so in BGR data blue gets 0.114.
     * Example: B 10, G 20, R 30 gives 1.14 + 11.74 + 8.97 = 21.85, counted in bin 21.
     */
    private final static int luminance(int c0, int c1, int c2) {
        return ((int) ((((0.299 * c2) + (0.587 * c1)) + (0.114 * c0))));
    }

    /**
     * Counts the raw samples of channel c over the area, one bin per possible sample value.
     */
    public final int[] getChannelHistogram(int c) throws IllegalArgumentException {
    
        int[] results = null;
        PixelAccessor acces = null;

        if (!(image == null || image.getPixelMemory() == null)) {
            // we can only do 8bpp and above.
            if (image.getColorDepth() < 8) {
                throw new IncompatiblePixelFormatException(messages[4]);
            }

            int channels = PixelFormatUtilities.channelsPerPixel(image
                    .getPixelFormat());
            boolean multiByte = PixelFormatUtilities.isMultiByte(image
                    .getPixelFormat());
            int depth = PixelFormatUtilities.bitsPerPixel(image
                    .getPixelFormat()) / 8;

            // c must name an existing channel, so an 8bpp grayscale image accepts only 0.
            if (c < 0 || c >= channels)
                throw new IllegalArgumentException(messages[2]);
            // Byte offset of channel c within a pixel, taking channels as equal width: 24bpp BGR
            // with c = 1 gives 1*3/3 = 1. 48bpp BGR with c = 2 gives 2*6/3 = 4, the start of the
            // third 16-bit sample.
            int skip = c * depth / channels;

            // Create a histogram.
            if (multiByte) {
                results = new int[65536];
            } else {
                results = new int[256];
            }

            Rectangle a = this.area.isEmpty() ? new Rectangle(0, 0, image
                    .getWidth(), image.getHeight()) : this.area;
            try {
                int width = (int) a.getWidth();
                int height = (int) a.getHeight();
                int cx = (int) a.getMinX();
                int cy = (int) a.getMinY();

                acces = image.getPixelMemory().acquirePixelAccessor();
                byte[] buf = new byte[acces.getRowStride()];

                for (int y = 0; y < height; y++) {
                    // cy advances per row, so rows are read top to bottom, and loc restarts at the
                    // area's left edge for each row.
                    acces.getReadOnlyScanline(cy++, buf);
                    int loc = cx * depth;

                    for (int x = 0; x < width; x++) {
                        if (multiByte) {
                            // Same little-endian pairing as accumulateRows: low byte at skip, high
                            // byte at skip + 1.
                            int data = (buf[loc + skip + 0] & 0xff)
                                    | ((buf[loc + skip + 1] & 0xff) << 8);
                            results[data]++;
                        } else {
                            int data = buf[loc + skip + 0] & 0xff;
                            results[data]++;
                        }
                        loc += depth;
                    }
                    if (null != progress)
                        progress.reportProgress(new ProgressEvent(this, y,
                                height));
                }
            } finally {
                // Guarded because acquisition may have thrown before acces was set.
                if (acces != null)
                    acces.release();
            }
        } else
            throw new IllegalArgumentException(messages[3]);
        return results;
    }

    /**
     * Built at class load; the checks above pick entries by index.
     */
    private final static String messages[] = {
            decode(""), decode(""), decode(""), decode(""), decode("") };

    // Message texts are stored with each character XOR-ed against a five-value key.
    private static String decode(String text) {
        // Position i is XORed with the key chosen by i % 5 and the result is interned; because XOR
        // undoes itself, running the loop twice returns the input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 68;
                break;
            case 1:
                key = 89;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 24;
                break;
            default:
                key = 57;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
