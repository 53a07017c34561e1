package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.NotSupportedException;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.pdfdoc.midlevel.CodecFactory;
import com.ixleza.pdfdoc.midlevel.PdfFilter;
import com.ixleza.pdfdoc.midlevel.RenderingIntent;
import com.ixleza.pdfdoc.midlevel.Restricted;
import com.ixleza.pdfdoc.midlevel.PropertyValue;
import com.ixleza.pdfdoc.midlevel.PdfSubtype;
import com.ixleza.pdfdoc.midlevel.PdfIntegerObject;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfStreamDictionary;
import com.ixleza.pdfdoc.midlevel.PdfOutput;
import com.ixleza.pdfdoc.midlevel.PdfProperty;
import com.ixleza.pdfdoc.midlevel.PdfNumberFormat;
import com.ixleza.pdfdoc.midlevel.PdfWriteContext;
import com.ixleza.pdfdoc.midlevel.PdfColorSpaceObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import javax.imageio.stream.ImageInputStream;

/**
 * PDF image XObject.
 */
@AtalaInternal
public class ImageXObject extends PdfStreamDictionary {
    private int width;
    private int height;
    private PdfColorSpaceObject colorSpace;
    private int bitsPerComponent;
    private RenderingIntent intent = RenderingIntent.NONE;
    private boolean imageMask = false;
    private PdfStreamDictionary mask = null;
    private boolean interpolate = false;
    private PdfArray alternates = null;
    private ImageXObject sMask = null;
    private int sMaskInData = 0;
    private int structParent = 0;
    private String id = null;
    private PdfDictionary opi = null;
    private PdfStreamDictionary metadata = null;
    private PdfDictionary optionalContent = null;
    private IndexedColorSpaceWriter paletteColor = null;
    private AtalaImage sourceImage = null;
    private ImageCompression compression = ImageCompression.NONE;
    private int jpegQuality = 80;
    private static boolean jpxEnabled = false;
    private static boolean jbig2Enabled = false;
    private IccProfileStream iccProfile = null;
    private double jpeg2000CompressionFactor;
    private boolean useLossyJb2Compression = false;
    private ImageCodecFactory codecFactory = new ImageCodecFactory(this);

    private static final String[] STRINGS;

    // message strings are stored XOR-encoded
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 68;
                    break;
                case 1:
                    k = 66;
                    break;
                case 2:
                    k = 20;
                    break;
                case 3:
                    k = 9;
                    break;
                default:
                    k = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an ImageXObject from a 32BPP BGRA image. This is done by splitting off the alpha separately, putting
     * that into an SMask.
     * @param image an image
     * @param compression compression to use
     * @return a new ImageXObject
     */
    public static ImageXObject From32bppBgra(AtalaImage image, ImageCompression compression) {
        if (image.getPixelFormat() != PixelFormat.PIXEL_32BPP_BGRA) {
            throw new IllegalArgumentException(STRINGS[15]);
        }
        AtalaImage rgb24 = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        AtalaImage alpha8 = image.splitChannels(EnumSet.of(Channels.CHANNEL_4))[3];
        ImageXObject ixobject = new ImageXObject(rgb24, compression);
        ImageXObject ixoAlpha8 = new ImageXObject(alpha8, ImageCompression.FLATE);
        ixobject.setSMask(ixoAlpha8);
        return ixobject;
    }

    /**
     * Creates an uncompressed ImageXObject from an image.
     *
     * @param image an AtalaImage to use
     */
    public ImageXObject(AtalaImage image) {
        this(image, ImageCompression.NONE);
    }

    /**
     * Creates an ImageXObject from an image with the specified compression.
     *
     * @param image       an AtalaImage to use
     * @param compression compression to use
     */
    public ImageXObject(AtalaImage image, ImageCompression compression) {
        if (image == null) {
            throw new IllegalArgumentException(STRINGS[20]);
        }
        if (!supportsImage(image, compression)) {
            throw new IllegalArgumentException(STRINGS[19]);
        }
        width = image.getWidth();
        height = image.getHeight();
        bitsPerComponent = bitsPerComponentOf(image.getPixelFormat());
        colorSpace = colorSpaceOf(image.getPixelFormat());
        if (colorSpace != PdfColorSpaceObject.INDEXED) {
            // try to apply ICC profile if one specified and not a gray format
            if (image.getColorProfile() != null && !PixelFormatUtilities.isGray(image.getPixelFormat())) {
                iccProfile = new IccProfileStream(this, image.getColorProfile(), colorSpace, image.getColorDepth() / 8);
            }
        } else if (compression == ImageCompression.JBIG2) {
            // an indexed image with JBIG2 compression is written as gray
            colorSpace = PdfColorSpaceObject.DEVICE_GRAY;
        } else {
            applyImageColorProfile(image);
        }
        sourceImage = image;
        this.compression = compression;
        fallbackCompression();
    }

    /**
     * Creates an ImageXObject from the given parameters.
     *
     * @param data             an image data stream
     * @param filterOffset     the offset in the stream of the original file (if any)
     * @param length           length of the data in the stream
     * @param width            the width of the image
     * @param height           the height of the image
     * @param bitsPerComponent the bits per component of the image
     * @param colorSpace       the colorspace of the image
     * @param compressionType  the compression type for this image
     */
    public ImageXObject(ImageInputStream data, long filterOffset,
                        long length, int width, int height,
                        int bitsPerComponent, PdfColorSpaceObject colorSpace,
                        ImageCompression compressionType) {
        super(data, filterOffset, (int) length);
        if (colorSpace == PdfColorSpaceObject.INDEXED) {
            throw new PdfException(STRINGS[16]);
        }
        if (!supportsColorSpace(colorSpace, bitsPerComponent, compressionType)) {
            throw new PdfException(STRINGS[17]);
        }
        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace;
        this.compression = compressionType;
        fallbackCompression();
    }

    /**
     * Creates an ImageXObject from a palette image.
     *
     * @param data             an image data stream
     * @param filterOffset     the offset in the stream of the original file (if any)
     * @param length           length of the data in the stream
     * @param width            the width of the image
     * @param height           the height of the image
     * @param bitsPerComponent the bits per component of the image
     * @param palette          the image palette
     * @param compressionType  the compression type for this image
     */
    public ImageXObject(ImageInputStream data, long filterOffset,
                        long length, int width, int height,
                        int bitsPerComponent, Palette palette,
                        ImageCompression compressionType) {
        super(data, filterOffset, (int) length);
        colorSpace = PdfColorSpaceObject.INDEXED;
        if (!supportsColorSpace(colorSpace, bitsPerComponent, compressionType)) {
            throw new PdfException(STRINGS[4]);
        }
        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.compression = compressionType;
        fallbackCompression();
        setPalette(palette);
    }

    /**
     * Release the source image. This will return the image and remove the ImageXObject's own reference to it.
     * @return the source image
     */
    public AtalaImage releaseImage() {
        if (sourceImage == null) {
            return null;
        }
        AtalaImage image = sourceImage;
        sourceImage = null;
        return image;
    }

    /**
     * Checks to make sure there's a filter that we can actually use in case JPX or JBIG2 are not enabled
     */
    private void fallbackCompression() {
        if (compression == ImageCompression.JBIG2 && !jbig2Enabled) {
            compression = ImageCompression.CCITT_GROUP_4;
        }
        else if (compression == ImageCompression.JPX && !jpxEnabled) {
            compression = ImageCompression.DCT;
        }
    }

    private static int bitsPerComponentOf(PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_1BPP_INDEXED:
                return 1;
            case PIXEL_16BPP_GRAYSCALE:
                return 16;
            case PIXEL_24BPP_BGR:
            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
            case PIXEL_8BPP_INDEXED:
                return 8;
            case PIXEL_4BPP_INDEXED:
                return 4;
            default:
                throw new IllegalArgumentException(STRINGS[14]);
        }
    }

    private static PdfColorSpaceObject colorSpaceOf(PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_1BPP_INDEXED:
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
                return PdfColorSpaceObject.INDEXED;
            case PIXEL_16BPP_GRAYSCALE:
            case PIXEL_8BPP_GRAYSCALE:
                return PdfColorSpaceObject.DEVICE_GRAY;
            case PIXEL_24BPP_BGR:
                return PdfColorSpaceObject.DEVICE_RGB;
            case PIXEL_32BPP_CMYK:
                return PdfColorSpaceObject.DEVICE_CMYK;
            default:
                throw new IllegalArgumentException(STRINGS[18]);
        }
    }

    private void applyImageColorProfile(AtalaImage image) {
        paletteColor = new IndexedColorSpaceWriter(this, image.getPalette());
        // we need to set the ICC profile on the Indexed colorspace as well
        if (image.getColorProfile() != null) {
            paletteColor.setIccProfile(new IccProfileStream(this, image.getColorProfile(), PdfColorSpaceObject.DEVICE_RGB, 3));
        }
    }

    private void setPalette(Palette pal) {
        paletteColor = new IndexedColorSpaceWriter(this, pal);
    }

    protected boolean writeCustomProperty(String name, Object value,
                                          PdfNumberFormat format, HashMap<String, PropertyValue> map,
                                          PdfOutput out, PdfWriteContext fileContext)
            throws IOException {
        // The color space is written here when a palette or an ICC profile is attached.
        if (name.equals(STRINGS[13])
                && (paletteColor != null || iccProfile != null)) {
            PdfObject.writeName(STRINGS[12], out, fileContext);
            if (paletteColor != null) {
                IccProfileStream iccProfile = paletteColor.getIccProfile();
                paletteColor.setIccProfile(iccProfile != null ? iccProfile : this.iccProfile);
                PdfObject.writeReferencedObject(paletteColor, out, fileContext);
                paletteColor.setIccProfile(iccProfile);
            } else
                PdfObject.writeReferencedObject(iccProfile, out, fileContext);

            return true;
        }
        // write with flag 2 cleared on a copy of the number format
        PdfNumberFormat tempFormat = new PdfNumberFormat(format);
        tempFormat.setFlags(tempFormat.getFlags() & ~2);
        try {
            return super.writeProperty(name, value, tempFormat, map, out, fileContext);
        } finally {
            // set flag 2 again
            tempFormat.setFlags(tempFormat.getFlags() | 2);
        }
    }

    @Override
    public void toStream(PdfOutput out, PdfWriteContext fileContext) {
        PdfColorSpaceObject cso = (colorSpace == PdfColorSpaceObject.INDEXED) ? PdfColorSpaceObject.DEVICE_RGB : colorSpace;
        if (!fileContext.areColorSettingsAcceptable(cso))
            throw new PdfException(
                    STRINGS[1]
                            + colorSpace.nameString()
                            + STRINGS[3]
                            + fileContext.getGlobalColorspace().nameString()
                            + STRINGS[2]);
        applyCompressionFilter();
        super.toStream(out, fileContext);
    }

    private void applyCompressionFilter() {
        switch (compression) {
            case CCITT_GROUP_4:
                addCcittFilter();
                break;
            case FLATE:
                addFlateFilter();
                break;
            case DCT:
                addDctFilter();
                break;
            case NONE:
                break;
            case LZW:
                getFilter().add(PdfFilter.LZW_DECODE);
                break;
            case RUN_LENGTH:
                getFilter().add(PdfFilter.RUN_LENGTH_DECODE);
                break;
            case JPX:
            case JBIG2:
            default:
                throw new IllegalArgumentException(
                        STRINGS[11] + compression);
        }
    }

    private void addDctFilter() {
        getFilter().add(PdfFilter.DCT_DECODE);
    }

    private void addFlateFilter() {
        getFilter().add(PdfFilter.FLATE_DECODE);
    }

    private void addCcittFilter() {
        PdfArray decodeParms = ensureDecodeParms();
        if (decodeParms == null) {
            throw new NullPointerException(STRINGS[5]);
        }
        PdfDictionary dict;
        dict = new PdfDictionary();
        if (dict.getExtraEntries() == null) {
            throw new NullPointerException(STRINGS[8]);
        }
        decodeParms.add(dict);
        dict.getExtraEntries().put("", new PdfIntegerObject(-1));
        dict.getExtraEntries().put(STRINGS[6], new PdfIntegerObject(width));
        dict.getExtraEntries().put(STRINGS[9], new PdfIntegerObject(height));
        if (sourceImage != null) {
            if (sourceImage.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
                throw new IllegalArgumentException(STRINGS[7]);
            }
            if (sourceImage.getPalette() == null) {
                sourceImage.setPalette(new Palette(PaletteType.BLACK_AND_WHITE));
            }
            // palette entry 1 black: mark it in the decode parameters, otherwise swap the two entries
            Color color = sourceImage.getPalette().getEntry(1);
            if (color.getR() == 0 && color.getG() == 0 && color.getB() == 0) {
                dict.getExtraEntries().put(STRINGS[10], true);
            }
            else {
                Palette fixPalette = new Palette(2);
                fixPalette.setEntry(0, sourceImage.getPalette().getEntry(1));
                fixPalette.setEntry(1, sourceImage.getPalette().getEntry(0));
                setPalette(fixPalette);
            }
            if (sourceImage.getColorProfile() == null) {
                sourceImage.setColorProfile(ColorProfile.fromSrgb());
            }
            if (sourceImage.getColorProfile() != null && paletteColor != null) {
                paletteColor.setIccProfile(new IccProfileStream(this, sourceImage.getColorProfile(), PdfColorSpaceObject.DEVICE_RGB, 3));
            }
        }
        getFilter().add(PdfFilter.CCITT_FAX_DECODE);
    }

    private PdfArray ensureDecodeParms() {
        PdfArray decodeParms = getDecodeParms();
        if (decodeParms == null) {
            // the source was not encoded with DecodeParms, so we need to
            // create it.
            decodeParms = new PdfArray();
            setDecodeParms(decodeParms);
        }
        decodeParms.clear();
        return decodeParms;
    }

    @Override
    protected void writeStream(PdfOutput out, PdfWriteContext fileContext) throws IOException {
        if (getStream() != null) {
            super.writeStream(out, fileContext);
            return;
        }
        ImageDataStream source = null;
        try {
            source = new ImageDataStream(sourceImage);
            long length = writeStreamContents(source, out, fileContext, getFilter(), getDecodeParms(), getCodecFactory(), false);
            // the length is only set when filters are applied
            if (!getFilter().isEmpty()) {
                getLength().setIValue((int) length);
            }
        }
        finally {
            source.close();
        }
    }

    protected CodecFactory getCodecFactory() {
        return codecFactory;
    }

    private static ImageCompression[] bilevelFilters = {ImageCompression.CCITT_GROUP_4,
            ImageCompression.RUN_LENGTH, ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.JBIG2};
    private static ImageCompression[] defaultFilters = {ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.RUN_LENGTH,
            ImageCompression.JPX};
    private static ImageCompression[] grayFilters = {ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.DCT,
            ImageCompression.JPX};
    private static ImageCompression[] grayAlphaFilters = {ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.DCT, ImageCompression.JPX};
    private static ImageCompression[] rgbFilters = {ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.DCT,
            ImageCompression.RUN_LENGTH, ImageCompression.JPX};
    private static ImageCompression[] cmykFilters = {ImageCompression.LZW,
            ImageCompression.FLATE,
            ImageCompression.RUN_LENGTH};
    private static ImageCompression[] indexedFilters = {ImageCompression.LZW,
            ImageCompression.FLATE, ImageCompression.RUN_LENGTH};
    private static ImageCompression[] jpxOnlyFilters = {ImageCompression.JPX};

    private static ImageCompression[] compressionsFor(
            PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_16BPP_GRAYSCALE:
                return defaultFilters;
            case PIXEL_1BPP_INDEXED:
                return bilevelFilters;
            case PIXEL_32BPP_CMYK:
                return grayAlphaFilters;
            case PIXEL_24BPP_BGR:
                return grayFilters;
            case PIXEL_8BPP_GRAYSCALE:
                return rgbFilters;
            case PIXEL_8BPP_INDEXED:
                return cmykFilters;
            case PIXEL_4BPP_INDEXED:
                return indexedFilters;
            case PIXEL_48BPP_BGR:
                return jpxOnlyFilters;
            default:
                return null;
        }
    }

    private static boolean containsCompression(ImageCompression[] list,
                                               ImageCompression compression) {
        for (ImageCompression element : list) {
            if (element == compression) {
                return true;
            }
        }
        return false;
    }

    private static boolean supportsImage(AtalaImage image, ImageCompression compression) {
        return supportsFormat(image.getPixelFormat(), compression);
    }

    private static boolean supportsFormat(PixelFormat pixelFormat,
                                          ImageCompression compression) {
        if (compression == ImageCompression.NONE) {
            return true;
        }
        ImageCompression[] list = compressionsFor(pixelFormat);
        if (list == null) {
            return false;
        }
        return containsCompression(list, compression);
    }

    private static boolean supportsColorSpace(PdfColorSpaceObject colorSpace,
                                              int bitsPerComponent, ImageCompression compression) {
        if (compression == ImageCompression.NONE) {
            return true;
        }
        switch (colorSpace) {
            case INDEXED:
                switch (bitsPerComponent) {
                    case 1:
                        return supportsFormat(PixelFormat.PIXEL_1BPP_INDEXED,
                                compression);
                    case 8:
                        return supportsFormat(PixelFormat.PIXEL_8BPP_INDEXED,
                                compression);
                    case 4:
                        return supportsFormat(PixelFormat.PIXEL_4BPP_INDEXED,
                                compression);
                }
                break;
            case DEVICE_RGB:
                if (bitsPerComponent == 8) {
                    return supportsFormat(PixelFormat.PIXEL_24BPP_BGR,
                            compression);
                } else if (bitsPerComponent == 16) {
                    return supportsFormat(PixelFormat.PIXEL_48BPP_BGR,
                            compression);
                }
                break;
            case DEVICE_GRAY:
                if (bitsPerComponent == 1) {
                    return supportsFormat(PixelFormat.PIXEL_1BPP_INDEXED,
                            compression);
                } else if (bitsPerComponent == 8) {
                    return supportsFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE,
                            compression);
                } else if (bitsPerComponent == 16) {
                    return supportsFormat(PixelFormat.PIXEL_16BPP_GRAYSCALE,
                            compression);
                }
                break;
            case DEVICE_CMYK:
                if (bitsPerComponent == 8) {
                    return supportsFormat(PixelFormat.PIXEL_32BPP_CMYK,
                            compression);
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Return the best compression type for a given image, based on its pixel format.
     *
     * @param image an image to check
     * @return an ImageCompression value indicating the best compression to use
     */
    public static ImageCompression getBestCompression(AtalaImage image) {
        return getBestCompression(image.getPixelFormat());
    }

    /**
     * Return the best compression type for a given pixel format.
     *
     * @param pixelFormat A pixel format to check
     * @return an ImageCompression value indicating the best compression to use
     */
    public static ImageCompression getBestCompression(PixelFormat pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_1BPP_INDEXED:
                if (jbig2Enabled) {
                    return ImageCompression.JBIG2;
                }
                return ImageCompression.CCITT_GROUP_4;
            case PIXEL_8BPP_INDEXED:
            case PIXEL_4BPP_INDEXED:
            case PIXEL_16BPP_GRAYSCALE:
                return ImageCompression.FLATE;
            case PIXEL_24BPP_BGR:
                if (jpxEnabled) {
                    return ImageCompression.JPX;
                }
                return ImageCompression.FLATE;
            case PIXEL_32BPP_CMYK:
            case PIXEL_8BPP_GRAYSCALE:
                return ImageCompression.DCT;
            default:
                throw new NotSupportedException(STRINGS[0]);
        }
    }

    /**
     * Releases any image resources left in the XObject.
     */
    protected void releaseResources() {
        AtalaImage image = releaseImage();
        if (image != null) {
            image.dispose();
        }
    }

    /**
     * Gets whether lossy JBIG2 compression is to be used if the image is later JB2 encoded.
     */
    public final boolean getUseLossyJb2Compression() {
        return useLossyJb2Compression;
    }

    /**
     * Sets a flag indicating whether lossy JBIG2 compression is to be used if the image is later JB2 encoded.
     * @param useLossyJb2Compression true if lossy, false is lossless
     */
    public final void setUseLossyJb2Compression(boolean useLossyJb2Compression) {
        this.useLossyJb2Compression = useLossyJb2Compression;
    }

    /**
     * (Required) The type of PDF object that this dictionary describes; must be XObject for an image XObject.
     */
    @PdfProperty(flags = 8)
    public final PdfObjectType getType() {
        return PdfObjectType.X_OBJECT;
    }


    /**
     * (Required) The type of XObject that this dictionary describes; must be Image for an image XObject.
     */
    @PdfProperty(flags = 8)
    public final PdfSubtype getSubtype() {
        return PdfSubtype.IMAGE;
    }


    /**
     * (Required) The width of the image, in samples.
     */
    @PdfProperty
    public final int getWidth() {
        return width;
    }

    /**
     * Sets the width of the image.
     *
     * @param value integer value
     */
    public final void setWidth(int value) {
        width = value;
    }


    /**
     * (Required) The height of the image, in samples.
     */
    @PdfProperty
    public final int getHeight() {
        return height;
    }

    /**
     * Sets the height of the image.
     *
     * @param value integer value
     */
    public final void setHeight(int value) {
        height = value;
    }


    /**
     * (Required except for image masks) The color space in which image samples are specified. It can be any type of
     * color space except Pattern.
     */
    @PdfProperty(flags = 30)
    public final PdfColorSpaceObject getColorSpace() {
        return colorSpace;
    }


    /**
     * (Required except for image masks) The number of bits used to represent each colour component; only a single
     * value may be specified; the range of values is 1, 2, 4, 8, and, in PDF 1.5, 16. If ImageMask is true,
     * this entry is optional, and if specified, its value must be 1.
     */
    @PdfProperty
    public final int getBitsPerComponent() {
        return bitsPerComponent;
    }

    /**
     * Sets the bits per component.
     *
     * @param value integer value
     */
    public final void setBitsPerComponent(int value) {
        bitsPerComponent = value;
    }


    /**
     * (Optional) A name specifying the colour rendering intent to be used in rendering the image.
     */
    @PdfProperty(flags = 28)
    public final RenderingIntent getIntent() {
        return intent;
    }


    /**
     * (Optional) A flag indicating whether the image is to be treated as an image mask. If this flag is true,
     * the value of BitsPerComponent must be 1 and Mask and ColorSpace should not be specified.
     */
    @PdfProperty(flags = 4)
    public final boolean getImageMask() {
        return imageMask;
    }


    /**
     * Returns the default value for imageMask.
     *
     * @return the default value for imageMask
     */
    public static boolean defaultImageMask() {
        return false;
    }


    /**
     * (Optional) An image XObject defining an image mask to be applied to this image, or an array specifying a range
     * of colours to be applied to it as a colour key mask. If ImageMask is true, this entry must not be present.
     */
    @PdfProperty(flags = 5)
    public final PdfStreamDictionary getMask() {
        return mask;
    }


    /**
     * (Optional) A flag indicating whether image interpolation is to be performed.
     */
    @Restricted()
    @PdfProperty(flags = 4)
    public final boolean getInterpolate() {
        return interpolate;
    }

    /**
     * Sets whether image interpolation is to be performed.
     *
     * @param value boolean value
     */
    public final void setInterpolate(boolean value) {
        interpolate = value;
    }


    /**
     * Returns the possible values for interpolate.
     *
     * @return the possible values for interpolate.
     */
    public static Object[] restrictedInterpolate() {
        return new Object[]{Boolean.FALSE};
    }


    /**
     * Returns the default value for interpolate.
     *
     * @return the default value for interpolate
     */
    public static boolean defaultInterpolate() {
        return false;
    }


    /**
     * (PDF 1.3; optional) An array of alternate image dictionaries for this image.
     */
    @Restricted(flags = 2)
    @PdfProperty(flags = 4, version = 1.3)
    public final PdfArray getAlternates() {
        return alternates;
    }


    /**
     * (PDF 1.4; optional) A subsidiary image XObject defining a soft-mask image to be used as a
     * source of mask shape or mask opacity values in the transparent imaging model.
     */
    @PdfProperty(version = 1.4, flags = 5)
    public final ImageXObject getSMask() {
        return sMask;
    }

    /**
     * Sets the soft-mask image.
     *
     * @param value the soft-mask image XObject
     */
    public final void setSMask(ImageXObject value) {
        sMask = value;
    }


    /**
     * (PDF 1.5; optional) A code specifying how soft-mask information encoded with image samples should
     * be used:
     * 0 If present, encoded soft-mask image information should be ignored.
     * 1 The image's data stream includes encoded soft-mask values.
     * 2 The image's data stream includes color channels that have been preblended with a background; the
     * image data also includes an opacity channel.
     * If this entry has a nonzero value, SMask should not be specified
     */
    @PdfProperty(version = 1.5, flags = 4)
    public final int getSMaskInData() {
        return sMaskInData;
    }

    /**
     * Sets the SMaskInData code.
     *
     * @param value integer value
     */
    public final void setSMaskInData(int value) {
        sMaskInData = value;
    }


    /**
     * Returns the default value for sMaskInData.
     *
     * @return the default value for sMaskInData
     */
    public static int defaultSMaskInData() {
        return 0;
    }


    /**
     * (PDF 1.3; optional) The integer key of the image's entry in the structural parent tree.
     */
    @PdfProperty(version = 1.3, flags = 4)
    public final int getStructParent() {
        return structParent;
    }

    /**
     * Sets the structural parent key.
     *
     * @param value integer value
     */
    public final void setStructParent(int value) {
        structParent = value;
    }


    /**
     * Returns the default value for structParent.
     *
     * @return the default value for structParent
     */
    public static int defaultStructParent() {
        return 0;
    }


    /**
     * (PDF 1.3; optional) The digital identifier of the image's parent Web Capture content set.
     */
    @PdfProperty(version = 1.3, flags = 5)
    public final String getID() {
        return id;
    }

    /**
     * Sets the digital identifier.
     *
     * @param value string value
     */
    public final void setID(String value) {
        id = value;
    }


    /**
     * (PDF 1.2; optional) An OPI dictionary for this image.
     */
    @Restricted(flags = 2)
    @PdfProperty(flags = 4, version = 1.2)
    public final PdfDictionary getOPI() {
        return opi;
    }


    /**
     * (PDF 1.4; optional) A metadata stream containing metadata for the image
     */
    @PdfProperty(version = 1.4, flags = 4)
    public final PdfDictionary getMetadata() {
        return metadata;
    }


    /**
     * (PDF 1.5; optional) An optional content group or optional content membership dictionary specifying the
     * optional content properties for this image XObject.
     */
    @PdfProperty(version = 1.5, flags = 4)
    public final PdfDictionary getOC() {
        return optionalContent;
    }

    public final int getJpegQuality() {
        return jpegQuality;
    }

    public final void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public final double getJpeg2000CompressionFactor() {
        return jpeg2000CompressionFactor;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor) {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }

    static int readWidth(ImageXObject ixo) {
        return ixo.width;
    }

    static int readHeight(ImageXObject ixo) {
        return ixo.height;
    }

    static IccProfileStream readIccProfile(ImageXObject ixo) {
        return ixo.iccProfile;
    }

    static PdfColorSpaceObject readColorSpace(ImageXObject ixo) {
        return ixo.colorSpace;
    }
}
