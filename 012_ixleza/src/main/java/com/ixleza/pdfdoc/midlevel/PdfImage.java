/*
 * Wraps either an in-memory AtalaImage or a byte range of an ImageInputStream as a PDF image
 * XObject stream dictionary. The constructors check the pixel format or color space against
 * per-format compression tables. They then derive width, height, bits per component and color
 * space, and attach a palette or ICC profile where one applies. At output, toStream checks the
 * document's color settings, applyFilters records the filter names and CCITT decode parameters,
 * and writeStream either copies the raw stream bytes or encodes the held pixels through
 * ImageDataSource and the codec factory. The DictionaryKey getters expose the dictionary entries,
 * and writeCustomProperty overrides how the color space entry is written.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.pdf.ImageDataSource;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfImage extends PdfStreamDictionary {

    private int width, height;
    private MlColorSpace colorSpace;
    private int bitsPerComponent;
    /**
     * Starts as NONE and has no setter, so it only changes if unshown code writes the field.
     */
    private MlRenderingIntent intent = MlRenderingIntent.NONE;
    private boolean imageMask = false;

    private PdfStreamDictionary mask = null;
    private boolean interpolate = false;

    private PdfArray alternates = null;

    /**
     * Soft-mask image; From32bppBgra fills it with the alpha channel of a BGRA source.
     */
    private PdfImage sMask = null;
    private int sMaskInData = 0;

    private int structParent = 0;
    private String id = null;

    private PdfGenericDictionary opi = null;

    private PdfStreamDictionary metadata = null;
    private PdfGenericDictionary oc = null;

    /**
     * Set only for indexed data, or by addCcittFilter when it swaps palette entries; when
     * non-null, writeCustomProperty writes it as the color space instead of the plain name.
     */
    private PdfPaletteColorSpace palette = null;

    /**
     * Pixel source for writeStream; it stays null for the stream-backed constructors and becomes
     * null again after releaseImage.
     */
    private AtalaImage image = null;
    /**
     * Chosen at construction and possibly downgraded by validateFilter; applyFilters turns it into
     * filter names at output time.
     */
    private MlBitmapCompressionType compression = MlBitmapCompressionType.NONE;

    /**
     * Defaults to 80 and is not read anywhere in the code shown here.
     */
    private int jpegQuality = 80;
    /**
     * Both availability flags are assigned false in the static initializer; validateFilter and
     * getBestCompression branch on them.
     */
    private static boolean jpxAvailable;
    private static boolean jbig2Available;

    /**
     * Image-level ICC profile, built only for non-gray, non-indexed images that carry a color
     * profile.
     */
    private PdfIccProfile iccProfile = null;

    private double jpeg2000CompressionFactor;

    private boolean useLossyJb2Compression = false;

    /**
     * Built in the field initializer, so it receives this object before any constructor body has
     * set width, height or compression.
     */
    private PdfImageCodecFactory codecFactory = new PdfImageCodecFactory(this);

    /**
     * Per-pixel-format whitelists of allowed compressions; filtersFor picks one, and
     * containsFilter searches it linearly, so the order of entries has no effect.
     */
    private static MlBitmapCompressionType[] bilevelFilters;
    private static MlBitmapCompressionType[] gray16Filters;
    private static MlBitmapCompressionType[] rgbFilters;
    private static MlBitmapCompressionType[] cmykFilters;
    private static MlBitmapCompressionType[] grayFilters;
    private static MlBitmapCompressionType[] indexedFilters;
    private static MlBitmapCompressionType[] indexed4Filters;
    private static MlBitmapCompressionType[] rgb16Filters;


    /**
     * Separates colour from alpha: the colour part becomes the main image and the alpha part
     * becomes its soft mask. Any other pixel format throws IllegalArgumentException.
     */
    public static PdfImage From32bppBgra(AtalaImage image, MlBitmapCompressionType compression) {
        if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA)
            throw new IllegalArgumentException(messages[12]);

        // Drops the alpha byte, giving a 24bpp BGR image that passes colorSpaceFor as DEVICE_RGB.
        AtalaImage ret = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        // Only channel 4 is requested, yet the result is indexed at 3, so the returned array keeps
        // channel positions.
        AtalaImage mask = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];

        PdfImage res = new PdfImage(ret, compression);
        // The mask is always Flate-compressed, whatever compression the caller chose for the
        // colour image.
        res.setSMask(new PdfImage(mask, MlBitmapCompressionType.FLATE));

        return res;
    }

    /**
     * With NONE, isFormatSupported returns true for any format, so only bitsPerComponentFor and
     * colorSpaceFor can reject the image.
     */
    public PdfImage(AtalaImage image) {
        this(image, MlBitmapCompressionType.NONE);
    }

    /**
     * The order matters: the support check runs first, then the format-derived fields are set, and
     * compression is stored and validated last. That way validateFilter sees the requested value.
     */
    public PdfImage(AtalaImage image, MlBitmapCompressionType compression) {
        if (image == null)
            throw new IllegalArgumentException(messages[17]);

        // For example, 8bpp indexed with DCT fails here because indexedFilters holds only LZW,
        // FLATE and RUN_LENGTH.
        if (!isImageSupported(image, compression))
            throw new IllegalArgumentException(messages[16]);

        width = image.getWidth();
        height = image.getHeight();
        // Formats that are absent from bitsPerComponentFor, such as 48bpp BGR, throw here even
        // when compression is NONE.
        bitsPerComponent = bitsPerComponentFor(image.getPixelFormat());
        colorSpace = colorSpaceFor(image.getPixelFormat());

        // A 1bpp indexed image requested as JBIG2 is treated as DEVICE_GRAY, so it gets no palette
        // color space; every other indexed image gets its palette from setupFromImage.
        if (colorSpace == MlColorSpace.INDEXED && compression == MlBitmapCompressionType.JBIG2)
            colorSpace = MlColorSpace.DEVICE_GRAY;
        else if (colorSpace == MlColorSpace.INDEXED)
            setupFromImage(image);
        else {
            // Gray images never get an ICC profile here; for colour images the component count is
            // the colour depth in bytes, e.g. 24 / 8 = 3 for BGR or 32 / 8 = 4 for CMYK.
            if (image.getColorProfile() != null && !PixelFormatUtilities.isGray(image.getPixelFormat()))
                iccProfile = new PdfIccProfile(this, image.getColorProfile(), colorSpace,
                        image.getColorDepth()/8);
        }

        // The caller's image is kept by reference; releaseImage or releaseResources later hands it
        // back or disposes of it.
        this.image = image;
        this.compression = compression;
        // Runs after compression is stored, so an unavailable JBIG2 or JPX request is replaced
        // before applyFilters sees it.
        validateFilter();
    }

    /**
     * Stream-backed image: the bytes at offset..offset+length are written as they are, and the
     * caller supplies the geometry and the color space.
     */
    public PdfImage(ImageInputStream stream, long offset, long length, int width, int height,
                int bitsPerComponent, MlColorSpace colorSpace, MlBitmapCompressionType compression)
    {
        // The long length is narrowed to int, so ranges of 2^31 bytes or more do not fit.
        super(stream, offset, (int)length);

        // Indexed data must use the constructor that takes a Palette.
        if (colorSpace == MlColorSpace.INDEXED)
            throw new PdfException(messages[13]);

        // For example, DEVICE_CMYK at 16 bits per component is rejected for any compression other
        // than NONE.
        if (!isColorSpaceSupported(colorSpace, bitsPerComponent, compression))
            throw new PdfException(messages[14]);

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace;

        this.compression = compression;
        validateFilter();
    }

    public PdfImage(ImageInputStream stream, long offset, long length, int width, int height,
            int bitsPerComponent, Palette palette, MlBitmapCompressionType compression)
    {
        super(stream, offset, (int)length);

        // Must be set before isColorSpaceSupported, which is called with the field rather than
        // with a parameter.
        this.colorSpace = MlColorSpace.INDEXED;

        if (!isColorSpaceSupported(colorSpace, bitsPerComponent, compression))
            throw new PdfException(messages[3]);

        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.compression = compression;
        validateFilter();

        // Wraps the palette without an ICC profile, unlike setupFromImage.
        setPalette(palette);
    }

    /**
     * Hands the pixel object to the caller and forgets it, so this object no longer disposes of it
     * in releaseResources.
     */
    public AtalaImage releaseImage() {
        if (image == null)
            return null;

        AtalaImage res = image;
        image = null;

        return res;
    }

    /**
     * Substitutes the nearest format the applyFilters switch handles: bilevel JBIG2 falls back to
     * CCITT Group 4, and JPX falls back to DCT.
     */
    private void validateFilter() {
        if (compression == MlBitmapCompressionType.JBIG2 && !jbig2Available)
            compression = MlBitmapCompressionType.CCITT_GROUP_4;

        if (compression == MlBitmapCompressionType.JPX && !jpxAvailable)
            compression = MlBitmapCompressionType.DCT;
    }

    /**
     * Maps each supported pixel format to its sample depth, e.g. 32bpp CMYK has 4 components of 8
     * bits, so it returns 8.
     */
    private static int bitsPerComponentFor(PixelFormat px) {
        switch (px) {
            case PIXEL_1BPP_INDEXED:
                return 1;

            case PIXEL_16BPP_GRAYSCALE:
                return 16;

            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_INDEXED:
                return 8;

            case PIXEL_4BPP_INDEXED:
                return 4;

            default:
                throw new IllegalArgumentException(messages[15]);
        }
    }

    /**
     * All three indexed formats, including 1bpp, map to INDEXED; the constructor may still
     * override the 1bpp case to DEVICE_GRAY.
     */
    private static MlColorSpace colorSpaceFor(PixelFormat px) {
        switch (px) {
            case PIXEL_1BPP_INDEXED:
                return MlColorSpace.INDEXED;
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_GRAYSCALE:
                return MlColorSpace.DEVICE_GRAY;
            case PIXEL_24BPP_BGR:
                return MlColorSpace.DEVICE_RGB;
            case PIXEL_32BPP_CMYK:
                return MlColorSpace.DEVICE_CMYK;
            case PIXEL_8BPP_INDEXED:
                return MlColorSpace.INDEXED;
            case PIXEL_4BPP_INDEXED:
                return MlColorSpace.INDEXED;
            default:
                throw new IllegalArgumentException(messages[4]);
        }
    }

    /**
     * A palette profile is always described as DEVICE_RGB with 3 components, whatever the image's
     * own profile says.
     */
    private void setupFromImage(AtalaImage image) {
        this.palette = new PdfPaletteColorSpace(this, image.getPalette());
        if (image.getColorProfile() != null){
            palette.setIccProfile(new PdfIccProfile(
                    this,
                    image.getColorProfile(),
                    MlColorSpace.DEVICE_RGB,
                    3)
            );
        }
    }

    private void setPalette(Palette palette) {
        this.palette = new PdfPaletteColorSpace(this, palette);
    }

    protected boolean writeCustomProperty(
            String property,
            Object value,
            PdfIntFormatter intFormatter,
            HashMap<String, PdfObjectRecord> bitmaps,
            PdfOutputStream stream,
            PdfStreamWriter document
    ) throws IOException {
        // Without a palette or an ICC profile the color space is written the generic way
        if (property.equals(messages[1]) && (palette != null || iccProfile != null)) {
            // Writes the dictionary key, then the referenced value: the image ICC profile if there
            // is no palette, otherwise the palette color space.
            PdfObject.writeName(messages[0], stream, document);

            if (palette == null){
                PdfObject.writeReferencedObject(iccProfile, stream, document);
                return true;
            }

            // Lends the image-level profile to the palette only for this write and restores the
            // palette's own, possibly null, profile afterwards. This leaves the palette's state
            // unchanged for later writes.
            PdfIccProfile iccProfile = palette.getIccProfile();
            palette.setIccProfile((iccProfile != null ? iccProfile : this.iccProfile));
            PdfObject.writeReferencedObject(palette, stream, document);
            palette.setIccProfile(iccProfile);
            return true;
        }

        // The flag change is made on a copy, so the caller's formatter keeps its flags; the
        // finally block sets bit 2 back on that copy once the write ends or throws.
        PdfIntFormatter fmt = new PdfIntFormatter(intFormatter);
        fmt.setFlags(fmt.getFlags() & ~2);

        try {
            return super.writeProperty(property, value, fmt, bitmaps, stream, document);
        } finally {
            fmt.setFlags(fmt.getFlags() | 2);
        }
    }

    @Override
    public void toStream(PdfOutputStream stream, PdfStreamWriter document) {
        // Indexed images are checked as DEVICE_RGB, the space their palette profiles are built for
        // in setupFromImage and addCcittFilter.
        MlColorSpace cs = (colorSpace == MlColorSpace.INDEXED ? MlColorSpace.DEVICE_RGB : colorSpace);
        if (!document.areColorSettingsAcceptable(cs))
            throw new PdfException(messages[19] + colorSpace.nameString() + messages[18] + document.getGlobalColorspace().nameString() + messages[20]);

        // Filters are added before the base class serializes the dictionary, so the Filter and
        // DecodeParms entries reflect the current compression.
        applyFilters();
        super.toStream(stream, document);
    }

    /**
     * NONE adds nothing; JBIG2 and JPX reach the default branch and throw unless validateFilter
     * has already replaced them.
     */
    private void applyFilters() {
        switch (compression) {
            case NONE:
                break;

            case FLATE:
                addFlateFilter();
                return;

            case CCITT_GROUP_4:
                addCcittFilter();
                return;

            case DCT:
                addDctFilter();
                return;

            case LZW:
                getFilter().add(MlFilterType.LZW_DECODE);
                return;

            case RUN_LENGTH:
                getFilter().add(MlFilterType.RUN_LENGTH_DECODE);
                return;

            default:
                throw new IllegalArgumentException(messages[2] + compression);
        }
    }

    private void addDctFilter() {
        getFilter().add(MlFilterType.DCT_DECODE);
    }

    private void addFlateFilter() {
        getFilter().add(MlFilterType.FLATE_DECODE);
    }

    private void addCcittFilter() {
        // Existing decode parameters are cleared, so the CCITT dictionary becomes their only
        // element.
        PdfArray parms = prepareDecodeParms();

        if (parms == null)
            throw new NullPointerException(messages[6]);

        PdfGenericDictionary ccittParms = new PdfGenericDictionary();

        if (ccittParms.getExtraEntries() == null)
            throw new NullPointerException(messages[8]);

        parms.add(ccittParms);

        // Three integer entries are written under keys from the message table: -1, the image width
        // and the image height.
        ccittParms.getExtraEntries().put("", new PdfInteger(-1));
        ccittParms.getExtraEntries().put(messages[11], new PdfInteger(width));
        ccittParms.getExtraEntries().put(messages[7], new PdfInteger(height));

        // Stream-backed images skip this block and only get the parameters above; for in-memory
        // images the caller's AtalaImage itself is modified below.
        if (image != null) {
            if (image.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
                throw new IllegalArgumentException(messages[9]);
            }

            // A missing palette is filled in on the caller's image, so the entry check below
            // always has two colours to read.
            if (image.getPalette() == null) {
                image.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
            }

            // Looks at palette entry 1 only: pure black (0,0,0) sets a boolean flag entry, and any
            // other colour swaps the two entries. For example, entries [black, white] become a new
            // palette [white, black].
            Color c = image.getPalette().getEntry(1);
            if (c.getR() == 0 && c.getG() == 0 && c.getB() == 0) {
                ccittParms.getExtraEntries().put(messages[10], true);
            } else {
                Palette p = new Palette(2);
                p.setEntry(0, image.getPalette().getEntry(1));
                p.setEntry(1, image.getPalette().getEntry(0));
                setPalette(p);
            }

            // Gives the image an sRGB profile when it has none, so the palette receives an ICC
            // profile whenever a palette exists.
            if (image.getColorProfile() == null)
                image.setColorProfile(ColorProfile.fromSrgb());

            if (image.getColorProfile() != null && palette != null) {
                palette.setIccProfile(new PdfIccProfile(
                        this,
                        image.getColorProfile(),
                        MlColorSpace.DEVICE_RGB, 3)
                );
            }
        }

        // The filter name is added after the parameters have been placed in the cleared
        // decode-parms array.
        getFilter().add(MlFilterType.CCITT_FAX_DECODE);
    }

    /**
     * Reuses the existing array when present, so the dictionary keeps the same object; it is
     * emptied either way.
     */
    private PdfArray prepareDecodeParms() {
        PdfArray parms = getDecodeParms();

        if (parms == null) {
            parms = new PdfArray();
            setDecodeParms(parms);
        }

        parms.clear();
        return parms;
    }

    @Override
    protected void writeStream(PdfOutputStream stream, PdfStreamWriter document) throws IOException {
        // A stream-backed image copies its stored bytes through the base class and never touches
        // the image or the codec factory.
        if (getStream() != null) {
            super.writeStream(stream, document);
            return;
        }

        ImageDataSource img = null;

        try {
            // The pixels are encoded on the fly through the current filters and decode parameters,
            // using this object's codec factory.
            img = new ImageDataSource(image);
            long length = writeStreamContents(img, stream, document, getFilter(), getDecodeParms(), getCodecFactory(), false);

            // The Length entry is overwritten with the encoded byte count only when at least one
            // filter applies.
            if (!getFilter().isEmpty())
                getLength().setIValue((int) length);
        } finally {
            img.close();
        }
    }

    protected CodecFactory getCodecFactory() {
        return codecFactory;
    }

    /**
     * Returns null for formats without a table; isFormatSupported treats that as unsupported.
     * rgb16Filters is reached only through isColorSpaceSupported for 16-bit RGB streams.
     */
    private static MlBitmapCompressionType[] filtersFor(PixelFormat px) {
        switch (px) {
            case PIXEL_1BPP_INDEXED:
                return bilevelFilters;

            case PIXEL_8BPP_GRAYSCALE:
                return grayFilters;

            case PIXEL_16BPP_GRAYSCALE:
                return gray16Filters;

            case PIXEL_48BPP_BGR:
                return rgb16Filters;

            case PIXEL_24BPP_BGR:
                return rgbFilters;

            case PIXEL_32BPP_CMYK:
                return cmykFilters;

            case PIXEL_8BPP_INDEXED:
                return indexedFilters;

            case PIXEL_4BPP_INDEXED:
                return indexed4Filters;

            default:
                return null;
        }
    }

    private static boolean containsFilter(MlBitmapCompressionType[] filters, MlBitmapCompressionType comp) {
        for (MlBitmapCompressionType filter : filters)
            if (filter == comp)
                return true;

        return false;
    }

    private static boolean isImageSupported(AtalaImage image, MlBitmapCompressionType compression) {
        return isFormatSupported(image.getPixelFormat(), compression);
    }

    /**
     * NONE is accepted for every format before any table is consulted.
     */
    private static boolean isFormatSupported(PixelFormat px, MlBitmapCompressionType compression) {
        if (compression == MlBitmapCompressionType.NONE)
            return true;

        MlBitmapCompressionType[] filters = filtersFor(px);
        if (filters == null)
            return false;

        return containsFilter(filters, compression);
    }

    private static boolean isColorSpaceSupported(MlColorSpace cs, int bpc,
            MlBitmapCompressionType compression) {
        if (compression == MlBitmapCompressionType.NONE)
            return true;

        // Maps a color space and depth to a representative pixel format and reuses its table; e.g.
        // DEVICE_GRAY at 1 bpc with CCITT_GROUP_4 checks bilevelFilters and returns true.
        switch (cs) {
            case DEVICE_RGB:
                // RGB at 16 bpc only allows JPX, because rgb16Filters holds nothing else.
                return (bpc == 8 ? isFormatSupported(PixelFormat.PIXEL_24BPP_BGR, compression) :
                        (bpc == 16 ? isFormatSupported(PixelFormat.PIXEL_48BPP_BGR, compression) : false));
            case DEVICE_GRAY:
                switch (bpc) {
                    case 1:
                        return isFormatSupported(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 8:
                        return isFormatSupported(PixelFormat.PIXEL_8BPP_GRAYSCALE, compression);
                    case 16:
                        return isFormatSupported(PixelFormat.PIXEL_16BPP_GRAYSCALE, compression);
                    default:
                        return false;
                }
            case DEVICE_CMYK:
                return (bpc == 8 ? isFormatSupported(PixelFormat.PIXEL_32BPP_CMYK, compression) : false);
            case INDEXED:
                switch (bpc) {
                    case 1:
                        return isFormatSupported(PixelFormat.PIXEL_1BPP_INDEXED, compression);
                    case 4:
                        return isFormatSupported(PixelFormat.PIXEL_4BPP_INDEXED, compression);
                    case 8:
                        return isFormatSupported(PixelFormat.PIXEL_8BPP_INDEXED, compression);
                    default:
                        return false;
                }

            default:
                return false;
        }
    }

    public static MlBitmapCompressionType getBestCompression(AtalaImage image) {
        return getBestCompression(image.getPixelFormat());
    }

    /**
     * Picks one default per format, e.g. 24bpp BGR gives JPX while jpxAvailable is set and FLATE
     * otherwise; formats not listed throw NotSupportedException.
     */
    public static MlBitmapCompressionType getBestCompression(PixelFormat px) {
        switch (px) {
            case PIXEL_1BPP_INDEXED:
                // JBIG2 is offered only while jbig2Available is set, matching the fallback in
                // validateFilter.
                return (jbig2Available ? MlBitmapCompressionType.JBIG2 : MlBitmapCompressionType.CCITT_GROUP_4);

            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
                return MlBitmapCompressionType.FLATE;

            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
                return MlBitmapCompressionType.DCT;

            case PIXEL_24BPP_BGR:
                return (jpxAvailable ? MlBitmapCompressionType.JPX : MlBitmapCompressionType.FLATE);

            default:
                throw new NotSupportedException(messages[5]);
        }
    }

    /**
     * Disposes of the pixels only if they were not already handed out by releaseImage.
     */
    protected void releaseResources() {
        AtalaImage image = releaseImage();

        if (image != null)
            image.dispose();
    }

    public final boolean getUseLossyJb2Compression() {
        return useLossyJb2Compression;
    }
    public final void setUseLossyJb2Compression(boolean value) {
        useLossyJb2Compression = value;
    }


    @DictionaryKey(flags = 8)
    public final MlObjectType getType() {
        return MlObjectType.X_OBJECT;
    }

    @DictionaryKey(flags = 8)
    public final MlObjectSubtype getSubtype() {
        return MlObjectSubtype.IMAGE;
    }

    @DictionaryKey
    public final int getWidth() {
        return width;
    }
    public final void setWidth(int value) {
        width = value;
    }

    @DictionaryKey
    public final int getHeight() {
        return height;
    }

    public final void setHeight(int value) {
        height = value;
    }

    @DictionaryKey(flags = 30)
    public final MlColorSpace getColorSpace() {
        return colorSpace;
    }

    @DictionaryKey
    public final int getBitsPerComponent() {
        return bitsPerComponent;
    }

    public final void setBitsPerComponent(int value) {
        bitsPerComponent = value;
    }



    @DictionaryKey(flags = 28)
    public final MlRenderingIntent getIntent() {
        return intent;
    }



    @DictionaryKey(flags = 4)
    public final boolean getImageMask() {
        return imageMask;
    }

    /**
     * Returns false, the same value the imageMask field starts with.
     */
    public static boolean defaultImageMask() {
        return false;
    }


    @DictionaryKey(flags = 5)
    public final PdfStreamDictionary getMask() {
        return mask;
    }


    @ParserHint
    @DictionaryKey(flags = 4)
    public final boolean getInterpolate() {
        return interpolate;
    }

    public final void setInterpolate(boolean value) {
        interpolate = value;
    }

    /**
     * Returns a single permitted value, false, which is also defaultInterpolate's value.
     */
    public static Object[] restrictedInterpolate() {
        return new Object[] { false };
    }

    public static boolean defaultInterpolate() {
        return false;
    }


    @ParserHint(flags = 2)
    @DictionaryKey(flags = 4, version = 1.3)
    public final PdfArray getAlternates() {
        return alternates;
    }


    @DictionaryKey(flags = 5, version = 1.4)
    public final PdfImage getSMask() {
        return sMask;
    }

    public final void setSMask(PdfImage value) {
        sMask = value;
    }


    @DictionaryKey(flags = 4, version = 1.5)
    public final int getSMaskInData() {
        return sMaskInData;
    }

    public final void setSMaskInData(int value) {
        sMaskInData = value;
    }

    /**
     * Matches the field's initial value of 0, as defaultStructParent does for its field.
     */
    public static int defaultSMaskInData() {
        return 0;
    }



    @DictionaryKey(flags = 4, version = 1.3)
    public final int getStructParent() {
        return structParent;
    }

    public final void setStructParent(int value) {
        structParent = value;
    }

    public static int defaultStructParent() {
        return 0;
    }


    @DictionaryKey(flags = 5, version = 1.3)
    public final String getID() {
        return id;
    }

    public final void setID(String value) {
        id = value;
    }


    @ParserHint(flags = 2)
    @DictionaryKey(flags = 4, version = 1.2)
    public final PdfGenericDictionary getOPI() {
        return opi;
    }


    @DictionaryKey(flags = 4, version = 1.4)
    public final PdfStreamDictionary getMetadata() {
        return metadata;
    }

    @DictionaryKey(flags = 4, version = 1.5)
    public final PdfGenericDictionary getOC() {
        return oc;
    }



    public final int getJpegQuality() {
        return jpegQuality;
    }
    public final void setJpegQuality(int value) {
        jpegQuality = value;
    }

    public final double getJpeg2000CompressionFactor() {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double value) {
        jpeg2000CompressionFactor = value;
    }


    /**
     * Package-level static accessors that read the fields directly; iccProfileOf gives the
     * image-level profile, not the one on the palette.
     */
    static int widthOf(PdfImage img) {
        return img.width;
    }

    static int heightOf(PdfImage img) {
        return img.height;
    }


    static PdfIccProfile iccProfileOf(PdfImage img) {
        return img.iccProfile;
    }

    static MlColorSpace colorSpaceOf(PdfImage img) {
        return img.colorSpace;
    }

    /**
     * Filled once in the static initializer; exception texts and some dictionary keys are looked
     * up by index in this array.
     */
    private static final String[] messages;

    static {
        String[] masked = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };

        // Message texts are stored XOR-masked with a repeating five-value key
        messages = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            char[] chars = masked[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The key value depends on the character's position modulo 5, so each group of
                // five characters reuses the same key values.
                switch (j % 5) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            // Interning lets string comparisons elsewhere share a single instance of each text.
            messages[i] = new String(chars).intern();
        }

        // These assignments control validateFilter's fallbacks and the JBIG2 and JPX choices in
        // getBestCompression.
        jpxAvailable = false;
        jbig2Available = false;

        // Bilevel is the only table that lists CCITT_GROUP_4 and JBIG2, so the constructors accept
        // those compressions only for 1-bit data.
        bilevelFilters = new MlBitmapCompressionType[] { MlBitmapCompressionType.CCITT_GROUP_4,
                MlBitmapCompressionType.RUN_LENGTH, MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.JBIG2 };
        gray16Filters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.RUN_LENGTH, MlBitmapCompressionType.JPX };
        rgbFilters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.DCT, MlBitmapCompressionType.JPX };
        cmykFilters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.DCT, MlBitmapCompressionType.JPX };
        grayFilters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.DCT, MlBitmapCompressionType.RUN_LENGTH, MlBitmapCompressionType.JPX };
        indexedFilters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.RUN_LENGTH };
        indexed4Filters = new MlBitmapCompressionType[] { MlBitmapCompressionType.LZW, MlBitmapCompressionType.FLATE,
                MlBitmapCompressionType.RUN_LENGTH };
        // Holds only JPX, and validateFilter replaces JPX with DCT while jpxAvailable is false.
        rgb16Filters = new MlBitmapCompressionType[] { MlBitmapCompressionType.JPX };
    }

}
