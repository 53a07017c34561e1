/*
 * Resamples a region of an 8-bit indexed image into a new 24-bit BGR image of a target size, using
 * the source palette while scaling. The constructors store copies of the region and size, the
 * chosen method and an optional longest-side limit. verifyProperties must run before
 * constructFinalImage and performActualCommand, because it corrects the region and replaces a zero
 * target height with a size derived from that limit. performActualCommand turns DEFAULT into a
 * concrete method, and resampleImage then acquires pixel accessors and hands off to one of three
 * resampling routines.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.PixelRowReader;
import com.ixleza.imaging.internals.RectangleUtil;
import com.ixleza.imaging.internals.resample.FilterResampler;
import com.ixleza.imaging.internals.resample.FilteredPalettedScaler;
import com.ixleza.imaging.internals.resample.FilteredPalettedScalerAdapter;
import com.ixleza.imaging.internals.resample.GenericResampler;
import com.ixleza.imaging.internals.resample.PalettedScaler;
import com.ixleza.imaging.internals.resample.PalettedScalerAdapter;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.internals.resample.ResampleFilters;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

public class ResampleColormappedToRgbCommand extends ImageCommand {
    /**
     * The region is read as the scaling source. It is passed to RectangleUtil.correctRect against
     * each image before any size check uses it.
     */
    private Rectangle _sourceRegion;
    private Dimension _targetSize;
    private ResampleMethod _resampleMethod;
    /**
     * This is the longest output side used when no target height is given. It is 0 unless a
     * maxDimension constructor sets it.
     */
    private int _maxDimension;
    /**
     * This is set in the static initializer. The only format it lists is PIXEL_8BPP_INDEXED.
     */
    private static PixelFormat[] s_formats;

    public ResampleColormappedToRgbCommand(Rectangle sourceRegion, Dimension targetSize, ResampleMethod resampleMethod) {
        if (sourceRegion == null) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[7]);
        }
        // The constructor copies the caller's Rectangle and Dimension, so later changes the caller
        // makes to them do not alter this command. The size checks in verifyProperties also write
        // back into these copies.
        this._sourceRegion = new Rectangle(sourceRegion);
        if (targetSize == null) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[6]);
        }
        this._targetSize = new Dimension(targetSize);
        // resampleMethod is not null-checked here.
        this._resampleMethod = resampleMethod;
        this._maxDimension = 0;
    }

    public ResampleColormappedToRgbCommand(Dimension targetSize, ResampleMethod resampleMethod) {
        this(new Rectangle(0, 0, 0, 0), targetSize, resampleMethod);
    }

    public ResampleColormappedToRgbCommand(ResampleMethod resampleMethod) {
        this(new Rectangle(0, 0, 0, 0), new Dimension(0, 0), resampleMethod);
    }

    /**
     * Negative limits are rejected. A limit of 0 leaves the derived target size at zero, so
     * verifyProperties throws for this command unless a target size was given.
     */
    public ResampleColormappedToRgbCommand(int maxDimension, ResampleMethod resampleMethod) {
        this(resampleMethod);
        if (maxDimension < 0) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[4]);
        }
        this._maxDimension = maxDimension;
    }

    public ResampleColormappedToRgbCommand(int maxDimension) {
        this(maxDimension, ResampleMethod.DEFAULT);
    }

    public ResampleColormappedToRgbCommand() {
        this(0, ResampleMethod.DEFAULT);
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return ResampleColormappedToRgbCommand.s_formats;
    }

    @Override
    protected void verifyProperties(final AtalaImage sourceImage) {
        RectangleUtil.correctRect(sourceImage, this._sourceRegion);
        // AREA_AVERAGE can only shrink. A target wider or taller than the corrected region throws
        // here, before any size is derived.
        if (this._resampleMethod == ResampleMethod.AREA_AVERAGE && ((int)this._targetSize.getWidth() > (int)this._sourceRegion.getWidth() || (int)this._targetSize.getHeight() > (int)this._sourceRegion.getHeight())) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[3]);
        }
        // A zero target height means the size is derived from _maxDimension. The longer source
        // side gets the limit and the other side is scaled in proportion, with integer division.
        if (this._targetSize.getHeight() == 0.0 && this._targetSize.getHeight() == 0.0) {
            Dimension targetSize;
            if (sourceImage.getWidth() > sourceImage.getHeight()) {
                // Worked example: a 400x200 source with a limit of 100 gives 100 x (200*100/400),
                // which is 100x50.
                targetSize = new Dimension(this._maxDimension, sourceImage.getHeight() * this._maxDimension / sourceImage.getWidth());
            }
            else {
                targetSize = new Dimension(sourceImage.getWidth() * this._maxDimension / sourceImage.getHeight(), this._maxDimension);
            }
            // Truncation or a zero limit can produce a zero side. For example, a 1000x3 source
            // with a limit of 100 gives 3*100/1000, which is 0, so the command throws.
            if (targetSize.getWidth() <= 0.0 || targetSize.getHeight() <= 0.0) {
                throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[0]);
            }
            this._targetSize = targetSize;
        }
        // The area-average check runs again, because the target size may have just been replaced
        // by a derived one.
        if (this._resampleMethod == ResampleMethod.AREA_AVERAGE && ((int)this._sourceRegion.getWidth() < (int)this._targetSize.getWidth() || (int)this._sourceRegion.getHeight() < (int)this._targetSize.getHeight())) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[1]);
        }
        // NEAREST_NEIGHBOR and BICUBIC are refused for this command at verification time.
        if (this._resampleMethod == ResampleMethod.NEAREST_NEIGHBOR || this._resampleMethod == ResampleMethod.BICUBIC) {
            throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[2]);
        }
    }

    @Override
    protected AtalaImage constructFinalImage(final AtalaImage source) {
        // The output always has exactly the target size, in 24-bit BGR. The source resolution is
        // copied into a new Dpi object rather than shared.
        final AtalaImage dest = new AtalaImage((int)this._targetSize.getWidth(), (int)this._targetSize.getHeight(), PixelFormat.PIXEL_24BPP_BGR);
        dest.setResolution(new Dpi(source.getResolution().getX(), source.getResolution().getY(), source.getResolution().getUnits()));
        return dest;
    }

    private void resamplePaletted(final AtalaImage src, final AtalaImage dest, final Rectangle sourceRect, final PixelAccessor srcPA, final PixelAccessor destPA, final ProgressEventHandler progress) {
        // When the image shrinks vertically, this gives one more than the number of source rows
        // per output row; otherwise it is 16. For example, 1000 source rows into 300 output rows
        // gives 1000/300+1, which is 4. The value is passed to the row reader as its last
        // argument.
        final int numCycles = ((int)sourceRect.getHeight() > dest.getHeight()) ? ((int)sourceRect.getHeight() / dest.getHeight() + 1) : 16;
        final PixelRowReader reader = new PixelRowReader(srcPA, (int)sourceRect.getMinX(), (int)sourceRect.getMinY(), 1, 1, numCycles);
        final Palette pal = src.getPalette();
        // The scaler maps source pixels through the palette while scaling the region's width and
        // height to the destination's.
        final PalettedScaler filter = new PalettedScaler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), pal);
        final PalettedScalerAdapter adapter = new PalettedScalerAdapter(filter);
        GenericResampler.genericResample(dest.getHeight(), dest.getWidth(), adapter, reader, destPA, 3, 3, progress, this);
    }

    /**
     * This follows the same steps as resamplePaletted but uses FilteredPalettedScaler and its
     * adapter. It is used for FAST_LINEAR_FILTERED.
     */
    private void resamplePalettedFiltered(final AtalaImage src, final AtalaImage dest, final Rectangle sourceRect, final PixelAccessor srcPA, final PixelAccessor destPA, final ProgressEventHandler progress) {
        final int numCycles = ((int)sourceRect.getHeight() > dest.getHeight()) ? ((int)sourceRect.getHeight() / dest.getHeight() + 1) : 16;
        final PixelRowReader reader = new PixelRowReader(srcPA, (int)sourceRect.getMinX(), (int)sourceRect.getMinY(), 1, 1, numCycles);
        final Palette pal = src.getPalette();
        final FilteredPalettedScaler filter = new FilteredPalettedScaler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), pal);
        final FilteredPalettedScalerAdapter adapter = new FilteredPalettedScalerAdapter(filter);
        GenericResampler.genericResample(dest.getHeight(), dest.getWidth(), adapter, reader, destPA, 3, 3, progress, this);
    }

    private void resamplePalettedWithFilter(final ResampleMethod method, final AtalaImage src, final AtalaImage dest, final Rectangle sourceRect, final PixelAccessor srcPA, final PixelAccessor destPA, final ProgressEventHandler progress) {
        final int numCycles = ((int)sourceRect.getHeight() > dest.getHeight()) ? ((int)sourceRect.getHeight() / dest.getHeight() + 1) : 16;
        final PixelRowReader reader = new PixelRowReader(srcPA, (int)sourceRect.getMinX(), (int)sourceRect.getMinY(), 1, 1, numCycles);
        final Palette pal = src.getPalette();
        // The filter comes from the method, and its filter constant becomes the support buffer of
        // FilterResampler. processImagePalettedToBgr then reads palette indices and writes BGR
        // output.
        final ResampleFilter filter = ResampleFilters.getFilter(method);
        final double supportBuffer = filter.getFilterConstant();
        final FilterResampler resample = new FilterResampler((int)sourceRect.getWidth(), (int)sourceRect.getHeight(), dest.getWidth(), dest.getHeight(), 3, 3, filter, supportBuffer);
        resample.processImagePalettedToBgr(destPA, reader, progress, this, pal);
    }

    /**
     * The command, not the image, owns both accessors for the duration of the call. The finally
     * block disposes whichever ones were acquired, even if the second acquisition or the
     * resampling throws.
     */
    private void resampleImage(final AtalaImage src, final AtalaImage dest, final Rectangle sourceRect, final ResampleMethod method, final ProgressEventHandler progress) {
        PixelAccessor destPA = null;
        PixelAccessor srcPA = null;
        try {
            destPA = dest.getPixelMemory().acquirePixelAccessor();
            srcPA = src.getPixelMemory().acquirePixelAccessor();
            switch (method) {
                // Any method not listed below throws. DEFAULT never reaches this point, because
                // performActualCommand has already resolved it.
                default: {
                    throw new IllegalArgumentException(ResampleColormappedToRgbCommand.strings[5]);
                }
                // All the kernel-based methods share the generic filter path and differ only in
                // the filter chosen for them.
                case AREA_AVERAGE:
                case BILINEAR:
                case BICUBIC:
                case BICUBIC_SHARPER:
                case BICUBIC_SOFTER:
                case B_SPLINE_BICUBIC:
                case CATMULL_ROM_BICUBIC:
                case MITCHELL_BICUBIC:
                case LANCZOS3_BICUBIC:
                case LANCZOS2:
                case LANCZOS3:
                case LANCZOS4: {
                    this.resamplePalettedWithFilter(method, src, dest, sourceRect, srcPA, destPA, progress);
                    break;
                }
                case FAST_LINEAR: {
                    this.resamplePaletted(src, dest, sourceRect, srcPA, destPA, progress);
                    break;
                }
                case FAST_LINEAR_FILTERED: {
                    this.resamplePalettedFiltered(src, dest, sourceRect, srcPA, destPA, progress);
                    break;
                }
            }
        }
        finally {
            if (destPA != null) {
                destPA.dispose();
            }
            if (srcPA != null) {
                srcPA.dispose();
            }
        }
    }

    @Override
    protected AtalaImage performActualCommand(final AtalaImage sourceImage, final AtalaImage destImage, Rectangle tileBounds, final AtomicReference<ImageResults> info) {
        final int sourceWidth = (int)this._sourceRegion.getWidth();
        final int sourceHeight = (int)this._sourceRegion.getHeight();
        ResampleMethod effectiveMethod = this._resampleMethod;
        if (this._resampleMethod == ResampleMethod.DEFAULT) {
            if ((int)this._targetSize.getWidth() < sourceWidth && (int)this._targetSize.getHeight() < sourceHeight) {
                effectiveMethod = ResampleMethod.AREA_AVERAGE;
            }
            else {
                effectiveMethod = ResampleMethod.BILINEAR;
            }
        }
        this.resampleImage(sourceImage, destImage, this._sourceRegion, effectiveMethod, this.getProgress());
        return null;
    }

    private static final String[] strings;

    // Decodes the message strings with a rotating five-value XOR key.
    static {
        final String[] array = new String[] { "", "", "", "", "", "", "", "" };
        for (int index = 0; index < array.length; index++) {
            final char[] charArray = array[index].toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0: {
                        key = 116;
                        break;
                    }
                    case 1: {
                        key = 102;
                        break;
                    }
                    case 2: {
                        key = 105;
                        break;
                    }
                    case 3: {
                        key = 67;
                        break;
                    }
                    default: {
                        key = 26;
                        break;
                    }
                }
                charArray[pos] = (char)(charArray[pos] ^ key);
            }
            // Each decoded message is interned before it is stored in strings.
            array[index] = new String(charArray).intern();
        }
        strings = array;
        // The supported-format list is created in the same initializer as the messages.
        ResampleColormappedToRgbCommand.s_formats = new PixelFormat[] { PixelFormat.PIXEL_8BPP_INDEXED };
    }
}
