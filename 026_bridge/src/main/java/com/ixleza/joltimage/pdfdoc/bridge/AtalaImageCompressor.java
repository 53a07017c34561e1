/*
 * Turns AtalaImage rasters into image streams for a PDF document generator. canCompress lists the
 * codecs an image's pixel format allows for a skill, and getImageInformation reports size, two
 * per-format counts and the color space. compress routes by pixel format and codec to a writer
 * that pushes pixel rows through a filter into a stream from the provider. Formats with a fourth
 * or alpha channel are written as two streams, and 48- and 64-bit images are first converted to
 * 24- and 32-bit copies. Optional JPX and bilevel encoders are checked by class name and
 * configured by reflection, using names from a string table that the static initializer decodes
 * once. Static helpers build a document with this compressor registered, or add an image as a
 * resource or a placed shape.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.internals.reflection.Casts;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfLog;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfCompressedImageStreamProvider;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfDctImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpaceInfo;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompression;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCompressor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfJpxImageCodecDetails;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;
import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStreamProvider;
import com.ixleza.pdfdoc.generating.shapes.PdfImageShape;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.MethodResolver;
import com.ixleza.pdfdoc.midlevel.OutputStreamWrapper;
import com.ixleza.pdfdoc.midlevel.PdfStreamFilter;
import com.ixleza.pdfdoc.midlevel.PixelSource;
import com.ixleza.pdfdoc.midlevel.GrayFilter;
import com.ixleza.pdfdoc.midlevel.RasterFilter;
import com.ixleza.pdfdoc.midlevel.RgbFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Implements the <code>PdfImageCompressor</code> interface using Ixleza
 * <code>AtalaImage</code> objects as the input.
 * <p>
 * To add this support simply add it to the list of compressors
 *  <pre>docement.getResources().getImages().getCompressors().add(new AtalaImageCompressor());</pre>
 * </p>
 */
public class AtalaImageCompressor implements PdfImageCompressor {

    /**
     * Optional encoder for JPX output, checked by class name in the constructor. When it is null,
     * codecsForImage leaves JPX out of every list. compressJpx writes three properties onto this
     * one object on each call and never resets them, so the settings persist between calls on the
     * same compressor.
     */
    private ImageEncoder jpxEncoder;
    /**
     * Optional encoder for JBIG2 output of 1-bit images. When it is null, JBIG2 is dropped from
     * the 1-bit codec list. compressWithBilevelEncoder sets two enum-valued properties on this
     * shared object before each save.
     */
    private ImageEncoder bilevelEncoder;

    /**
     * Delegates the size calculation to AtalaImageCoordinateConverter, so shapes and bounds built
     * here all share one sizing rule.
     */
    public static PdfBounds imageSize(AtalaImage image) { return AtalaImageCoordinateConverter.toPdfImageSize(image); }
    /**
     * Keeps the width and height from imageSize and replaces only the origin. For example, an
     * image sized 200 by 100 placed at (10, 20) gives bounds at x 10 and y 20, with width 200 and
     * height 100.
     */
    public static PdfBounds ImageSizeAt(AtalaImage image, final double x, final double y) { PdfBounds b = imageSize(image); return new PdfBounds(x, y, b.getWidth(), b.getHeight()); }

    /**
     * The document's compressor uses no JPX or bilevel encoder, so neither JPX nor JBIG2 is ever
     * offered for its images.
     */
    public static PdfGeneratedDocument createDocument() {
        return buildDocument(null, null);
    }

    /**
     * Inserts at positions 0 and 1, so this compressor comes first and AtalaJpegStreamCompressor
     * second, ahead of any compressors a fresh document already lists. The encoders go through the
     * public constructor, so an encoder of the wrong class fails here with a PdfException.
     */
    private static PdfGeneratedDocument buildDocument(final ImageEncoder jpxEncoder, final ImageEncoder bilevelEncoder) {

        final PdfGeneratedDocument d = new PdfGeneratedDocument();
        d.getResources().getImages().getCompressors().add(0, new AtalaImageCompressor(jpxEncoder, bilevelEncoder));
        d.getResources().getImages().getCompressors().add(1, new AtalaJpegStreamCompressor());
        return d;
    }

    /**
     * Returns a two-slot array. Slot 0 holds the key of the added image resource. Slot 1 holds the
     * name of the color space made from the image's embedded profile, or null when the image has
     * no profile. The color space is registered first because its name is passed to fromImage
     * together with the image.
     */
    public static String[] addImageResource(final GlobalResources resources, final AtalaImage image) {
        final String[] results = new String[2];
        try {
            // Only images that carry a color profile add a color-space entry. Otherwise results[1]
            // keeps its default null, and fromImage receives null.
            if ((image.getColorProfile() != null)) {
                results[1] = resources.getColorSpaces().addFromBytes(image.getColorProfile().getProfileBytes());
            }
        } catch (final PdfException ex) { throw ex; }
        results[0] = resources.getImages().add(resources.getImages().fromImage(image, results[1]));
        return results;
    }

    /**
     * Same as createImageShapeAt, with the shape placed at (0, 0).
     */
    public static PdfImageShape createImageShape(final GlobalResources resources, final AtalaImage input) {
        return createImageShapeAt(resources, input, 0.0, 0.0);
    }

    /**
     * First registers the image, and its profile if it has one, with the resources. It then builds
     * a shape that refers to the image by its resource key and has the size from imageSize, and
     * finally moves the shape to (x, y).
     */
    public static PdfImageShape createImageShapeAt(final GlobalResources resources, final AtalaImage input, final double x, final double y) {
        final String[] results = addImageResource(resources, input);
        final PdfImageShape result = new PdfImageShape(results[0], imageSize(input));
        result.setLocation(new PdfPoint(x, y));
        return result;
    }


    /**
     * Creates a compressor without JPX or JBIG2 support: both encoders stay null, which the
     * validators accept.
     */
    public AtalaImageCompressor() { this(null, null); }

    /**
     * Each encoder is validated before it is stored, so a mismatch throws PdfException and no
     * compressor is created with an encoder of an unexpected class.
     */
    public AtalaImageCompressor(final ImageEncoder jpxEncoder,	final ImageEncoder bilevelEncoder) {
        validateJpxEncoder(jpxEncoder);
        validateBilevelEncoder(bilevelEncoder);
        this.jpxEncoder = jpxEncoder;
        this.bilevelEncoder = bilevelEncoder;
    }

    /**
     * Accepts null. Otherwise the encoder's runtime class name must equal one fixed table entry
     * exactly, so a subclass of the expected encoder is rejected as well. The PdfException message
     * comes from a different table entry.
     */
    private static void validateJpxEncoder(final ImageEncoder jpxEncoder) {
        try {
            if (jpxEncoder == null)
            {
                return;
            }
            final String jpxEncoderName = jpxEncoder.getClass().getName();
            if (!jpxEncoderName.equals(strings[10]))
            {
                throw new PdfException(strings[11]);
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Same check as validateJpxEncoder, against a different table entry. Null is accepted, and any
     * other class name, including a subclass's, throws PdfException.
     */
    private static void validateBilevelEncoder(final ImageEncoder bilevelEncoder) {
        try {
            if (bilevelEncoder == null)
            {
                return;
            }
            final String bilevelEncoderName = bilevelEncoder.getClass().getName();
            if (!bilevelEncoderName.equals(strings[13]))
            {
                throw new PdfException(strings[12]);
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Returns null when the cast helper gives null, and otherwise chooses by skill. Scaling gets
     * the per-format list. LossyCompress always gets null. LossyLosslessCompress gets a list only
     * for 48- and 64-bit color. Any other skill value throws IllegalArgumentException, and a null
     * skill makes the enum switch throw NullPointerException.
     */
    @Override
    public List<PdfImageCodec> canCompress(final Object input, final ImageHandlingSkill skill) {
        final AtalaImage image = (AtalaImage) Casts.as(input, AtalaImage.class);
        try {
            if (image == null) {
                return null;
            }
            switch(skill) {
                case Scaling:         return codecsForImage(image);
                case LossyCompress:   return noCodecs(image);
                case LossyLosslessCompress: return dctOnlyCodecs(image);
                default:
                    throw new IllegalArgumentException(strings[24]);
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Lists come from Arrays.asList, so they are fixed-size and callers cannot add or remove
     * codecs. Every list ends with FLATE then NONE. JBIG2 appears only when a bilevel encoder is
     * set. JPX appears for 24-bit BGR, 8-bit gray and 16-bit gray only when a JPX encoder is set.
     * 48- and 64-bit formats reach the default and get null, so under Scaling they are not offered
     * at all.
     */
    private List<PdfImageCodec> codecsForImage(final AtalaImage image) {
        try {
            switch (image.getPixelFormat()) {
                case PIXEL_1BPP_INDEXED:
                    // With a bilevel encoder a 1-bit image gets four codecs, starting with JBIG2.
                    // Without one it gets three, starting with CCITT_GROUP_4.
                    return (bilevelEncoder != null)
                            ? (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE }))
                            : (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE }));
                case PIXEL_24BPP_BGR:
                case PIXEL_8BPP_GRAYSCALE:
                    return (jpxEncoder != null)
                            ? (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.JPX, PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE }))
                            : (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE }));
                case PIXEL_16BPP_GRAYSCALE_ALPHA:
                case PIXEL_32BPP_BGR:
                case PIXEL_32BPP_BGRA:
                    // These formats get DCT but never JPX, even when a JPX encoder is set, because
                    // compress sends only 24-bit BGR, 8-bit gray and 16-bit gray to compressJpx.
                    return Arrays.asList(new PdfImageCodec[] { PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE });
                case PIXEL_32BPP_CMYK:
                case PIXEL_8BPP_INDEXED:
                case PIXEL_4BPP_INDEXED:
                    // CMYK and indexed formats get only FLATE and NONE. Their dispatchers in
                    // compress accept just these two codecs and throw PdfException for any other.
                    return Arrays.asList(new PdfImageCodec[] { PdfImageCodec.FLATE, PdfImageCodec.NONE });
                case PIXEL_16BPP_GRAYSCALE:
                    // 16-bit gray has no DCT entry, which matches compressSwap16 accepting only
                    // FLATE and NONE.
                    return (jpxEncoder != null)
                            ? (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.JPX, PdfImageCodec.FLATE, PdfImageCodec.NONE }))
                            : (Arrays.asList(new PdfImageCodec[] { PdfImageCodec.FLATE, PdfImageCodec.NONE }));
                default:
                    return null;
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Always returns null, whatever the image, so this compressor never offers anything for
     * LossyCompress.
     */
    private List<PdfImageCodec> noCodecs(final AtalaImage image) {
        return null;
    }

    /**
     * Only the 48-bit BGR and 64-bit BGRA formats get a list. compress converts both to 24- and
     * 32-bit copies, whose dispatchers handle DCT, FLATE and NONE.
     */
    private List<PdfImageCodec> dctOnlyCodecs(final AtalaImage image) {
        try {
            switch (image.getPixelFormat()) {
                case PIXEL_48BPP_BGR:
                case PIXEL_64BPP_BGRA:
                    return Arrays.asList(new PdfImageCodec[] { PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE });
                default:
                    return null;
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Builds the description from the width, the height, two per-format counts, and a color-space
     * info carrying colorProfile; indexed formats also carry their palette. The counts follow what
     * compress writes. 48- and 64-bit color report 3 and 8, like 24-bit, because they are reduced
     * to 8-bit copies before encoding. Gray-alpha reports 1 and 8, like 8-bit gray, because its
     * channels go to separate streams. For example, PIXEL_4BPP_INDEXED gives 1 and 4, and
     * PIXEL_16BPP_GRAYSCALE gives 1 and 16.
     */
    @Override
    public PdfImageInformation getImageInformation(final Object input, final String colorProfile) {
        final AtalaImage image = (AtalaImage) Casts.as(input, AtalaImage.class);
        try {
            // A null input throws PdfException with a table message before the format is read.
            if (input == null) {
                throw new PdfException(strings[9]);
            }
            switch (image.getPixelFormat()) {
                case PIXEL_1BPP_INDEXED:
                    // A 1-bit image is described as gray, whatever its palette. The palette's
                    // order is checked later, at write time, by isInverted.
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 1, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfile));
                case PIXEL_24BPP_BGR:
                case PIXEL_32BPP_BGR:
                case PIXEL_32BPP_BGRA:
                case PIXEL_48BPP_BGR:
                case PIXEL_64BPP_BGRA:
                    // The BGRA formats are described by their color part only. The split writers
                    // put the extra channel into a second stream.
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 3, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB, colorProfile));
                case PIXEL_8BPP_GRAYSCALE:
                case PIXEL_16BPP_GRAYSCALE_ALPHA:
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfile));
                case PIXEL_32BPP_CMYK:
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 4, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.CMYK, colorProfile));
                case PIXEL_8BPP_INDEXED:
                    // The palette is converted entry by entry in order, so pixel index i maps to
                    // element i of the color list.
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorProfile, this.toPdfColors(image.getPalette())));
                case PIXEL_4BPP_INDEXED:
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 4, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorProfile, this.toPdfColors(image.getPalette())));
                case PIXEL_16BPP_GRAYSCALE:
                    return new PdfImageInformation(image.getWidth(), image.getHeight(), 1, 16, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorProfile));
                default:
                    // Any format not listed above throws PdfException, with the format's name
                    // appended to a table message.
                    throw new PdfException(strings[8] + image.getPixelFormat().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Encodes the image with the codec chosen in compression. A JPX request is served first for
     * the three formats that allow it. Any other format with JPX falls through to the per-format
     * switch, where no dispatcher has a JPX case, so it throws PdfException. Across the
     * dispatchers, the codecs each format accepts match those canCompress can list for it.
     */
    @Override
    public PdfCompressedImageStreamProvider compress(final Object input, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage image = (AtalaImage) Casts.as(input, AtalaImage.class);
        try {
            if (image == null) {
                // Where canCompress returns null when the cast helper gives null, compress throws
                // PdfException.
                throw new PdfException(strings[2]);
            }
            if (compression.getCodec() == PdfImageCodec.JPX) {
                switch (image.getPixelFormat()) {
                    case PIXEL_24BPP_BGR:
                    case PIXEL_8BPP_GRAYSCALE:
                    case PIXEL_16BPP_GRAYSCALE:
                        return compressJpx(image, streamProvider, compression);
                    default: break;
                }
            }
            // Formats are routed by this table: for example, PIXEL_4BPP_INDEXED goes to
            // compressBitonal and PIXEL_16BPP_GRAYSCALE_ALPHA to compressSplitGrayscale. In every
            // dispatcher reached from here, FLATE is written through a GrayFilter and NONE through
            // an RgbFilter.
            switch (image.getPixelFormat()) {
                case PIXEL_1BPP_INDEXED:
                    return compressByCodec(image, streamProvider, compression);
                case PIXEL_24BPP_BGR:
                    return compressGrayRgbDctExtra(image, streamProvider, compression);
                case PIXEL_8BPP_GRAYSCALE:
                    return compressGrayRgbDct(image, streamProvider, compression);
                case PIXEL_16BPP_GRAYSCALE_ALPHA:
                    return compressSplitGrayscale(image, streamProvider, compression);
                case PIXEL_32BPP_BGR:
                    return compressGrayRgbDctAlt(image, streamProvider, compression);
                case PIXEL_32BPP_BGRA:
                    return compressRgbSplitOrCmyk(image, streamProvider, compression);
                case PIXEL_32BPP_CMYK:
                    return compressCmyk(image, streamProvider, compression);
                case PIXEL_8BPP_INDEXED:
                    return compressGrayscale(image, streamProvider, compression);
                case PIXEL_4BPP_INDEXED:
                    return compressBitonal(image, streamProvider, compression);
                case PIXEL_16BPP_GRAYSCALE:
                    return compressSwap16(image, streamProvider, compression);
                // The 48- and 64-bit formats are reduced to 24- and 32-bit copies and then share
                // the 24-bit BGR and 32-bit BGRA dispatchers.
                case PIXEL_48BPP_BGR:
                    return compressBgr48(image, streamProvider, compression);
                case PIXEL_64BPP_BGRA:
                    return compressBgra(image, streamProvider, compression);
                default:
                    throw new PdfException(strings[1] + image.getPixelFormat().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Writes the whole image in one save call on the shared JPX encoder. Three properties are set
     * first by reflection: a boolean set to true, a double taken from the quality in compression's
     * details, and an enum picked by a table literal. The details must be PdfJpxImageCodecDetails,
     * or the cast throws ClassCastException.
     */
    private PdfCompressedImageStreamProvider compressJpx(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        ImageOutputStream outputStream = null;
        try {
            outputStream = newStream.acquire();
            this.setBooleanProperty(this.jpxEncoder, true);
            this.setDoubleProperty(this.jpxEncoder, ((PdfJpxImageCodecDetails)((Object)compression.getDetails())).getQuality());
            this.setEnumProperty(this.jpxEncoder, strings[26]);
            this.jpxEncoder.save(outputStream, image, null);
        } catch (final IOException ex) {
            // An IOException is only logged. The stream is still released and returned, holding
            // whatever was written before the failure.
            PdfLog.exception(strings[25], ex);
        } finally {
            // Under Java finally rules, release runs on every exit from the try, including when
            // acquire, a property setter or save throws.
            newStream.release();
        }
        // Single-stream provider: the second argument is null, unlike the split writers, which
        // pass two streams.
        return new PdfCompressedImageStreamProvider(newStream, null);
    }

    /**
     * Handles PIXEL_4BPP_INDEXED images. FLATE and NONE read rows in stored order with the invert
     * flag false, and any other codec throws PdfException naming the codec. The stream is taken
     * from the provider before the codec is checked.
     */
    private PdfCompressedImageStreamProvider compressBitonal(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGrayAsIsExtra(image, newStream, compression);
                case NONE:
                    return this.compressRgbAsIsExtra(image, newStream, compression);
                default:
                    throw new PdfException(strings[0] + compression.getCodec());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_8BPP_INDEXED images in the same way compressBitonal handles 4-bit indexed
     * images: FLATE or NONE, stored pixel order, invert flag false.
     */
    private PdfCompressedImageStreamProvider compressGrayscale(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGrayAsIsAlt(image, newStream, compression);
                case NONE:
                    return this.compressRgbAsIsAlt(image, newStream, compression);
                default:
                    throw new PdfException(strings[39] + compression.getCodec());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles 1-bit images, the only format with four codecs. FLATE, NONE and CCITT_GROUP_4 stream
     * rows through a filter, passing isInverted's result to the row source. JBIG2 hands the whole
     * image to the bilevel encoder instead.
     */
    private PdfCompressedImageStreamProvider compressByCodec(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGray(image, newStream, compression);
                case NONE:
                    return this.compressRgb(image, newStream, compression);
                case JBIG2:
                    return this.compressWithBilevelEncoder(image, newStream, compression);
                case CCITT_GROUP_4:
                    return this.compressRaster(image, newStream, compression);
                default:
                    throw new PdfException(strings[4] + compression.getCodec());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * When palette entry 0 is the brighter color, the caller's image is inverted in place before
     * encoding and inverted back in finally. The image is therefore changed while this call runs,
     * and other code must not read it meanwhile. Each of the two setters is found by reflection:
     * its parameter type is loaded by name from the table, MethodResolver resolves its method name
     * for that encoder class and type, and its argument is the enum constant whose toString equals
     * a table literal.
     */
    private PdfCompressedImageStreamProvider compressWithBilevelEncoder(final AtalaImage image, final StoredStream newStream,
                                                                        final PdfImageCompression compression) {
        final InvertCommand invertCommand = new InvertCommand();
        final boolean needInvert = isInverted(image);
        if (needInvert) {
            invertCommand.apply(image);
        }
        try {
            ImageOutputStream outputStream = null;
            outputStream = newStream.acquire();
            final Class<?> firstSettingType = Class.forName(strings[16]);
            final Class<?>[] firstParameterTypes = { firstSettingType };
            final Method firstSetter = this.bilevelEncoder.getClass().getMethod(MethodResolver.resolveName(strings[23],
                bilevelEncoder.getClass(), firstParameterTypes), firstParameterTypes);
            // findEnumConstant returns null when no constant matches, and that null is passed to
            // the setter as is.
            final Object firstSettingValue = findEnumConstant(firstSettingType, strings[19]);
            firstSetter.invoke(this.bilevelEncoder, firstSettingValue);
            final Class<?> secondSettingType = Class.forName(strings[15]);
            final Class<?>[] secondParameterTypes = { secondSettingType };
            final Method secondSetter = this.bilevelEncoder.getClass().getMethod(
                    MethodResolver.resolveName(strings[20], bilevelEncoder.getClass(), secondParameterTypes),
                secondParameterTypes);
            final Object secondSettingValue = findEnumConstant(secondSettingType, strings[14]);
            secondSetter.invoke(this.bilevelEncoder, secondSettingValue);
            // save runs only after both setters have been invoked, so the encoder uses these
            // settings for this image. An IOException from acquire or save is only logged.
            // Reflection failures are rethrown as PdfException with the cause's message appended.
            this.bilevelEncoder.save(outputStream, image, null);
        } catch (final IOException ex) { PdfLog.exception(ex); }
        catch (final NoSuchMethodException ex2) { throw new PdfException(strings[22] + ex2.getMessage()); }
        catch (final ClassNotFoundException ex3) { throw new PdfException(strings[21] + ex3.getMessage()); }
        catch (final InvocationTargetException ex4) { throw new PdfException(strings[18] + ex4.getMessage()); }
        catch (final IllegalAccessException ex5) { throw new PdfException(strings[17] + ex5.getMessage()); }
        finally {
            // undo the inversion so the caller's image is left as it was
            if (needInvert) {
                invertCommand.apply(image);
            }
        }
        // Reached after a success or after a logged IOException. Reflection failures never get
        // here, because they throw.
        return new PdfCompressedImageStreamProvider(newStream, null);
    }

    /**
     * CCITT_GROUP_4 path for 1-bit images. The raster filter is given the image's height and width
     * before any rows are copied, and the row source gets isInverted's result.
     */
    private PdfCompressedImageStreamProvider compressRaster(final AtalaImage image, final StoredStream newStream,
                                                            final PdfImageCompression compression) {
        final RasterFilter rasterFilter = new RasterFilter();
        rasterFilter.setHeight(image.getHeight());
        rasterFilter.setWidth(image.getWidth());
        final boolean needInvert = isInverted(image);
        return this.compressWithFilter(newStream, rasterFilter, new PixelRowStream(image, needInvert, PixelOrder.AS_IS));
    }

    /**
     * FLATE path for 1-bit images. Like compressRgb and compressRaster, it passes isInverted's
     * result to the row source, while the writers for other formats always pass false.
     */
    private PdfCompressedImageStreamProvider compressGray(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        final boolean needInvert = isInverted(image);
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, needInvert, PixelOrder.AS_IS));
    }

    /**
     * NONE path for 1-bit images, with the invert flag taken from the palette order, as in
     * compressGray.
     */
    private PdfCompressedImageStreamProvider compressRgb(final AtalaImage image, final StoredStream newStream,
                                                         final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        final boolean needInvert = isInverted(image);
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, needInvert, PixelOrder.AS_IS));
    }

    /**
     * True only for a 1-bit image whose palette has an entry 0 brighter than entry 1. Every other
     * format and a missing palette give false. For example, a palette of white then black gives
     * luminance 255 against 0, so true. Black then white gives false, and equal luminance also
     * gives false.
     */
    private static boolean isInverted(final AtalaImage image) {
        try {
            if (image.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
                return false;
            }
            final Palette p = image.getPalette();
            if (p == null) {
                return false;
            }
            final Color black = p.getEntry(0);
            final Color white = p.getEntry(1);
            return luminance(black) > luminance(white);
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Weighted integer sum of R, G and B. The weights 306, 601 and 117 add up to 1024, so the
     * shift right by 10 divides by 1024 and keeps 8-bit channel values in the range 0 to 255. For
     * example, white gives 261120 >> 10 = 255, and pure red gives 78030 >> 10 = 76. The largest
     * sum easily fits in an int.
     */
    private static int luminance(final Color c) {
        final int r = c.getR();
        final int g = c.getG();
        final int b = c.getB();
        return (r * 306 + g * 601 + b * 117) >> 10;
    }

    /**
     * Every provider-returning filter writer ends here. The data is written by writeWithFilter and
     * wrapped in a provider with a null second stream.
     */
    private PdfCompressedImageStreamProvider compressWithFilter(final StoredStream newStream, final PdfStreamFilter filter,
                                                                final PixelSource stream) {
        this.writeWithFilter(newStream, filter, stream);
        return new PdfCompressedImageStreamProvider(newStream, null);
    }

    /**
     * Acquires the stored stream's output and attaches the filter to it through an
     * OutputStreamWrapper. It then copies the pixel source into the filter, passing 1024 as the
     * buffer size. The stream is released on every exit. The same StoredStream object is returned
     * after success or after a logged IOException, so callers cannot detect a failure from the
     * return value.
     */
    private StoredStream writeWithFilter(final StoredStream newStream, final PdfStreamFilter filter, final PixelSource stream) {
        ImageOutputStream imageOutputStream = null;
        try {
            imageOutputStream = newStream.acquire();
            // The filter must wrap the output before copyTo runs, because copyTo writes into the
            // filter rather than into the stream itself.
            filter.wrap(new OutputStreamWrapper(imageOutputStream));
            final int bufferSize = 1024;
            stream.copyTo(filter, bufferSize);
        } catch (final IOException ex) {
            PdfLog.exception(ex);
            return newStream;
        } finally {
            newStream.release();
        }
        return newStream;
    }

    /**
     * Handles PIXEL_32BPP_CMYK images: FLATE or NONE, with the row source in CMYK order. Any other
     * codec throws PdfException naming it.
     */
    private PdfCompressedImageStreamProvider compressCmyk(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressCmykGray(image, newStream, compression);
                case NONE:
                    return this.compressCmykRgb(image, newStream, compression);
                default:
                    throw new PdfException(strings[3] + compression.getCodec().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_16BPP_GRAYSCALE images when JPX is not requested. FLATE or NONE use the
     * SWAP_16 row order, and DCT is rejected here.
     */
    private PdfCompressedImageStreamProvider compressSwap16(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGraySwap16(image, newStream, compression);
                case NONE:
                    return this.compressRgbSwap16(image, newStream, compression);
                default:
                    throw new PdfException(strings[32] + compression.getCodec().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_8BPP_GRAYSCALE images when JPX is not requested. FLATE and NONE read rows in
     * stored order, and DCT encodes one channel per pixel.
     */
    private PdfCompressedImageStreamProvider compressGrayRgbDct(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGrayAsIs(image, newStream, compression);
                case NONE:
                    return this.compressRgbAsIs(image, newStream, compression);
                case DCT:
                    return this.compressDctGray(image, newStream, compression);
                default:
                    throw new PdfException(strings[33] + compression.getCodec().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_32BPP_BGR images. All three codecs read rows in RGB order, and DCT encodes
     * three channels.
     */
    private PdfCompressedImageStreamProvider compressGrayRgbDctAlt(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGrayFilter(image, newStream, compression);
                case NONE:
                    return this.compressRgbFilter(image, newStream, compression);
                case DCT:
                    return this.compressDctRgbAlt(image, newStream, compression);
                default:
                    throw new PdfException(strings[6] + compression.getCodec().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_24BPP_BGR images, and the 24-bit copy made from 48-bit images. Its codec set
     * and RGB row order are the same as in compressGrayRgbDctAlt.
     */
    private PdfCompressedImageStreamProvider compressGrayRgbDctExtra(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final StoredStream newStream = streamProvider.makeStream();
        try {
            switch (compression.getCodec()) {
                case FLATE:
                    return this.compressGrayFilterAlt(image, newStream, compression);
                case NONE:
                    return this.compressRgbFilterAlt(image, newStream, compression);
                case DCT:
                    return this.compressDctRgb(image, newStream, compression);
                default:
                    throw new PdfException(strings[7] + compression.getCodec().toString());
            }
        } catch (final PdfException ex) { throw ex; }
    }

    /**
     * Handles PIXEL_16BPP_GRAYSCALE_ALPHA images, writing the two split channels into two streams.
     * Unlike the other dispatchers, it takes no stream before the codec check; the chosen writer
     * makes its own, so a rejected codec draws none from the provider.
     */
    private PdfCompressedImageStreamProvider compressSplitGrayscale(final AtalaImage image, final StoredStreamProvider streamProvider,
                                                                    final PdfImageCompression compression) {
        switch (compression.getCodec()) {
            case FLATE:
                return compressSplitAsIs(image, streamProvider, compression);
            case NONE:
                return compressSplitRaster(image, streamProvider, compression);
            case DCT:
                return compressSplitDct(image, streamProvider, compression);
            default:
                throw new PdfException(strings[27] + compression.getCodec().toString());
        }
    }

    /**
     * One-channel DCT of the rows in stored order. Height and width are set before any rows are
     * copied. The quality comes from compression's details, which must be PdfDctImageCodecDetails,
     * or the cast throws ClassCastException.
     */
    private PdfCompressedImageStreamProvider compressDctGray(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final MLPushWriteStreamDCT dctStream = new MLPushWriteStreamDCT();
        dctStream.setChannelsPerPixel(1);
        dctStream.setHeight(image.getHeight());
        dctStream.setWidth(image.getWidth());
        dctStream.setQuality(((PdfDctImageCodecDetails)((Object)compression.getDetails())).getQuality());
        return this.compressWithFilter(newStream, dctStream, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * NONE path for 8-bit gray: an RgbFilter over rows in stored order, with the invert flag
     * false.
     */
    private PdfCompressedImageStreamProvider compressRgbAsIs(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * FLATE path for 8-bit gray: a GrayFilter over rows in stored order, with the invert flag
     * false.
     */
    private PdfCompressedImageStreamProvider compressGrayAsIs(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * NONE path for PIXEL_8BPP_INDEXED: an RgbFilter over rows in stored order.
     */
    private PdfCompressedImageStreamProvider compressRgbAsIsAlt(final AtalaImage image, final StoredStream newStream,
                                                                final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * FLATE path for PIXEL_8BPP_INDEXED: a GrayFilter over rows in stored order.
     */
    private PdfCompressedImageStreamProvider compressGrayAsIsAlt(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * NONE path for PIXEL_4BPP_INDEXED: an RgbFilter over rows in stored order.
     */
    private PdfCompressedImageStreamProvider compressRgbAsIsExtra(final AtalaImage image, final StoredStream newStream,
                                                                  final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * FLATE path for PIXEL_4BPP_INDEXED: a GrayFilter over rows in stored order.
     */
    private PdfCompressedImageStreamProvider compressGrayAsIsExtra(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * NONE path for 16-bit gray: rows are read in SWAP_16 order.
     */
    private PdfCompressedImageStreamProvider compressRgbSwap16(final AtalaImage image, final StoredStream newStream,
                                                               final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.SWAP_16));
    }

    /**
     * FLATE path for 16-bit gray, with the same SWAP_16 row order as the NONE path.
     */
    private PdfCompressedImageStreamProvider compressGraySwap16(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.SWAP_16));
    }

    /**
     * NONE path for CMYK: rows are read in CMYK order through an RgbFilter.
     */
    private PdfCompressedImageStreamProvider compressCmykRgb(final AtalaImage image, final StoredStream newStream,
                                                             final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.CMYK));
    }

    /**
     * FLATE path for CMYK: rows are read in CMYK order through a GrayFilter.
     */
    private PdfCompressedImageStreamProvider compressCmykGray(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.CMYK));
    }

    /**
     * DCT path for 24-bit BGR: three channels, rows in RGB order, with quality from the DCT
     * details. The settings are the same as in compressDctRgbAlt and writeDctRgb.
     */
    private PdfCompressedImageStreamProvider compressDctRgb(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final MLPushWriteStreamDCT dctStream = new MLPushWriteStreamDCT();
        dctStream.setChannelsPerPixel(3);
        dctStream.setHeight(image.getHeight());
        dctStream.setWidth(image.getWidth());
        dctStream.setQuality(((PdfDctImageCodecDetails)((Object)compression.getDetails())).getQuality());
        return this.compressWithFilter(newStream, dctStream, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * Returns the bare StoredStream rather than a provider, so compressCmykRasterSplit can pair it
     * with a second stream. It writes the full image in RGB order through an RgbFilter.
     */
    private StoredStream writeRgb(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.writeWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * NONE path for 32-bit BGR: an RgbFilter over rows in RGB order.
     */
    private PdfCompressedImageStreamProvider compressRgbFilter(final AtalaImage image, final StoredStream newStream,
                                                               final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * Returns the bare stream so compressCmykSplit can pair it with a second stream. It writes the
     * full image through a GrayFilter, with rows in RGB order.
     */
    private StoredStream writeGray(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.writeWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * FLATE path for 32-bit BGR: a GrayFilter over rows in RGB order.
     */
    private PdfCompressedImageStreamProvider compressGrayFilter(final AtalaImage image, final StoredStream newStream,
                                                                final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * Three-channel DCT of the full image in RGB order. The stream is returned bare so
     * compressCmykDctSplit can pair it with a second stream.
     */
    private StoredStream writeDctRgb(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final MLPushWriteStreamDCT dctStream = new MLPushWriteStreamDCT();
        dctStream.setChannelsPerPixel(3);
        dctStream.setHeight(image.getHeight());
        dctStream.setWidth(image.getWidth());
        dctStream.setQuality(((PdfDctImageCodecDetails)((Object)compression.getDetails())).getQuality());
        return this.writeWithFilter(newStream, dctStream, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * DCT path for 32-bit BGR, with the same three-channel setup as compressDctRgb.
     */
    private PdfCompressedImageStreamProvider compressDctRgbAlt(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final MLPushWriteStreamDCT dctStream = new MLPushWriteStreamDCT();
        dctStream.setChannelsPerPixel(3);
        dctStream.setHeight(image.getHeight());
        dctStream.setWidth(image.getWidth());
        dctStream.setQuality(((PdfDctImageCodecDetails)((Object)compression.getDetails())).getQuality());
        return this.compressWithFilter(newStream, dctStream, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * NONE path for 24-bit BGR: an RgbFilter over rows in RGB order.
     */
    private PdfCompressedImageStreamProvider compressRgbFilterAlt(final AtalaImage image, final StoredStream newStream,
                                                                  final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.compressWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * FLATE path for 24-bit BGR: a GrayFilter over rows in RGB order.
     */
    private PdfCompressedImageStreamProvider compressGrayFilterAlt(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.compressWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.RGB));
    }

    /**
     * One-channel DCT in stored order, used by the split writers for each channel image they
     * produce.
     */
    private StoredStream writeDctGray(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final MLPushWriteStreamDCT dctStream = new MLPushWriteStreamDCT();
        dctStream.setChannelsPerPixel(1);
        dctStream.setHeight(image.getHeight());
        dctStream.setWidth(image.getWidth());
        dctStream.setQuality(((PdfDctImageCodecDetails)((Object)compression.getDetails())).getQuality());
        return this.writeWithFilter(newStream, dctStream, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * GrayFilter over rows in stored order. It returns the bare stream for the FLATE split
     * writers.
     */
    private StoredStream writeGrayAsIs(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final GrayFilter grayFilter = new GrayFilter();
        return this.writeWithFilter(newStream, grayFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * RgbFilter over rows in stored order. It returns the bare stream for the NONE split writers.
     */
    private StoredStream writeRgbAsIs(final AtalaImage image, final StoredStream newStream, final PdfImageCompression compression) {
        final RgbFilter rgbFilter = new RgbFilter();
        return this.writeWithFilter(newStream, rgbFilter, new PixelRowStream(image, false, PixelOrder.AS_IS));
    }

    /**
     * Splits the image into channel images and DCT-encodes elements 0 and 1, in that order, each
     * into a fresh stream. The provider is built from both streams plus a true flag. Each writer
     * acquires and releases its own stream, so the two writes run one after the other.
     */
    private PdfCompressedImageStreamProvider compressSplitDct(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(Channels.ALL_CHANNELS);
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeDctGray(indexedChannels[0], newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeDctGray(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * FLATE variant of the gray-alpha split: elements 0 and 1 each go through a GrayFilter in
     * stored order, into two separate streams.
     */
    private PdfCompressedImageStreamProvider compressSplitAsIs(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(Channels.ALL_CHANNELS);
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeGrayAsIs(indexedChannels[0], newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeGrayAsIs(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * NONE variant of the gray-alpha split: elements 0 and 1 each go through an RgbFilter in
     * stored order, into two separate streams.
     */
    private PdfCompressedImageStreamProvider compressSplitRaster(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(Channels.ALL_CHANNELS);
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeRgbAsIs(indexedChannels[0], newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeRgbAsIs(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * Handles PIXEL_32BPP_BGRA images and the 32-bit copy made from 64-bit images. For every
     * codec, the first stream is written from the full image and the second from element 1 of a
     * channel split.
     */
    private PdfCompressedImageStreamProvider compressRgbSplitOrCmyk(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        switch (compression.getCodec()) {
            case FLATE:
                return compressCmykSplit(image, streamProvider, compression);
            case NONE:
                return compressCmykRasterSplit(image, streamProvider, compression);
            case DCT:
                return compressCmykDctSplit(image, streamProvider, compression);
            default:
                throw new PdfException(strings[28] + compression.getCodec().toString());
        }
    }

    /**
     * The split requests CHANNEL_4 only, and element 1 of the result becomes the second stream.
     * The first stream is a three-channel DCT of the full image, not of a split channel.
     */
    private PdfCompressedImageStreamProvider compressCmykDctSplit(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeDctRgb(image, newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeDctGray(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * FLATE variant: the full image goes through writeGray and element 1 of the CHANNEL_4 split
     * through writeGrayAsIs, each into its own stream.
     */
    private PdfCompressedImageStreamProvider compressCmykSplit(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeGray(image, newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeGrayAsIs(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * NONE variant: the full image goes through writeRgb and element 1 of the CHANNEL_4 split
     * through writeRgbAsIs, each into its own stream.
     */
    private PdfCompressedImageStreamProvider compressCmykRasterSplit(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        final AtalaImage[] indexedChannels = image.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        StoredStream newStream = streamProvider.makeStream();
        final StoredStream dctStream1 = writeRgb(image, newStream, compression);
        newStream = streamProvider.makeStream();
        final StoredStream dctStream2 = writeRgbAsIs(indexedChannels[1], newStream, compression);
        return new PdfCompressedImageStreamProvider(dctStream1, dctStream2, true);
    }

    /**
     * Works on a 32-bit BGRA copy made by getChangedPixelFormat. The copy is disposed in finally
     * only after compressRgbSplitOrCmyk returns. By then writeWithFilter has already copied all of
     * its pixel data into the streams.
     */
    private PdfCompressedImageStreamProvider compressBgra(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        try {
            if (image.getPixelFormat() != PixelFormat.PIXEL_64BPP_BGRA) {
                // A format mismatch throws IllegalArgumentException rather than PdfException.
                throw new IllegalArgumentException(strings[38]);
            }
        } catch (final PdfException ex) { throw ex; }
        final AtalaImage tempImage = image.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA);
        try {
            return this.compressRgbSplitOrCmyk(tempImage, streamProvider, compression);
        } finally {
            tempImage.dispose();
        }
    }

    /**
     * Same pattern as compressBgra, with a 24-bit BGR copy sent to the 24-bit dispatcher. The copy
     * is disposed once the streams are written.
     */
    private PdfCompressedImageStreamProvider compressBgr48(final AtalaImage image, final StoredStreamProvider streamProvider, final PdfImageCompression compression) {
        try {
            if (image.getPixelFormat() != PixelFormat.PIXEL_48BPP_BGR) {
                throw new IllegalArgumentException(strings[31]);
            }
        } catch (final PdfException ex) { throw ex; }
        final AtalaImage tempImage = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        try {
            return this.compressGrayRgbDctExtra(tempImage, streamProvider, compression);
        } finally {
            tempImage.dispose();
        }
    }

    /**
     * Converts palette entries 0 through getColors() - 1 in order, keeping only R, G and B. The
     * three-int java.awt.Color constructor makes each color opaque and throws
     * IllegalArgumentException for a component outside 0 to 255. A palette with N entries gives a
     * list of N colors.
     */
    private List<PdfColor> toPdfColors(final Palette palette) {
        final List<PdfColor> colors = new ArrayList<PdfColor>();
        for (int i = 0; i < palette.getColors(); ++i) {
            final Color c = palette.getEntry(i);
            colors.add(PdfColorFactory.fromColor(new java.awt.Color(c.getR(), c.getG(), c.getB())));
        }
        return colors;
    }

    /**
     * Table of messages, class names and property names, used by fixed index throughout the class.
     * The static initializer fills it before any instance exists, and reordering its entries would
     * change what every indexed lookup reads.
     */
    private static final String[] strings;

    static {
        // Fills all 40 slots in index order with a state loop. n2 starts at -1, so the default
        // case stores slot 0 and moves to state 0. State k stores slot k + 1 and moves to state k
        // + 1, until state 38 stores slot 39 and leaves the loop.
        String[] arrstring = new String[40];
        int n = 0;
        String string = "";
        int n2 = -1;
        do {
            String string2 = string;
            // Each slot receives the decoded source string, interned so that equal values share
            // one pooled instance.
            String string3 = decode(string2).intern();
            switch (n2) {
            case 0: {
                arrstring[n] = string3;
                n = 2;
                string = "";
                n2 = 1;
                continue;
            }
            case 1: {
                arrstring[n] = string3;
                n = 3;
                string = "";
                n2 = 2;
                continue;
            }
            case 2: {
                arrstring[n] = string3;
                n = 4;
                string = "";
                n2 = 3;
                continue;
            }
            case 3: {
                arrstring[n] = string3;
                n = 5;
                string = "";
                n2 = 4;
                continue;
            }
            case 4: {
                arrstring[n] = string3;
                n = 6;
                string = "";
                n2 = 5;
                continue;
            }
            case 5: {
                arrstring[n] = string3;
                n = 7;
                string = "";
                n2 = 6;
                continue;
            }
            case 6: {
                arrstring[n] = string3;
                n = 8;
                string = "";
                n2 = 7;
                continue;
            }
            case 7: {
                arrstring[n] = string3;
                n = 9;
                string = "";
                n2 = 8;
                continue;
            }
            case 8: {
                arrstring[n] = string3;
                n = 10;
                string = "";
                n2 = 9;
                continue;
            }
            case 9: {
                arrstring[n] = string3;
                n = 11;
                string = "";
                n2 = 10;
                continue;
            }
            case 10: {
                arrstring[n] = string3;
                n = 12;
                string = "";
                n2 = 11;
                continue;
            }
            case 11: {
                arrstring[n] = string3;
                n = 13;
                string = "";
                n2 = 12;
                continue;
            }
            case 12: {
                arrstring[n] = string3;
                n = 14;
                string = "";
                n2 = 13;
                continue;
            }
            case 13: {
                arrstring[n] = string3;
                n = 15;
                string = "";
                n2 = 14;
                continue;
            }
            case 14: {
                arrstring[n] = string3;
                n = 16;
                string = "";
                n2 = 15;
                continue;
            }
            case 15: {
                arrstring[n] = string3;
                n = 17;
                string = "";
                n2 = 16;
                continue;
            }
            case 16: {
                arrstring[n] = string3;
                n = 18;
                string = "";
                n2 = 17;
                continue;
            }
            case 17: {
                arrstring[n] = string3;
                n = 19;
                string = "";
                n2 = 18;
                continue;
            }
            case 18: {
                arrstring[n] = string3;
                n = 20;
                string = "";
                n2 = 19;
                continue;
            }
            case 19: {
                arrstring[n] = string3;
                n = 21;
                string = "";
                n2 = 20;
                continue;
            }
            case 20: {
                arrstring[n] = string3;
                n = 22;
                string = "";
                n2 = 21;
                continue;
            }
            case 21: {
                arrstring[n] = string3;
                n = 23;
                string = "";
                n2 = 22;
                continue;
            }
            case 22: {
                arrstring[n] = string3;
                n = 24;
                string = "";
                n2 = 23;
                continue;
            }
            case 23: {
                arrstring[n] = string3;
                n = 25;
                string = "";
                n2 = 24;
                continue;
            }
            case 24: {
                arrstring[n] = string3;
                n = 26;
                string = "";
                n2 = 25;
                continue;
            }
            case 25: {
                arrstring[n] = string3;
                n = 27;
                string = "";
                n2 = 26;
                continue;
            }
            case 26: {
                arrstring[n] = string3;
                n = 28;
                string = "";
                n2 = 27;
                continue;
            }
            case 27: {
                arrstring[n] = string3;
                n = 29;
                string = "";
                n2 = 28;
                continue;
            }
            case 28: {
                arrstring[n] = string3;
                n = 30;
                string = "";
                n2 = 29;
                continue;
            }
            case 29: {
                arrstring[n] = string3;
                n = 31;
                string = "";
                n2 = 30;
                continue;
            }
            case 30: {
                arrstring[n] = string3;
                n = 32;
                string = "";
                n2 = 31;
                continue;
            }
            case 31: {
                arrstring[n] = string3;
                n = 33;
                string = "";
                n2 = 32;
                continue;
            }
            case 32: {
                arrstring[n] = string3;
                n = 34;
                string = "";
                n2 = 33;
                continue;
            }
            case 33: {
                arrstring[n] = string3;
                n = 35;
                string = "";
                n2 = 34;
                continue;
            }
            case 34: {
                arrstring[n] = string3;
                n = 36;
                string = "";
                n2 = 35;
                continue;
            }
            case 35: {
                arrstring[n] = string3;
                n = 37;
                string = "";
                n2 = 36;
                continue;
            }
            case 36: {
                arrstring[n] = string3;
                n = 38;
                string = "";
                n2 = 37;
                continue;
            }
            case 37: {
                arrstring[n] = string3;
                n = 39;
                string = "";
                n2 = 38;
                continue;
            }
            // The last state: after storing slot 39, the break leaves the switch and reaches the
            // outer break, which ends the do-while loop.
            case 38: {
                arrstring[n] = string3;
                break;
            }
            // Runs only on the first pass, while n2 is still -1.
            default: {
                arrstring[n] = string3;
                n = 1;
                string = "";
                n2 = 0;
                continue;
            }
            }
            // Reached only from state 38. Every other state uses continue, which skips this break
            // and starts the next pass.
            break;
        } while (true);
        strings = arrstring;
    }

    // Strings are stored masked: each char is XORed with a repeating five-value key.
    private static String decode(final String encoded) {
        // Works on a char array copy, so the argument is never changed, and the result has the
        // same length as the input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The mask is picked by index modulo 5. For example, index 7 uses the case-2 value,
            // and index 10 starts again at case 0.
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 112;
                    break;
            }
            // XOR with the same value undoes itself, so running decode on its own output gives
            // back the original input.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars);
    }

    /**
     * Looks up a property accessor by name on the target's runtime class and sets the value
     * through it. When no accessor is found, it throws PdfException, with the property name placed
     * between two table entries in the message.
     */
    private void setProperty(final Object target, final String propertyName, final Class<?> propertyType, final Object value) {
        PropertyAccessor accessor = PropertyAccessor.fromName(target.getClass(), propertyName);
        try {
            if (accessor != null) {
                accessor.setValue(target, value);
                return;
            }
        } catch (final PdfException ex) { throw ex; }
        throw new PdfException(strings[29] + propertyName + strings[30]);
    }

    /**
     * Sets one fixed-named boolean property; compressJpx uses it on the JPX encoder. The value is
     * boxed to Boolean for setProperty.
     */
    private void setBooleanProperty(final Object target, final boolean value) {
        this.setProperty(target, strings[37], Boolean.TYPE, (boolean) value);
    }

    /**
     * Sets one fixed-named double property, the quality that compressJpx reads from the JPX
     * details. The value is boxed to Double.
     */
    private void setDoubleProperty(final Object target, final double value) {
        this.setProperty(target, strings[5], Double.TYPE, (double) value);
    }

    /**
     * Loads an enum type named in the table, picks the constant whose toString equals enumLiteral,
     * and assigns it to a fixed-named property. Any exception while loading or searching the type
     * becomes a PdfException carrying the cause's message. A literal that matches nothing yields
     * null, which is passed on to setProperty.
     */
    private void setEnumProperty(final Object target, final String enumLiteral) {
        Object propValue;
        Class<?> enumType;
        try {
            enumType = Class.forName(strings[36]);
            propValue = findEnumConstant(enumType, enumLiteral);
        } catch (final Exception ex) { throw new PdfException(strings[35] + ex.getMessage()); }
        this.setProperty(target, strings[34], enumType, propValue);
    }

    /**
     * Linear search by toString, not name(), so an enum that overrides toString is matched by that
     * string. Returns the first match, or null when none matches. For a class that is not an enum,
     * getEnumConstants returns null and the loop throws NullPointerException.
     */
    static Object findEnumConstant(final Class<?> cls, final String enumLiteral) {
        for (final Object val : cls.getEnumConstants()) {
            try {
                final String valName = val.toString();
                if (enumLiteral.equals(valName)) {
                    return val;
                }
            } catch (final PdfException ex) { throw ex; }
        }
        return null;
    }
}
