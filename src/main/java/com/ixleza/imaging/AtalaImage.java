package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.imaging.memory.PixelMemoryFactory;
import com.ixleza.imaging.memory.PixelMemoryFactoryParameters;
import com.ixleza.shared.Disposable;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

/**
 * An image in memory: its size, pixel format, pixels (rows of {@link PixelFormatUtilities#rowStride}
 * bytes), palette for indexed formats, resolution and colour profile.
 */
public class AtalaImage implements Cloneable, Disposable {
    private int width;
    private int height;
    private PixelFormat pixelFormat;
    private PixelMemory pixelMemory;
    private Palette palette;
    private ColorProfile colorProfile;
    private Dpi resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);

    /** A new image of the size and format, all bits zero (the first palette entry or black). */
    public AtalaImage(int width, int height, PixelFormat pixelFormat) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException(width + "x" + height);
        if (pixelFormat == null)
            throw new IllegalArgumentException("pixelFormat");
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        int stride = PixelFormatUtilities.rowStride(pixelFormat, width);
        this.pixelMemory = PixelMemoryFactory.getFactory().allocate(new PixelMemoryFactoryParameters(height, stride));
        if (PixelFormatUtilities.isColorMapped(pixelFormat)) {
            if (pixelFormat == PixelFormat.PIXEL_1BPP_INDEXED)
                palette = new Palette(PaletteType.BLACK_AND_WHITE);
            else
                palette = grayPalette(1 << PixelFormatUtilities.bitsPerPixel(pixelFormat));
        }
    }

    /** A new image of the size and format filled with the colour. */
    public AtalaImage(int width, int height, PixelFormat pixelFormat, Color fill) {
        this(width, height, pixelFormat);
        int index = palette == null ? 0 : palette.getClosestPaletteIndex(fill);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                setPixelColor(x, y, fill, index);
    }

    /** A new image of the size and format with every byte set to the value. */
    public AtalaImage(int width, int height, PixelFormat pixelFormat, byte fill) {
        this(width, height, pixelFormat);
        PixelAccessor accessor = pixelMemory.acquirePixelAccessor();
        try {
            for (int y = 0; y < height; y++)
                java.util.Arrays.fill(accessor.acquireScanline(y), fill);
        } finally {
            accessor.release();
        }
    }

    private static Palette grayPalette(int size) {
        Palette p = new Palette(size);
        for (int i = 0; i < size; i++) {
            int v = size == 1 ? 0 : i * 255 / (size - 1);
            p.setEntry(i, new Color(v, v, v));
        }
        return p;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Dimension getSize() {
        return new Dimension(width, height);
    }

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public int getColorDepth() {
        return PixelFormatUtilities.bitsPerPixel(pixelFormat);
    }

    public int getRowStride() {
        return pixelMemory.getRowStride();
    }

    public PixelMemory getPixelMemory() {
        return pixelMemory;
    }

    public Palette getPalette() {
        return palette;
    }

    public void setPalette(Palette value) {
        palette = value;
    }

    public ColorProfile getColorProfile() {
        return colorProfile;
    }

    public void setColorProfile(ColorProfile value) {
        colorProfile = value;
    }

    public Dpi getResolution() {
        return resolution;
    }

    public void setResolution(Dpi value) {
        resolution = value;
    }

    /** A new image of the size with this image's format, palette, resolution and profile. */
    public AtalaImage getAllocatedCopy(Dimension size) {
        AtalaImage copy = new AtalaImage(size.width, size.height, pixelFormat);
        copy.palette = palette == null ? null : palette.clone();
        copy.colorProfile = colorProfile;
        copy.resolution = resolution;
        return copy;
    }

    /** A copy of this image in another pixel format. */
    public AtalaImage getChangedPixelFormat(PixelFormat format) {
        AtalaImage target = new AtalaImage(width, height, format);
        target.resolution = resolution;
        if (PixelFormatUtilities.isColorMapped(format) && PixelFormatUtilities.isColorMapped(pixelFormat)
                && PixelFormatUtilities.bitsPerPixel(format) >= PixelFormatUtilities.bitsPerPixel(pixelFormat)) {
            Palette p = new Palette(1 << PixelFormatUtilities.bitsPerPixel(format));
            for (int i = 0; i < palette.size(); i++)
                p.setEntry(i, palette.getEntry(i));
            target.palette = p;
        }
        boolean keepIndex = target.palette != null && PixelFormatUtilities.isColorMapped(pixelFormat);
        PixelAccessor in = pixelMemory.acquirePixelAccessor();
        PixelAccessor out = target.pixelMemory.acquirePixelAccessor();
        try {
            byte[] row = new byte[in.getRowStride()];
            for (int y = 0; y < height; y++) {
                in.getReadOnlyScanline(y, row);
                byte[] outRow = out.acquireScanline(y);
                for (int x = 0; x < width; x++) {
                    Color c = readPixel(pixelFormat, palette, row, x);
                    int index = keepIndex ? readIndex(pixelFormat, row, x)
                            : target.palette == null ? 0 : target.palette.getClosestPaletteIndex(c);
                    writePixel(format, outRow, x, c, index);
                }
            }
        } finally {
            in.release();
            out.release();
        }
        return target;
    }

    /**
     * The channels of the image as separate gray images (8 or 16 bits, as the channel), at the
     * channel's place in the array; channels not asked for are null.
     */
    public AtalaImage[] splitChannels(EnumSet<Channels> channels) {
        int count = PixelFormatUtilities.channelsPerPixel(pixelFormat);
        int channelBytes = PixelFormatUtilities.bitsPerChannel(pixelFormat) / 8;
        int pixelBytes = PixelFormatUtilities.bitsPerPixel(pixelFormat) / 8;
        if (PixelFormatUtilities.isColorMapped(pixelFormat) || channelBytes == 0)
            throw new IncompatiblePixelFormatException(pixelFormat.toString());
        AtalaImage[] result = new AtalaImage[Math.max(count, Channels.values().length)];
        PixelAccessor in = pixelMemory.acquirePixelAccessor();
        try {
            byte[] row = new byte[in.getRowStride()];
            for (Channels channel : channels) {
                int c = channel.ordinal();
                if (c >= count)
                    throw new IllegalArgumentException(channel + " of " + pixelFormat);
                AtalaImage plane = new AtalaImage(width, height,
                        channelBytes == 2 ? PixelFormat.PIXEL_16BPP_GRAYSCALE : PixelFormat.PIXEL_8BPP_GRAYSCALE);
                plane.resolution = resolution;
                PixelAccessor out = plane.pixelMemory.acquirePixelAccessor();
                try {
                    for (int y = 0; y < height; y++) {
                        in.getReadOnlyScanline(y, row);
                        byte[] target = out.acquireScanline(y);
                        for (int x = 0; x < width; x++)
                            System.arraycopy(row, x * pixelBytes + c * channelBytes, target, x * channelBytes, channelBytes);
                    }
                } finally {
                    out.release();
                }
                result[c] = plane;
            }
        } finally {
            in.release();
        }
        return result;
    }

    /** The colour of the pixel at x, y. */
    public Color getPixelColor(int x, int y) {
        PixelAccessor accessor = pixelMemory.acquirePixelAccessor();
        try {
            return readPixel(pixelFormat, palette, accessor.getReadOnlyScanline(y), x);
        } finally {
            accessor.release();
        }
    }

    /** Sets the pixel at x, y to the colour (the nearest palette entry for indexed formats). */
    public void setPixelColor(int x, int y, Color color) {
        setPixelColor(x, y, color, palette == null ? 0 : palette.getClosestPaletteIndex(color));
    }

    private void setPixelColor(int x, int y, Color color, int index) {
        PixelAccessor accessor = pixelMemory.acquirePixelAccessor();
        try {
            writePixel(pixelFormat, accessor.acquireScanline(y), x, color, index);
        } finally {
            accessor.release();
        }
    }

    private static int readIndex(PixelFormat format, byte[] row, int x) {
        switch (format) {
        case PIXEL_1BPP_INDEXED:
            return (row[x >> 3] >> (7 - (x & 7))) & 1;
        case PIXEL_4BPP_INDEXED:
            return (x & 1) == 0 ? (row[x >> 1] >> 4) & 0x0f : row[x >> 1] & 0x0f;
        default:
            return row[x] & 0xff;
        }
    }

    private static Color readPixel(PixelFormat format, Palette palette, byte[] row, int x) {
        switch (format) {
        case PIXEL_1BPP_INDEXED:
        case PIXEL_4BPP_INDEXED:
        case PIXEL_8BPP_INDEXED:
            return palette.getEntry(readIndex(format, row, x));
        case PIXEL_8BPP_GRAYSCALE: {
            int v = row[x] & 0xff;
            return new Color(v, v, v);
        }
        case PIXEL_16BPP_GRAYSCALE: {
            int v = row[2 * x + 1] & 0xff;
            return new Color(v, v, v);
        }
        case PIXEL_16BPP_GRAYSCALE_ALPHA: {
            int v = row[2 * x] & 0xff;
            return new Color(row[2 * x + 1] & 0xff, v, v, v);
        }
        case PIXEL_24BPP_BGR:
            return new Color(row[3 * x + 2] & 0xff, row[3 * x + 1] & 0xff, row[3 * x] & 0xff);
        case PIXEL_32BPP_BGR:
            return new Color(row[4 * x + 2] & 0xff, row[4 * x + 1] & 0xff, row[4 * x] & 0xff);
        case PIXEL_32BPP_BGRA:
            return new Color(row[4 * x + 3] & 0xff, row[4 * x + 2] & 0xff, row[4 * x + 1] & 0xff, row[4 * x] & 0xff);
        case PIXEL_48BPP_BGR:
            return new Color(row[6 * x + 5] & 0xff, row[6 * x + 3] & 0xff, row[6 * x + 1] & 0xff);
        case PIXEL_64BPP_BGRA:
            return new Color(row[8 * x + 7] & 0xff, row[8 * x + 5] & 0xff, row[8 * x + 3] & 0xff, row[8 * x + 1] & 0xff);
        case PIXEL_32BPP_CMYK: {
            int k = row[4 * x + 3] & 0xff;
            int r = (255 - (row[4 * x] & 0xff)) * (255 - k) / 255;
            int g = (255 - (row[4 * x + 1] & 0xff)) * (255 - k) / 255;
            int b = (255 - (row[4 * x + 2] & 0xff)) * (255 - k) / 255;
            return new Color(r, g, b);
        }
        default:
            throw new IncompatiblePixelFormatException(format.toString());
        }
    }

    private static int gray(Color c) {
        return (c.getR() * 299 + c.getG() * 587 + c.getB() * 114 + 500) / 1000;
    }

    private static void writePixel(PixelFormat format, byte[] row, int x, Color c, int index) {
        switch (format) {
        case PIXEL_1BPP_INDEXED:
            if (index != 0)
                row[x >> 3] |= (byte) (0x80 >> (x & 7));
            else
                row[x >> 3] &= (byte) ~(0x80 >> (x & 7));
            break;
        case PIXEL_4BPP_INDEXED:
            if ((x & 1) == 0)
                row[x >> 1] = (byte) ((row[x >> 1] & 0x0f) | (index << 4));
            else
                row[x >> 1] = (byte) ((row[x >> 1] & 0xf0) | (index & 0x0f));
            break;
        case PIXEL_8BPP_INDEXED:
            row[x] = (byte) index;
            break;
        case PIXEL_8BPP_GRAYSCALE:
            row[x] = (byte) gray(c);
            break;
        case PIXEL_16BPP_GRAYSCALE:
            row[2 * x] = (byte) gray(c);
            row[2 * x + 1] = (byte) gray(c);
            break;
        case PIXEL_16BPP_GRAYSCALE_ALPHA:
            row[2 * x] = (byte) gray(c);
            row[2 * x + 1] = (byte) c.getA();
            break;
        case PIXEL_24BPP_BGR:
            row[3 * x] = (byte) c.getB();
            row[3 * x + 1] = (byte) c.getG();
            row[3 * x + 2] = (byte) c.getR();
            break;
        case PIXEL_32BPP_BGR:
        case PIXEL_32BPP_BGRA:
            row[4 * x] = (byte) c.getB();
            row[4 * x + 1] = (byte) c.getG();
            row[4 * x + 2] = (byte) c.getR();
            row[4 * x + 3] = (byte) (format == PixelFormat.PIXEL_32BPP_BGRA ? c.getA() : 0);
            break;
        case PIXEL_48BPP_BGR:
        case PIXEL_64BPP_BGRA: {
            int n = format == PixelFormat.PIXEL_48BPP_BGR ? 3 : 4;
            int[] v = { c.getB(), c.getG(), c.getR(), c.getA() };
            for (int i = 0; i < n; i++) {
                row[2 * (n * x + i)] = (byte) v[i];
                row[2 * (n * x + i) + 1] = (byte) v[i];
            }
            break;
        }
        case PIXEL_32BPP_CMYK: {
            int k = 255 - Math.max(c.getR(), Math.max(c.getG(), c.getB()));
            int d = 255 - k;
            row[4 * x] = (byte) (d == 0 ? 0 : (d - c.getR()) * 255 / d);
            row[4 * x + 1] = (byte) (d == 0 ? 0 : (d - c.getG()) * 255 / d);
            row[4 * x + 2] = (byte) (d == 0 ? 0 : (d - c.getB()) * 255 / d);
            row[4 * x + 3] = (byte) k;
            break;
        }
        default:
            throw new IncompatiblePixelFormatException(format.toString());
        }
    }

    /** This image as a Java image of ARGB pixels. */
    public BufferedImage toBufferedImage() {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        PixelAccessor accessor = pixelMemory.acquirePixelAccessor();
        try {
            byte[] row = new byte[accessor.getRowStride()];
            for (int y = 0; y < height; y++) {
                accessor.getReadOnlyScanline(y, row);
                for (int x = 0; x < width; x++)
                    result.setRGB(x, y, readPixel(pixelFormat, palette, row, x).toArgb());
            }
        } finally {
            accessor.release();
        }
        return result;
    }

    /** A 32-bit BGRA image (24-bit BGR where the Java image has no alpha) of the Java image's pixels. */
    public static AtalaImage fromBufferedImage(BufferedImage source) {
        PixelFormat format = source.getColorModel().hasAlpha() ? PixelFormat.PIXEL_32BPP_BGRA : PixelFormat.PIXEL_24BPP_BGR;
        AtalaImage image = new AtalaImage(source.getWidth(), source.getHeight(), format);
        PixelAccessor accessor = image.pixelMemory.acquirePixelAccessor();
        try {
            for (int y = 0; y < image.height; y++) {
                byte[] row = accessor.acquireScanline(y);
                for (int x = 0; x < image.width; x++)
                    writePixel(format, row, x, Color.FromARGB(source.getRGB(x, y)), 0);
            }
        } finally {
            accessor.release();
        }
        return image;
    }

    @Override
    public Object clone() {
        AtalaImage copy;
        try {
            copy = (AtalaImage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy.pixelMemory = (PixelMemory) pixelMemory.clone();
        copy.palette = palette == null ? null : palette.clone();
        return copy;
    }

    public void dispose() {
        if (pixelMemory != null)
            pixelMemory.dispose();
    }
}
