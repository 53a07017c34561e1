/*
 * Scales a source rectangle of an image to a destination size using a chosen ResampleMethod.
 * verifyProperties fixes finalSize, which is either the requested destSize or, when destSize is
 * 0x0, a size whose longer side equals maxSize. constructFinalImage and performActualCommand both
 * read finalSize, so they depend on verifyProperties having run first. selectPreferredPixelFormat
 * steers indexed and 4 bpp formats toward formats the resamplers handle. performActualCommand
 * turns DEFAULT into a concrete method and dispatches by pixel format to a 1 bpp, 8 bpp palette or
 * continuous path, each of which acquires its pixel accessors and disposes them in a finally
 * block.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.internals.ImagingUtil;
import com.ixleza.imaging.internals.RowBuffer;
import com.ixleza.imaging.internals.resample.AreaAverageMap16;
import com.ixleza.imaging.internals.resample.AreaAverageMap8;
import com.ixleza.imaging.internals.resample.AreaAverageRescaler16;
import com.ixleza.imaging.internals.resample.AreaAverageRescaler8;
import com.ixleza.imaging.internals.resample.BilinearMap16;
import com.ixleza.imaging.internals.resample.BilinearMap8;
import com.ixleza.imaging.internals.resample.BilinearMapColormapped;
import com.ixleza.imaging.internals.resample.BilinearRescaler16;
import com.ixleza.imaging.internals.resample.BilinearRescaler8;
import com.ixleza.imaging.internals.resample.BinaryResampler;
import com.ixleza.imaging.internals.resample.ColormappedRescaler;
import com.ixleza.imaging.internals.resample.FilterResampler;
import com.ixleza.imaging.internals.resample.GenericResampler;
import com.ixleza.imaging.internals.resample.LinearMap16;
import com.ixleza.imaging.internals.resample.LinearMap8;
import com.ixleza.imaging.internals.resample.LinearRescaler16;
import com.ixleza.imaging.internals.resample.LinearRescaler8;
import com.ixleza.imaging.internals.resample.NearestNeighborMap;
import com.ixleza.imaging.internals.resample.NearestNeighborRescaler16;
import com.ixleza.imaging.internals.resample.NearestNeighborRescaler8;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.internals.resample.ResampleFilters;
import com.ixleza.imaging.internals.resample.Rescaler;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scales the image to a different size.
 */
public class ResampleCommand extends ImageCommand {
    /**
     * Always holds a private copy of the caller's rectangle; the empty rectangle used by the
     * shorter constructors is passed through ImagingUtil.correctRect against the source before any
     * use.
     */
    private Rectangle sourceRect;
    /**
     * A size of exactly 0x0 is the signal verifyProperties checks to size the output from maxSize
     * instead; only the method-only constructors can produce it, because validateDimension rejects
     * any side below 1.
     */
    private Dimension destSize;
    private Dimension finalSize; // the dest size for the image being resampled
    private ResampleMethod method;
    /**
     * Starts at 0 and can only be raised through setMaxSize, which rejects values below 1; it is
     * read only when destSize is 0x0.
     */
    private int maxSize;

    /**
     * Filled once by the static initializer below and returned as the same shared array by
     * getSupportedPixelFormats.
     */
    private static PixelFormat[] supportedPixelFormats;

    /**
     * Create a ResampleCommand with the given target rectangle, target dimension, and resample
     * method.
     *
     * @param srcRect the Rectangle of the source to fill the entire target.
     * @param destSize the Dimension of the target image.
     * @param method The Resampling method to use.
     */
    public ResampleCommand(Rectangle srcRect, Dimension destSize, ResampleMethod method) {
        // Rejects a null rectangle before copying it, and validates and copies destSize, so later
        // changes to the caller's objects do not affect this command.
        if (srcRect == null)
            throw new IllegalArgumentException(strings[8]);
        this.sourceRect = new Rectangle(srcRect);
        this.destSize = validateDimension(destSize);
        this.method = method;
        this.maxSize = 0;
    }

    /**
     * Create a ResampleCommand with the given target dimension, and resample method.  The source
     * rectangle will be the entire source image.
     *
     * @param destSize the Dimension of the target image.
     * @param method The Resampling method to use.
     */
    public ResampleCommand(Dimension destSize, ResampleMethod method) {
        // Delegates with an empty rectangle, which correctRect later adjusts against the actual
        // source.
        this(new Rectangle(0, 0, 0, 0), destSize, method);
    }

    /**
     * Create a ResampleCommand with the given method.  The source rectangle will be the entire
     * source image and the dest size will be proportional to the maximum size.
     *
     * @param method The Resampling method to use.
     */
    public ResampleCommand(ResampleMethod method) {
        // Assigns fields directly rather than going through validateDimension, because the 0x0
        // size it stores would fail that check; setMaxSize must then be called, or
        // verifyProperties computes a 0-pixel side and throws.
        this.sourceRect = new Rectangle(0, 0, 0, 0);
        this.destSize = new Dimension(0, 0);
        this.method = method;
        this.maxSize = 0;
    }

    /**
     * Create a ResampleCommand with the default method.  The source rectangle will be the entire
     * source image and the dest size will be proportional to the maximum size.
     */
    public ResampleCommand() {
        // Same 0x0 setup as the constructor above, with ResampleMethod.DEFAULT chosen later in
        // performActualCommand by format and scale direction.
        this.sourceRect = new Rectangle(0, 0, 0, 0);
        this.destSize = new Dimension(0, 0);
        this.method = ResampleMethod.DEFAULT;
        this.maxSize = 0;
    }

    /**
     * Width and height are truncated to int before the check, so a side of 0 or any negative value
     * throws; null throws as well, and a valid size is returned as a new copy.
     */
    private Dimension validateDimension(Dimension size) {
        if (size == null)
            throw new IllegalArgumentException(strings[11]);
        if ((int) size.getWidth() < 1 || (int) size.getHeight() < 1)
            throw new IllegalArgumentException(strings[12]);
        return new Dimension(size);
    }

    /**
     * Accepts any value of 1 or more; 0 and negatives throw IllegalArgumentException.
     */
    private int validateSize(int size) {
        if (size < 1)
            throw new IllegalArgumentException(strings[5]);
        return size;
    }

    /** Gets the maximum image dimension.
     */
    public final int getMaxSize() {
        return this.maxSize;
    }

    /** Sets the maximum image dimension.
     *  @param newSize is the new maximum image dimension, in pixels.
     */
    public final void setMaxSize(int newSize) {
        // Because validateSize rejects 0, maxSize cannot be reset to its initial 0 once set.
        this.maxSize = validateSize(newSize);
    }

    /** Get the rectangle to resample
     */
    public final Rectangle getSourceRect() {
        return sourceRect;
    }

    /** Set the rectangle to resample
     * @param rect the rectangle to resample
     */
    public final void setSourceRect(Rectangle rect) {
        if (rect == null)
            throw new IllegalArgumentException(strings[13]);
        sourceRect = new Rectangle(rect);
    }

    /**
     * Get the destination image size.
     */
    public final Dimension getDestSize() {
        return destSize;
    }

    /** Set the dest image size.
     * @param newDestSize the new desired destination size
     */
    public final void setDestSize(Dimension newDestSize) {
        // Goes through validateDimension, so this setter cannot restore the 0x0 signal that
        // switches sizing to maxSize.
        destSize = validateDimension(newDestSize);
    }

    /**
     * The method that should be used to resample the image.
     */
    public final ResampleMethod getMethod() {
        return method;
    }

    /** Set the resample method.
     * @param newMethod the new method to use
     */
    public final void setMethod(ResampleMethod newMethod) {
        // Takes effect at the next verifyProperties, selectPreferredPixelFormat and
        // performActualCommand calls, all of which read this field.
        method = newMethod;
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedPixelFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage source) {
        // Works on a copy so that correctRect's adjustment does not alter the stored sourceRect.
        Rectangle srcRect = new Rectangle(sourceRect);
        ImagingUtil.correctRect(source, srcRect);
        // finalSize defaults to the requested size and is replaced below only in the maxSize case.
        finalSize = destSize;
        // we can't upsample in area average mode
        if (method == ResampleMethod.AREA_AVERAGE &&
                (destSize.getWidth() > srcRect.getWidth() || destSize.getHeight() > srcRect.getHeight()))
            throw new IllegalArgumentException(strings[4]);
        // if it was searching on MaxSize
        if (destSize.getWidth() == 0 && destSize.getHeight() == 0) {
            // fit the longer side to maxSize
            Dimension newSize;
            // Scales the shorter side with integer division, for example an 800x600 source with
            // maxSize 200 gives 200x150; a square source takes the else branch and gives 200x200.
            if (source.getWidth() > source.getHeight())
                newSize = new Dimension(maxSize, source.getHeight() * maxSize / source.getWidth());
            else
                newSize = new Dimension(source.getWidth() * maxSize / source.getHeight(), maxSize);
            // Catches a maxSize left at 0 and a very thin source whose short side rounds down to
            // 0, such as 1000x3 with maxSize 200, which gives 200x0.
            if (newSize.getWidth() <= 0 || newSize.getHeight() <= 0)
                throw new IllegalArgumentException(strings[3]);
            finalSize = newSize;
        }
    }

    @Override
    protected PixelFormat selectPreferredPixelFormat(AtalaImage source, PixelFormat proposedPixelFormat,
            PixelFormat[] preferredPixelFormats) {
        // Starts from the proposed format and replaces it with a continuous format whenever an
        // indexed source or an indexed 8 or 1 bpp target meets a method other than
        // NEAREST_NEIGHBOR, BILINEAR or DEFAULT.
        PixelFormat preferredFormat = proposedPixelFormat;
        // indexed sources are only resampled directly with nearest neighbor or bilinear
        if (!PixelFormatUtilities.isContinuous(source.getPixelFormat())) {
            if (method != ResampleMethod.NEAREST_NEIGHBOR &&
                    method != ResampleMethod.BILINEAR &&
                    method != ResampleMethod.DEFAULT)
                preferredFormat = ImagingUtil.getContinuousFormat(source.getPixelFormat(), source.getPalette());
        } else {
            if (method != ResampleMethod.NEAREST_NEIGHBOR) {
                // other methods need a continuous target in place of an indexed one
                if (method != ResampleMethod.BILINEAR && method != ResampleMethod.DEFAULT
                        && (proposedPixelFormat == PixelFormat.PIXEL_8BPP_INDEXED ||
                        proposedPixelFormat == PixelFormat.PIXEL_1BPP_INDEXED))
                    preferredFormat = ImagingUtil.getContinuousFormat(source.getPixelFormat(), source.getPalette());
            }
        }
        // 4bpp is resampled as 8bpp
        if (preferredFormat == PixelFormat.PIXEL_4BPP_INDEXED)
            preferredFormat = PixelFormat.PIXEL_8BPP_INDEXED;
        return preferredFormat;
    }

    @Override
    protected AtalaImage constructFinalImage(AtalaImage source) {
        // Allocates the output at finalSize, so it is only correct after verifyProperties has set
        // that field.
        return source.getAllocatedCopy(finalSize);
    }

    private void resampleMapped(AtalaImage source, AtalaImage dest, Rectangle srcRect, ResampleMethod method) {
        // Both accessors start as null so the finally block disposes only those that were actually
        // acquired, even if the second acquisition or the resampling throws.
        PixelAccessor dstData = null;
        PixelAccessor srcData = null;
        try {
            dstData = dest.getPixelMemory().acquirePixelAccessor();
            srcData = source.getPixelMemory().acquirePixelAccessor();
            // Only NEAREST_NEIGHBOR and BILINEAR reach BinaryResampler for 1 bpp data; the source
            // width is passed as well as the rectangle, and any other method throws
            // IncompatiblePixelFormatException.
            if (method == ResampleMethod.BILINEAR || method == ResampleMethod.NEAREST_NEIGHBOR)
                new BinaryResampler(source.getWidth(), (int) srcRect.getMinX(), (int) srcRect.getMinY(), (int) srcRect.getWidth(),
                        (int) srcRect.getHeight(), dest.getWidth(), dest.getHeight(), srcData, dstData).mapItAll(
                        getProgress(), this);
            else
                throw new IncompatiblePixelFormatException(strings[7]
                        + source.getPixelFormat().toString() + strings[6]);
        } finally {
            // Dispose runs on both the normal and the exception path, so the pixel memory is
            // released even when an unsupported method throws.
            if (dstData != null)
                dstData.dispose();
            if (srcData != null)
                srcData.dispose();
        }
    }

    private void resampleColormapped(AtalaImage source, AtalaImage dest, Rectangle srcRect, ResampleMethod method) {
        PixelAccessor dstData = null;
        PixelAccessor srcData = null;
        try {
            dstData = dest.getPixelMemory().acquirePixelAccessor();
            srcData = source.getPixelMemory().acquirePixelAccessor();
            // Palette pixels take one unit per pixel, so both steps are 1.
            int xStep = 1;
            int yStep = 1;
            // buffer at least 16 rows, more when the source is taller than the destination
            int bufRows = 16;
            // The buffer holds one more row than the integer shrink ratio, for example 1000 source
            // rows into 100 destination rows gives 11 rows; when the source is not taller, the
            // default of 16 is kept.
            if ((int) srcRect.getHeight() > dest.getHeight())
                bufRows = ((int) srcRect.getHeight() / dest.getHeight()) + 1;
            RowBuffer buf = new RowBuffer(srcData, (int) srcRect.getMinX(), (int) srcRect.getMinY(), xStep, yStep, bufRows);
            Rescaler rescaler = null;
            // Nearest neighbor copies palette indices with the 8-bit rescaler, while bilinear
            // needs the source palette so BilinearMapColormapped can blend colours rather than
            // indices.
            switch (method) {
            case NEAREST_NEIGHBOR:
                rescaler = new NearestNeighborRescaler8(new NearestNeighborMap((int) srcRect.getWidth(), (int) srcRect.getHeight(), dest
                        .getWidth(), dest.getHeight()));
                break;
            case BILINEAR:
                rescaler = new ColormappedRescaler(new BilinearMapColormapped((int) srcRect.getWidth(), (int) srcRect.getHeight(), dest
                        .getWidth(), dest.getHeight(), source.getPalette()));
                break;
            default:
                throw new IncompatiblePixelFormatException(strings[9]
                        + source.getPixelFormat().toString() + strings[10]);
            }
            // Drives the chosen rescaler row by row over the destination, pulling source rows
            // through buf and reporting progress against this command.
            GenericResampler.genericResample(dest.getHeight(), dest.getWidth(), rescaler, buf, dstData, xStep, yStep, getProgress(),
                    this);
        } finally {
            if (dstData != null)
                dstData.dispose();
            if (srcData != null)
                srcData.dispose();
        }
    }

    private void resampleContinuous(AtalaImage source, AtalaImage dest, Rectangle srcRect, ResampleMethod method) {
        PixelAccessor dstData = null;
        PixelAccessor srcData = null;
        try {
            dstData = dest.getPixelMemory().acquirePixelAccessor();
            srcData = source.getPixelMemory().acquirePixelAccessor();
            // Bytes per pixel from the bit depth, for example 48 bpp gives 6 and 8 bpp gives 1;
            // this and the channel count set how RowBuffer and the maps stride through each row.
            int elementSize = PixelFormatUtilities.bitsPerPixel(source.getPixelFormat()) / 8;
            int xStep = PixelFormatUtilities.channelsPerPixel(source.getPixelFormat());
            // buffer at least 16 rows, more when the source is taller than the destination
            int bufRows = 16;
            if ((int) srcRect.getHeight() > dest.getHeight())
                bufRows = ((int) srcRect.getHeight() / dest.getHeight()) + 1;
            RowBuffer buf = new RowBuffer(srcData, (int) srcRect.getMinX(), (int) srcRect.getMinY(), elementSize, xStep, bufRows);
            // Filter-function methods go through FilterResampler, which accepts only single-byte
            // formats, so 16-bit-per-channel sources throw IllegalArgumentException here.
            if (method.isFilterFunction()) {
                if (PixelFormatUtilities.isMultiByte(source.getPixelFormat()))
                    throw new IllegalArgumentException(strings[1]);
                ResampleFilter filter = ResampleFilters.getFilter(method);
                FilterResampler resc = new FilterResampler((int) srcRect.getWidth(), (int) srcRect.getHeight(), dest.getWidth(), dest.getHeight(),
                        elementSize, xStep, filter, filter.getFilterConstant());
                resc.processImage(dstData, buf, getProgress(), this);
            } else {
                Rescaler rescaler = null;
                // Every direct method below has an 8-bit and a 16-bit variant, and this flag alone
                // selects between them.
                boolean isMultibyte = PixelFormatUtilities.isMultiByte(source.getPixelFormat());
                switch (method) {
                case NEAREST_NEIGHBOR:
                    if (isMultibyte)
                        rescaler = new NearestNeighborRescaler16(new NearestNeighborMap((int) srcRect.getWidth(),
                                (int) srcRect.getHeight(), dest.getWidth(), dest.getHeight()));
                    else
                        rescaler = new NearestNeighborRescaler8(new NearestNeighborMap((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight()));
                    break;
                case BILINEAR:
                    if (isMultibyte)
                        rescaler = new BilinearRescaler16(new BilinearMap16((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize));
                    else
                        rescaler = new BilinearRescaler8(new BilinearMap8((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize));
                    break;
                case AREA_AVERAGE:
                    if (isMultibyte)
                        rescaler = new AreaAverageRescaler16(new AreaAverageMap16((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize));
                    else
                        rescaler = new AreaAverageRescaler8(new AreaAverageMap8((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize));
                    break;
                case LINEAR:
                    if (isMultibyte)
                        rescaler = new LinearRescaler16(new LinearMap16((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize, xStep));
                    else
                        rescaler = new LinearRescaler8(new LinearMap8((int) srcRect.getWidth(), (int) srcRect
                                .getHeight(), dest.getWidth(), dest.getHeight(), elementSize, xStep));
                    break;
                default:
                    throw new IncompatiblePixelFormatException(method.toString()
                            + strings[2]
                            + source.getPixelFormat().toString()
                            + strings[0]);
                }
                // Same row-driven loop as the palette path, but with the byte element size instead
                // of a step of 1.
                GenericResampler.genericResample(dest.getHeight(), dest.getWidth(), rescaler, buf, dstData, elementSize, xStep,
                        getProgress(), this);
            }
        } finally {
            if (dstData != null)
                dstData.dispose();
            if (srcData != null)
                srcData.dispose();
        }
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage source, AtalaImage dest,
            Rectangle tiledRect, AtomicReference<ImageResults> results) {
        // Copies sourceRect and corrects it again against this source, separately from
        // verifyProperties, so the stored rectangle is never modified.
        AtalaImage newSource = source;
        AtalaImage newDest = dest;
        ResampleMethod newMethod = method;
        Rectangle srcRect = new Rectangle(sourceRect);
        // correct the source rect
        ImagingUtil.correctRect(source, srcRect);
        // for default, convert the method depending on whether
        // we are scaling up or down
        if (method == ResampleMethod.DEFAULT) {
            // 1 and 8 bpp indexed sources always resolve DEFAULT to NEAREST_NEIGHBOR, which both
            // indexed paths accept.
            if (newSource.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED ||
                    newSource.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
                newMethod = ResampleMethod.NEAREST_NEIGHBOR;
            else {
                // Area averaging is picked only when both sides shrink, for example 400x300 from
                // 800x600; any side equal to or larger than the source gives BILINEAR, which
                // matches verifyProperties rejecting AREA_AVERAGE for enlargement.
                if ((int) finalSize.getWidth() < (int) srcRect.getWidth()
                        && (int) finalSize.getHeight() < (int) srcRect.getHeight()) {
                    if (PixelFormatUtilities.isContinuous(newSource.getPixelFormat())
                            || newSource.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED)
                        newMethod = ResampleMethod.AREA_AVERAGE;
                    else
                        newMethod = ResampleMethod.BILINEAR;
                } else
                    newMethod = ResampleMethod.BILINEAR;
            }
        }
        // Dispatch follows the source format alone: 1 bpp indexed goes to the BinaryResampler
        // path, 8 bpp indexed to the palette path, and every other format to the continuous path.
        if (newSource.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED)
            resampleMapped(newSource, newDest, srcRect, newMethod);
        else if (newSource.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED)
            resampleColormapped(newSource, newDest, srcRect, newMethod);
        else
            resampleContinuous(newSource, newDest, srcRect, newMethod);
        // The result is written into dest by the chosen path, so nothing is returned.
        return null;
    }

    static {
        // Twelve formats, covering 1, 4 and 8 bpp indexed, 8 and 16 bpp grayscale, and 24 to 64
        // bpp colour; 4 bpp sources are redirected to 8 bpp by selectPreferredPixelFormat.
        supportedPixelFormats = new PixelFormat[] {
                PixelFormat.PIXEL_16BPP_GRAYSCALE,
                PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
                PixelFormat.PIXEL_1BPP_INDEXED,
                PixelFormat.PIXEL_24BPP_BGR,
                PixelFormat.PIXEL_32BPP_BGR,
                PixelFormat.PIXEL_32BPP_BGRA,
                PixelFormat.PIXEL_32BPP_CMYK,
                PixelFormat.PIXEL_48BPP_BGR,
                PixelFormat.PIXEL_4BPP_INDEXED,
                PixelFormat.PIXEL_64BPP_BGRA,
                PixelFormat.PIXEL_8BPP_GRAYSCALE,
                PixelFormat.PIXEL_8BPP_INDEXED };
    }

    /**
     * Message texts used by the exceptions above, indexed by position and built once when the
     * class loads by running each entry through decode.
     */
    private static final String[] strings;
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            strings[i] = decode(encoded[i]);
    }

    /** Reverses the XOR encoding of the message strings. */
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
        // positions 0 and 5 share a key; applying the same XOR twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 115;
                break;
            case 1:
                key = 4;
                break;
            case 2:
                key = 116;
                break;
            case 3:
                key = 5;
                break;
            default:
                key = 12;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each message a canonical String instance from the JVM string pool.
        return new String(chars).intern();
    }
}
