/*
 * Resamples a region of an image into a new image of a chosen size, by a chosen or automatically
 * picked method. A run first calls verifyProperties, which corrects the source rectangle against
 * the image and fixes finalSize, either the configured destination size or one derived from
 * maxSize. selectPreferredPixelFormat may widen the working format so that the filtering methods
 * see continuous pixels. constructFinalImage allocates an image of finalSize, and
 * performActualCommand resolves the DEFAULT method and dispatches by pixel format to a bitonal, an
 * 8-bit indexed or a generic path. Each path acquires source and destination pixel accessors and
 * releases them in a finally block.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.internals.BufferedPixelSource;
import com.ixleza.imaging.internals.ImageCommandUtilities;
import com.ixleza.imaging.internals.resample.BilinearMapColormapped;
import com.ixleza.imaging.internals.resample.BitonalResampler;
import com.ixleza.imaging.internals.resample.ByteAreaAverageMap;
import com.ixleza.imaging.internals.resample.ByteAreaAverageMapper;
import com.ixleza.imaging.internals.resample.ByteBilinearMap;
import com.ixleza.imaging.internals.resample.ByteBilinearMapper;
import com.ixleza.imaging.internals.resample.ByteCosineMap;
import com.ixleza.imaging.internals.resample.ByteCosineMapper;
import com.ixleza.imaging.internals.resample.ByteNearestNeighborMapper;
import com.ixleza.imaging.internals.resample.ColormappedBilinearMapper;
import com.ixleza.imaging.internals.resample.FilterResampler;
import com.ixleza.imaging.internals.resample.GenericResampler;
import com.ixleza.imaging.internals.resample.MultiByteAreaAverageMap;
import com.ixleza.imaging.internals.resample.MultiByteAreaAverageMapper;
import com.ixleza.imaging.internals.resample.MultiByteBilinearMap;
import com.ixleza.imaging.internals.resample.MultiByteBilinearMapper;
import com.ixleza.imaging.internals.resample.MultiByteCosineMap;
import com.ixleza.imaging.internals.resample.MultiByteCosineMapper;
import com.ixleza.imaging.internals.resample.MultiByteNearestNeighborMapper;
import com.ixleza.imaging.internals.resample.NearestNeighborMap;
import com.ixleza.imaging.internals.resample.PixelMapper;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.internals.resample.ResampleFilters;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/** This command resamples the image to a predetermined size. 
 * <p>This command has several options to allow the speed/quality ratio to the
 * designer. At the lowest end of the spectrum, no filtering is performed and
 * the pixels are sampled from a coordinate mapping.  This works even with
 * indexed images.  Depending on the coordinate mapping scheme, 
 * quality can be very poor (for example, if the scaling ratio is non-integer).
 * <p>Other methods apply bilinear filtering or area averaging to the pixels,
 * and filter functions can be used as well.
 */
public class ResampleCommand extends ImageCommand {
    /**
     * Held as a private copy; each run works on a further copy corrected against the input image,
     * so running the command never alters this value.
     */
    private Rectangle sourceRect;
    private Dimension destSize;
    /**
     * Written by verifyProperties and read later by constructFinalImage and performActualCommand,
     * so verifyProperties must run first in each run; it equals destSize unless destSize is 0x0,
     * in which case it is derived from maxSize.
     */
    private Dimension finalSize; // the dest size for the image being resampled
    private ResampleMethod method;
    /**
     * Only consulted when destSize is 0x0; it stays 0 until setMaxSize is called, and with 0 the
     * derived size is 0 and verifyProperties throws.
     */
    private int maxSize;
    
    /** Create a resample command with specified source and destination size.
     * @param sourceRect defines the source region to resample (cannot be null,
     * but can be an empty rectangle indicating the entire image).
     * @param destSize defines the destination size (width and height must be
     * at least 1).
     */
    public ResampleCommand(Rectangle sourceRect, Dimension destSize, ResampleMethod method) {
        // The rectangle is copied right after, so a null must be rejected first.
        if (sourceRect == null)
            throw new IllegalArgumentException(_strings[13]);
        this.sourceRect = new Rectangle(sourceRect);
        // Validation throws for a null size or for any dimension below 1, so this constructor can
        // never leave the 0x0 size that means "derive from maxSize".
        this.destSize = copyValidDestSize(destSize);

        this.method = method;
        this.maxSize = 0;
    }
    
    /** Create a resample command with specified destination size that applies
     * for the entire image. 
     */
    public ResampleCommand(Dimension destSize, ResampleMethod method) {
        // A 0x0 rectangle at the origin is the empty rectangle that stands for the whole image.
        this(new Rectangle(0, 0, 0, 0), destSize, method);
    }
    
    /** Create a resample command that uses the given method. */
    public ResampleCommand(ResampleMethod method) {
        // A 0x0 destination is left here, and copyValidDestSize never allows one, so the size must
        // come from setDestSize or from maxSize through setMaxSize before a run can succeed.
        this.sourceRect = new Rectangle(0, 0, 0, 0);
        this.destSize = new Dimension(0, 0);
        this.method = method;
        this.maxSize = 0;
    }

    /** Default constructor for the command. */
    public ResampleCommand() {
        this.sourceRect = new Rectangle(0, 0, 0, 0);
        this.destSize = new Dimension(0, 0);
        this.method = ResampleMethod.DEFAULT;
        this.maxSize = 0;
    }
    
    /**
     * Dimensions are truncated to int before the check, so a width of 0.9 counts as 0 and is
     * rejected; a copy is returned so that later changes to the caller's object have no effect.
     */
    private Dimension copyValidDestSize(Dimension destSize) {
        if (destSize == null)
            throw new IllegalArgumentException(_strings[9]);
        if ((int)destSize.getWidth() < 1 || (int)destSize.getHeight() < 1)
            throw new IllegalArgumentException(_strings[10]);
        return new Dimension(destSize);
    }

    /**
     * Zero and negative values throw, so setMaxSize can never put the field back to its initial 0.
     */
    private int validateMaxSize(int maxSize) {
        if (maxSize < 1)
            throw new IllegalArgumentException(_strings[4]);
        return maxSize;
    }
    
    public final int getMaxSize() { return maxSize; }
    public final void setMaxSize(int maxSize) { this.maxSize = validateMaxSize(maxSize); }
    
    /** Get the source rectangle being resampled.  
     *  @return The source rectangle.
     */
    public final Rectangle getSourceRect() {
        return sourceRect;
    }
    
    /** Set the source rectangle being resampled.  
     * @param sourceRect The new value of the 'sourceRect' property.
     */
    public final void setSourceRect(Rectangle sourceRect) {
        if (sourceRect == null)
            throw new IllegalArgumentException(_strings[5]);
        this.sourceRect = new Rectangle(sourceRect);
    }
    
    /**
     * Get the destination size of the resampled image area.
     * @return The destination size.
     */
    public final Dimension getDestSize() { return destSize; }
    
    /**
     * Set the destination size of the resampled image area.
     * @param destSize The new value of the 'destSize' property.
     */
    public final void setDestSize(Dimension destSize) {
        this.destSize = copyValidDestSize(destSize);
    }

    /** Get the method of resampling. 
     * @return The resampling method.
     */
    public final ResampleMethod getMethod() { return method; }
    /** Set the method of resampling.
     * @param method The new resampling method.
     */
    public final void setMethod(ResampleMethod method) {
        this.method = method;
    }
    
    /** This method returns the supported pixel formats for the command.
     */
    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedPixelFormats;
    }
    
    /**
     * Twelve formats; 4bpp indexed is listed, but selectPreferredPixelFormat widens it to 8bpp
     * indexed before resampling.
     */
    private static PixelFormat[] supportedPixelFormats = {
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
        PixelFormat.PIXEL_8BPP_INDEXED
    };
    
    @Override
    protected void verifyProperties(AtalaImage inputImage) {
        // Corrected on a copy so that the stored source rectangle keeps its original, possibly
        // empty, value for later runs.
        Rectangle srcRect = new Rectangle(sourceRect);
        // Starts as destSize; it is replaced below only when destSize is 0x0.
        finalSize = destSize;
        try {
            ImageCommandUtilities.correctRect(inputImage, srcRect);
            // Area averaging can only shrink: a 100x100 source with a 120x80 destination throws
            // because the width grows. The check uses destSize, not the derived size.
            if (method == ResampleMethod.AREA_AVERAGE &&
                    (destSize.getWidth() > srcRect.getWidth() || destSize.getHeight() > srcRect.getHeight()))
                throw new IllegalArgumentException(_strings[11]);
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        // Both dimensions 0 means scale the whole image so its longer side equals maxSize, keeping
        // the aspect ratio with integer division.
        if ((int) destSize.getWidth() == 0 && (int) destSize.getHeight() == 0) {        
            Dimension destImageSize;
            // For an 800x600 image and maxSize 200 the width is the longer side, so the size is
            // 200 x (600*200)/800 = 200x150; a square image takes the else branch.
            if (inputImage.getWidth() > inputImage.getHeight())
                destImageSize = new Dimension(maxSize, (inputImage.getHeight() * maxSize) / inputImage.getWidth());
            else
                destImageSize = new Dimension((inputImage.getWidth() * maxSize) / inputImage.getHeight(), maxSize);
            
            // Integer division can round the short side down to 0: a 1000x2 image with maxSize 100
            // gives 2*100/1000 = 0, and the command throws rather than allocating an empty image.
            if ((int) destImageSize.getWidth() > 0 && (int)  destImageSize.getHeight() > 0)
                finalSize = destImageSize;
            else
                throw new IllegalArgumentException(_strings[12]);
        }
    }

    @Override
    protected PixelFormat selectPreferredPixelFormat(AtalaImage inputImage, PixelFormat requestedPixelFormat, PixelFormat[] p) {
        PixelFormat returnFormat = requestedPixelFormat;
        try {
            // Methods other than NEAREST_NEIGHBOR, BILINEAR and DEFAULT compute new pixel values,
            // so a non-continuous input is worked on in the continuous format matching its format
            // and palette.
            if (!PixelFormatUtilities.isContinuous(inputImage.getPixelFormat()) &&
                    method != ResampleMethod.NEAREST_NEIGHBOR &&
                    method != ResampleMethod.BILINEAR &&
                    method != ResampleMethod.DEFAULT)
                returnFormat = ImageCommandUtilities.getContinuousFormat(inputImage.getPixelFormat(), inputImage.getPalette());
            else if (method != ResampleMethod.NEAREST_NEIGHBOR &&
                    method != ResampleMethod.BILINEAR &&
                    method != ResampleMethod.DEFAULT) {
                // Even with continuous input, a request for 8bpp or 1bpp indexed output would
                // force those methods onto indexed pixels, so the continuous format is chosen
                // instead.
                if (requestedPixelFormat == PixelFormat.PIXEL_8BPP_INDEXED || requestedPixelFormat == PixelFormat.PIXEL_1BPP_INDEXED)
                    returnFormat = ImageCommandUtilities.getContinuousFormat(inputImage.getPixelFormat(), inputImage.getPalette());
            }            
            // Applies whatever the method, so the indexed path only ever sees 1bpp or 8bpp indexed
            // images.
            if (returnFormat == PixelFormat.PIXEL_4BPP_INDEXED)
                returnFormat = PixelFormat.PIXEL_8BPP_INDEXED;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        return returnFormat;
    }
    
    @Override
    protected AtalaImage constructFinalImage(AtalaImage inputImage) {
        // Sized by finalSize, so this depends on verifyProperties having run in the same run.
        return inputImage.getAllocatedCopy(finalSize);
    }

    /**
     * Handles 1bpp images only; any method other than BILINEAR or NEAREST_NEIGHBOR throws an
     * IncompatiblePixelFormatException.
     */
    private void resampleWithMapping(AtalaImage inputImage, AtalaImage finalImage, Rectangle srcRect, ResampleMethod m) {
        PixelAccessor dest = null;
        PixelAccessor src = null;
        try {
            dest = finalImage.getPixelMemory().acquirePixelAccessor();
            src = inputImage.getPixelMemory().acquirePixelAccessor();
            
            // DEFAULT never arrives here for 1bpp input, since performActualCommand turns it into
            // NEAREST_NEIGHBOR first.
            if (m == ResampleMethod.BILINEAR ||
                    m == ResampleMethod.NEAREST_NEIGHBOR) {
                
                // The resampler gets the full image width along with the source rectangle's origin
                // and size, and the destination size, and processes the whole destination in one
                // call while reporting progress.
                new BitonalResampler(inputImage.getWidth(), (int) srcRect.getMinX(), (int)srcRect
                                .getMinY(), (int) srcRect.getWidth(),
                                (int)srcRect.getHeight(), finalImage.getWidth(),
                                finalImage.getHeight(), src, dest).mapItAll(getProgress(), this);
            } else
                throw new IncompatiblePixelFormatException(_strings[3] + inputImage.getPixelFormat().toString() + _strings[2]);

        }
        finally {
            // Released in finally so that an exception thrown while resampling, or while acquiring
            // the source accessor, still frees the destination accessor.
            if (dest != null)
                dest.dispose();
            if (src != null)
                src.dispose();
        }
    }

    /**
     * Handles 8bpp indexed images, so every pixel is one byte holding one sample, a palette index.
     */
    private void resampleIndexed(AtalaImage inputImage, AtalaImage finalImage, Rectangle srcRect, ResampleMethod m) {
        PixelAccessor dest = null;
        PixelAccessor src = null;
        try {
            dest = finalImage.getPixelMemory().acquirePixelAccessor();
            src = inputImage.getPixelMemory().acquirePixelAccessor();

            int pixelSize = 1;
            int samples = 1;
            // pick a height that's good for the accessor - don't use huge
            // buffers
            int height = (int) srcRect.getHeight();
            int destHeight = finalImage.getHeight();
            // The number of source rows buffered is about one destination row's worth of source
            // rows: a 1000-row source into 100 rows gives 1000/100+1 = 11 rows. Enlarging or
            // keeping the size uses a fixed 16 rows.
            if (height > destHeight) {
                height = (height/destHeight)+1;
            } else {
                height = 16;
            }
            BufferedPixelSource src2 = new BufferedPixelSource(src, (int) srcRect.getMinX(), (int) srcRect
                    .getMinY(), pixelSize, samples, height);

            PixelMapper mapper = null;
            switch (m) {
            case NEAREST_NEIGHBOR:
                // Nearest neighbour copies index bytes unchanged, so the byte mapper used for
                // grayscale data fits indexed data too.
                mapper = new ByteNearestNeighborMapper(new NearestNeighborMap((int) srcRect.getWidth(), (int) srcRect.getHeight(), finalImage.getWidth(), finalImage
                                .getHeight()));
                break;
            case BILINEAR:
                // Unlike the nearest-neighbour map, the bilinear map is given the palette, because
                // index values cannot be blended directly.
                mapper = new ColormappedBilinearMapper(new BilinearMapColormapped((int) srcRect.getWidth(), (int) srcRect.getHeight(), finalImage.getWidth(), finalImage
                                .getHeight(), inputImage.getPalette()));
                break;
            default:
                throw new IncompatiblePixelFormatException(_strings[0] + inputImage.getPixelFormat().toString() + _strings[1]);
            }
            // Drives the chosen mapper over the full destination size, reading through the
            // buffered source and writing through the destination accessor, with progress
            // reporting.
            GenericResampler.genericResample(finalImage.getHeight(),
                    finalImage.getWidth(), mapper, src2, dest, pixelSize, samples, getProgress(), this);
        }
        finally {
            if (dest != null)
                dest.dispose();
            if (src != null)
                src.dispose();
        }
    }

    /**
     * Handles all non-indexed formats, picking either a filter-function resampler or a mapper
     * matched to the method and to single- or multi-byte samples.
     */
    private void resampleGeneric(AtalaImage inputImage, AtalaImage finalImage, Rectangle srcRect, ResampleMethod m) {
        PixelAccessor dest = null;
        PixelAccessor src = null;
        try {
            dest = finalImage.getPixelMemory().acquirePixelAccessor();
            src = inputImage.getPixelMemory().acquirePixelAccessor();

            // Bytes per pixel: a 24bpp BGR image gives 3 with 3 samples, and a 64bpp BGRA image
            // gives 8 with 4 samples.
            int pixelSize = PixelFormatUtilities.bitsPerPixel(inputImage.getPixelFormat()) / 8;
            int samples = PixelFormatUtilities.channelsPerPixel(inputImage.getPixelFormat());
            // pick a height that's good for the accessor - don't use huge
            // buffers
            int height = (int) srcRect.getHeight();
            int destHeight = finalImage.getHeight();
            if (height > destHeight) {
                height = (height/destHeight)+1;
            } else {
                height = 16;
            }
            BufferedPixelSource src2 = new BufferedPixelSource(src, (int) srcRect.getMinX(), (int) srcRect
                    .getMinY(), pixelSize, samples, height);

            // Filter-function methods go through FilterResampler, which is built from the source
            // and destination sizes and the filter's own constant.
            if (m.isFilterFunction()) {
                // Filter resampling is limited to one-byte samples, so multi-byte formats throw
                // here before any work is done.
                if (PixelFormatUtilities.isMultiByte(inputImage.getPixelFormat()))
                    throw new IllegalArgumentException(_strings[8]);
                
                ResampleFilter filter = ResampleFilters.getFilter(m);
                FilterResampler scale2 = new FilterResampler((int) srcRect.getWidth(), (int) srcRect
                        .getHeight(), finalImage.getWidth(), finalImage
                        .getHeight(), pixelSize, samples, filter, filter.getFilterConstant());
                scale2.processImage(dest, src2, getProgress(), this);
            } else { // create mapper
                PixelMapper mapper = null;
                // Multi-byte formats take the MultiByte mapper variant of each method, and all
                // others take the Byte variant; both variants get the same sizes.
                boolean multiByte = PixelFormatUtilities.isMultiByte(inputImage.getPixelFormat());
                switch (m) {
                case NEAREST_NEIGHBOR:
                    if (multiByte)
                        mapper = new MultiByteNearestNeighborMapper(new NearestNeighborMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight()));
                    else
                        mapper = new ByteNearestNeighborMapper(new NearestNeighborMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight()));
                    break;
                case AREA_AVERAGE:
                    if (multiByte)
                        mapper = new MultiByteAreaAverageMapper(new MultiByteAreaAverageMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize));
                    else
                        mapper = new ByteAreaAverageMapper(new ByteAreaAverageMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize));
                    break;
                case BILINEAR:
                    if (multiByte)
                        mapper = new MultiByteBilinearMapper(new MultiByteBilinearMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize));
                    else
                        mapper = new ByteBilinearMapper(new ByteBilinearMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize));
                    break;
                case COSINE_FILTER:
                    if (multiByte)
                        mapper = new MultiByteCosineMapper(new MultiByteCosineMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize, samples));
                    else
                        mapper = new ByteCosineMapper(new ByteCosineMap((int) srcRect.getWidth(),
                                        (int) srcRect.getHeight(), finalImage.getWidth(), finalImage.getHeight(), pixelSize, samples));
                    break;
                // Reached by any non-filter method that has no case above; the message names both
                // the method and the pixel format.
                default:
                    throw new IncompatiblePixelFormatException(m.toString() + _strings[6] + inputImage.getPixelFormat().toString() + _strings[7]);
                }

                GenericResampler.genericResample(finalImage.getHeight(),
                        finalImage.getWidth(), mapper, src2, dest, pixelSize, samples, getProgress(), this);
            }
        }
        finally {
            if (dest != null)
                dest.dispose();
            if (src != null)
                src.dispose();
        }
    }

    /** This performs the resample command on the input image.
     */
    @Override
    protected AtalaImage performActualCommand(AtalaImage inputImage, AtalaImage finalImage, Rectangle roi, AtomicReference <ImageResults> r) {
        AtalaImage img = inputImage;
        AtalaImage finalImg = finalImage;
        ResampleMethod m = method;
        // A working copy, corrected against the input image just as verifyProperties corrects its
        // own copy, so both see the same region.
        Rectangle srcRect = new Rectangle(sourceRect);
        
        try {
            ImageCommandUtilities.correctRect(inputImage, srcRect);
            // Indexed 8bpp and 1bpp images get nearest neighbour. Any other format gets area
            // averaging when it shrinks in both dimensions, and bilinear otherwise.
            if (method == ResampleMethod.DEFAULT) {
                if (img.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED || img.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
                    m = ResampleMethod.NEAREST_NEIGHBOR;
                } else {
                    // For a 24bpp 400x300 source, a 200x150 final size gives AREA_AVERAGE, while
                    // 200x400 gives BILINEAR because the height grows; the inputs to
                    // verifyProperties' area-average check are not rechecked here.
                    if ((int) finalSize.getWidth() < (int) srcRect.getWidth() &&
                        (int) finalSize.getHeight() < (int) srcRect.getHeight() &&
                        (PixelFormatUtilities.isContinuous(img.getPixelFormat()) || img.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED))
                        m = ResampleMethod.AREA_AVERAGE;
                    else
                        m = ResampleMethod.BILINEAR;
                }
            }
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        
        // Dispatch depends on the format of the image actually passed in: 1bpp goes to the bitonal
        // path, 8bpp indexed to the palette-aware path, and all others to the generic path.
        if (img.getPixelFormat() == PixelFormat.PIXEL_1BPP_INDEXED) {
            resampleWithMapping(img, finalImg, srcRect, m);
        } else if (img.getPixelFormat() == PixelFormat.PIXEL_8BPP_INDEXED) {
            resampleIndexed(img, finalImg, srcRect, m);
        } else
            resampleGeneric(img, finalImg, srcRect, m);

        // The pixels are written into finalImage; no separate result image is returned.
        return null;
    }

    /** Decodes an encoded message string. */
    private static String decode(String encoded) {
        // Each character is XORed with one of five key values chosen by its index modulo 5, and
        // the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 82;
                break;
            case 1:
                key = 120;
                break;
            case 2:
                key = 43;
                break;
            case 3:
                key = 48;
                break;
            default:
                key = 13;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Exception messages used throughout the command, referenced by position; each is decoded once
     * when the class loads.
     */
    private static final String[] _strings = new String[] {
            /* 0 */decode(""),
            /* 1 */decode(""),
            /* 2 */decode(""),
            /* 3 */decode(""),
            /* 4 */decode(""),
            /* 5 */decode(""),
            /* 6 */decode(""),
            /* 7 */decode(""),
            /* 8 */decode(""),
            /* 9 */decode(""),
            /* 10 */decode(""),
            /* 11 */decode(""),
            /* 12 */decode(""),
            /* 13 */decode(""), };
}
