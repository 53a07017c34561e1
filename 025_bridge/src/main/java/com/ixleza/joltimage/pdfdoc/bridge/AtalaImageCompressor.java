/*
 * Adapts AtalaImage objects to the PDF generator's image compressor contract: it reports which
 * codecs suit an image, describes the image's size and color space, and writes compressed bytes
 * into stored streams. canCompress gives an ordered codec list, getImageInformation the
 * description, and compress writes the chosen codec. All three route on the same pixel-format case
 * numbers from CompressorSwitchMaps. Most encoding pairs a ScanlineStream reading the image with a
 * codec write stream and pumps one into the other through copyToStream, while JPX and JBIG2 go to
 * optional external encoders configured by reflection. A 40 entry string table built at class load
 * supplies class names, property names and error messages.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.PdfException;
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
import com.ixleza.pdfdoc.midlevel.CcittWriteStream;
import com.ixleza.pdfdoc.midlevel.FlateWriteStream;
import com.ixleza.pdfdoc.midlevel.ImageOutputStreamAdapter;
import com.ixleza.pdfdoc.midlevel.MLPushWriteStreamDCT;
import com.ixleza.pdfdoc.midlevel.PullStream;
import com.ixleza.pdfdoc.midlevel.PushStream;
import com.ixleza.pdfdoc.midlevel.UncompressedWriteStream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Implement a compressor for AtalaImage imaging objects, supporting a wide
 * variety of pixel formats and encoders.
 */
public class AtalaImageCompressor implements PdfImageCompressor
{
    /**
     * Get the size of the image in PDF coordinate units.
     *
     * @param i The AtalaImage object.
     *
     * @return Height and width of the image in PDF coordinate units.
     */
    public static PdfBounds imageSize(AtalaImage i)
    {
        // Conversion from pixel size to PDF units is left entirely to
        // AtalaImageCoordinateConverter; ImageSizeAt and createImageShapeAt both size their
        // results through this call.
        return AtalaImageCoordinateConverter.toPdfImageSize(i);
    }

    /**
     * Get the bounds of the image in PDF coordinate units if the bottom, left
     * corner is placed at (x, y).
     *
     * @param i The AtalaImage object.
     * @param x The X position of the bottom left corner in PDF units.
     * @param y The Y position of the bottom left corner in PDF units.
     */
    public static PdfBounds ImageSizeAt(AtalaImage i, double x, double y)
    {
        // Only the width and height of the computed bounds are kept; their origin is discarded and
        // replaced by (x, y). For example, an image measuring 612 by 792 units placed at (36, 36)
        // yields bounds at 36, 36 with width 612 and height 792.
        PdfBounds b = AtalaImageCompressor.imageSize(i);
        return new PdfBounds(x, y, b.getWidth(), b.getHeight());
    }

    /**
     * Create a document for generation with the AtalaImage and JPEG stream compressors registered.
     */
    public static PdfGeneratedDocument createDocument()
    {
        // Passing null for both encoders means the registered compressor never offers JPX or
        // JBIG2, because codecsFor adds those codecs only when the matching encoder field is
        // non-null.
        return AtalaImageCompressor.buildDocument(null, null);
    }

    /**
     * Builds a fresh document and puts both compressors at the front of its compressor list.
     */
    private static PdfGeneratedDocument buildDocument(final ImageEncoder jpx, final ImageEncoder jbig2)
    {
        final PdfGeneratedDocument pgd = new PdfGeneratedDocument();
        // Inserting at index 0 places this compressor ahead of any compressors the new document
        // already holds.
        pgd.getResources().getImages().getCompressors().add(0, new AtalaImageCompressor(jpx, jbig2));
        // Index 1 puts the JPEG stream compressor directly after this one and still ahead of the
        // document's existing entries; the two inserts must run in this order, since index 1
        // assumes the first insert already happened.
        pgd.getResources().getImages().getCompressors().add(1, new AtalaJpegStreamCompressor());
        return pgd;
    }

    /**
     * Add an AtalaImage object to the resources (as an image resource) and return the name of the image
     * resource at index 0 and the name of its color space resource, if any, at index 1.  Note that this does
     * not establish placement of the image.
     *
     * @param d Target document resources
     * @param img The AtalaImage object that contains the pixels
     */
    public static String[] addImageResource(final GlobalResources d, final AtalaImage img)
    {
        // Index 1 stays null when the image has no color profile, so callers must allow a null
        // color space name.
        final String[] array;
        (array = new String[2])[1] = null;
        if (img.getColorProfile() != null) {
            // The profile's raw bytes become a color space resource first, so its name is ready to
            // pass to fromImage on the next line.
            array[1] = d.getColorSpaces().addFromBytes(img.getColorProfile().getProfileBytes());
        }
        // fromImage receives the color space name, possibly null, and the name of the added image
        // entry is stored at index 0.
        array[0] = d.getImages().add(d.getImages().fromImage(img, array[1]));
        return array;
    }

    /**
     * Creates an image shape for the given image at location 0, 0 (that is, lower left).  The
     * user should set the location property to move to the correct location.  The image is added
     * to the resources as an image resource.
     *
     * @param d Target document resources
     * @param img The AtalaImage object that contains the pixels
     *
     * @return The new image shape.
     */
    public static PdfImageShape createImageShape(final GlobalResources d, final AtalaImage img)
    {
        // Delegates with origin (0, 0); the caller moves the shape afterwards through its location
        // property.
        return AtalaImageCompressor.createImageShapeAt(d, img, 0.0, 0.0);
    }

    /**
     * Add an image to the resources and create an image shape for it at the specified location.
     *
     * @param d Target document resources
     * @param img the AtalaImage object
     * @param x The X position of the bottom left corner in PDF units
     * @param y The Y position of the bottom left corner in PDF units
     *
     * @return The new image shape.
     */
    public static PdfImageShape createImageShapeAt(final GlobalResources d, final AtalaImage img, final double x, final double y)
    {
        final String[] addImageResource;
        final PdfImageShape pdfImageShape;
        // Adds the image as a resource and sizes the shape from imageSize; only the image resource
        // name at index 0 is handed to the shape, and the color space name at index 1 is not used
        // here.
        pdfImageShape = new PdfImageShape((addImageResource = addImageResource(d, img))[0], imageSize(img));
        // The location is the bottom left corner in PDF units, matching the bounds built by
        // ImageSizeAt.
        pdfImageShape.setLocation(new PdfPoint(x, y));
        return pdfImageShape;
    }
    /**
     * Holds 40 strings filled by the static block at the end of the class. Java runs static
     * initializers in textual order, so this array exists before that block writes into it.
     * Entries serve as class names for reflection, property and enum constant names, expected
     * encoder class names and exception messages, each read by a fixed index.
     */
    private static final String[] encodedStrings = new String[40];

    /**
     * Create an AtalaImageCompressor without custom JPX and JBIG2 encoders.
     */
    public AtalaImageCompressor() {
        // With no custom encoders, neither JPX nor JBIG2 appears in the codec lists from
        // codecsFor.
        this(null, null);
    }

    /**
     * Create an AtalaImageCompressor.
     *
     * @param jpxEncoder Optional custom provided Encoder for JPX
     * @param jbig2Encoder Optional custom provided encoder for JBIG2.
     */
    public AtalaImageCompressor(final ImageEncoder jpxEncoder, final ImageEncoder jbig2Encoder) {
        // Both checks run before either field is assigned, so a rejected encoder makes the
        // constructor throw before anything is stored.
        checkJpxEncoder(jpxEncoder);
        checkJbig2Encoder(jbig2Encoder);
        this.jpxEncoder = jpxEncoder;
        this.jbig2Encoder = jbig2Encoder;
    }
    /**
     * A null encoder is accepted and leaves JPX disabled. A non-null encoder must have exactly the
     * class name stored in the table, compared by full name, so a subclass or wrapper is rejected
     * with a PdfException.
     */
    private static void checkJpxEncoder(final ImageEncoder imageEncoder) {
        if (imageEncoder == null) {
            return;
        }
        final String name;
        if (!(name = imageEncoder.getClass().getName()).equals(AtalaImageCompressor.encodedStrings[18])) {
            throw new PdfException(AtalaImageCompressor.encodedStrings[19]);
        }
    }
    /**
     * Same rule as checkJpxEncoder, checked against a different table entry: null leaves JBIG2
     * disabled, and any other encoder class name throws a PdfException.
     */
    private static void checkJbig2Encoder(final ImageEncoder imageEncoder) {
        if (imageEncoder == null) {
            return;
        }
        final String name;
        if (!(name = imageEncoder.getClass().getName()).equals(AtalaImageCompressor.encodedStrings[16])) {
            throw new PdfException(AtalaImageCompressor.encodedStrings[15]);
        }
    }
    /**
     * Optional JPX encoder. When non-null, codecsFor lists JPX first for case 2, 3 and 10 images,
     * and compress hands JPX requests for those images to encodeJpx.
     */
    private ImageEncoder jpxEncoder;
    /**
     * Optional JBIG2 encoder. When non-null, codecsFor lists JBIG2 first for case 1 images, and
     * encodeMono can route them to encodeInvertedJbig2.
     */
    private ImageEncoder jbig2Encoder;

    public List<PdfImageCodec> canCompress(final Object o, final ImageHandlingSkill imageHandlingSkill) {
        final AtalaImage atalaImage;
        // Objects that are not AtalaImage get null, meaning this compressor offers no codec for
        // them.
        if ((atalaImage = (AtalaImage) ReflectionUtil.as(o, AtalaImage.class)) == null) {
            return null;
        }
        // skillMap turns the skill's ordinal into a case number: 1 uses the full per-format list,
        // 2 yields null, and 3 uses the list that covers only case 11 and 12 formats.
        switch (CompressorSwitchMaps.skillMap[imageHandlingSkill.ordinal()]) {
            case 1: {
                return this.codecsFor(atalaImage);
            }
            case 2: {
                return this.unsupportedCodecs(atalaImage);
            }
            case 3: {
                return this.dctCodecs(atalaImage);
            }
            default: {
                // Any skill that maps to another number is rejected with an
                // IllegalArgumentException instead of a null result.
                throw new IllegalArgumentException(AtalaImageCompressor.encodedStrings[36]);
            }
        }
    }

    /**
     * Each list runs from the codec to try first down to NONE, which ends each non-null list, so
     * an uncompressed choice is offered in all of them. Formats outside cases 1 to 10 get null.
     * The lists come from Arrays.asList, so they cannot grow or shrink.
     */
    private List<PdfImageCodec> codecsFor(final AtalaImage atalaImage) {
        switch (CompressorSwitchMaps.pixelFormatMap[atalaImage.getPixelFormat().ordinal()]) {
            case 1: {
                // JBIG2 goes first only when a JBIG2 encoder was supplied; without one the list
                // starts at CCITT_GROUP_4. getImageInformation describes these same case 1 images
                // as GRAY with the value 1 in both numeric slots.
                if (this.jbig2Encoder != null) {
                    return Arrays.asList(PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE);
                }
                return Arrays.asList(PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            // Cases 2 and 3 both accept DCT. JPX is put ahead of it when a JPX encoder exists, and
            // compress sends JPX requests for these cases to encodeJpx.
            case 2:
            case 3: {
                if (this.jpxEncoder != null) {
                    return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
                }
                return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            // Cases 4, 5 and 6 never offer JPX, even with an encoder; compress sends them to
            // encodeSplitChannels, encodeRgb2 and encodeRgbWithAlpha, each of which handles codec
            // cases 1, 2 and 5.
            case 4:
            case 5:
            case 6: {
                return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            // Cases 7, 8 and 9 get only Flate or no compression; their dispatchers in compress
            // accept just codec cases 1 and 2.
            case 7:
            case 8:
            case 9: {
                return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            // Case 10 skips DCT but allows JPX ahead of FLATE when an encoder exists; its non-JPX
            // encoders read rows with the SWAP_16 conversion.
            case 10: {
                if (this.jpxEncoder != null) {
                    return Arrays.asList(PdfImageCodec.JPX, PdfImageCodec.FLATE, PdfImageCodec.NONE);
                }
                return Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            // Cases 11 and 12 land here too; codecs for them are offered only through dctCodecs.
            default: {
                return null;
            }
        }
    }

    /**
     * Returns null for every image, so the skill that maps to case 2 never yields codecs from this
     * compressor.
     */
    private List<PdfImageCodec> unsupportedCodecs(final AtalaImage atalaImage) {
        return null;
    }

    /**
     * Covers just cases 11 and 12; compress turns those images into PIXEL_24BPP_BGR or
     * PIXEL_32BPP_BGRA copies before encoding, in encodeBgr48 and encodeBgra64.
     */
    private List<PdfImageCodec> dctCodecs(final AtalaImage atalaImage) {
        switch (CompressorSwitchMaps.pixelFormatMap[atalaImage.getPixelFormat().ordinal()]) {
            case 11:
            case 12: {
                return Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Describes the image by width, height, two numeric values and a color space info, chosen by
     * the same pixel-format case numbers that compress uses. The colorSpaceName argument goes
     * unchanged into every result, so a null name stays null.
     */
    public PdfImageInformation getImageInformation(final Object o, String colorSpaceName) {
        final AtalaImage atalaImage = (AtalaImage) ReflectionUtil.as(o, AtalaImage.class);
        if (o == null) {
            throw new PdfException(AtalaImageCompressor.encodedStrings[7]);
        }
        // These cases must stay in step with compress: each one describes the stream that compress
        // writes for it. For example, case 11 reports 3 and 8 with RGB, which matches encodeBgr48
        // converting to PIXEL_24BPP_BGR before encoding.
        switch (CompressorSwitchMaps.pixelFormatMap[atalaImage.getPixelFormat().ordinal()]) {
            case 1: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 1, 1, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorSpaceName));
            }
            // Cases 3 and 4 are both reported as GRAY with 1 and 8; compress splits case 4 images
            // into channels and writes the first channel as this gray stream.
            case 4:
            case 3: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorSpaceName));
            }
            // CMYK is reported with 4 and 8, matching the CMYK conversion used by encodeCmykNone
            // and encodeCmykFlate.
            case 7: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 4, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.CMYK, colorSpaceName));
            }
            // Paletted images carry their palette as PdfColor values from toPdfColors; case 9
            // passes 4 where case 8 passes 8.
            case 9: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 1, 4, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorSpaceName, this.toPdfColors(atalaImage.getPalette())));
            }
            case 8: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 1, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.PALETTED, colorSpaceName, this.toPdfColors(atalaImage.getPalette())));
            }
            // The 16 here pairs with the SWAP_16 conversion in the case 10 encoders.
            case 10: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 1, 16, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorSpaceName));
            }
            // Case 6 is still reported as plain RGB; compress writes a channel split from it as a
            // separate second stream.
            case 2:
            case 5:
            case 6: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 3, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB, colorSpaceName));
            }
            // Reported as 3 and 8 RGB although the stored formats are wider, because encodeBgr48
            // and encodeBgra64 convert down before encoding.
            case 11:
            case 12: {
                return new PdfImageInformation(atalaImage.getWidth(), atalaImage.getHeight(), 3, 8, null, new PdfImageColorSpaceInfo(PdfImageColorSpace.RGB, colorSpaceName));
            }
            // Unknown formats throw, with the pixel format's text appended to a table message,
            // instead of returning null as codecsFor does.
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[8] + atalaImage.getPixelFormat().toString());
            }
        }
    }

    /**
     * Throws a PdfException for input that is not an AtalaImage, where canCompress returns null.
     * The first switch intercepts JPX only for cases 2, 3 and 10; any other combination goes to
     * the per-format switch, whose dispatchers throw a PdfException for codec cases they do not
     * list.
     */
    public PdfCompressedImageStreamProvider compress(final Object o, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage atalaImage;
        if ((atalaImage = (AtalaImage) ReflectionUtil.as(o, AtalaImage.class)) == null) {
            throw new PdfException(AtalaImageCompressor.encodedStrings[11]);
        }
        // JPX is checked first so that, for cases 2, 3 and 10, the request reaches encodeJpx
        // before any per-format dispatcher sees it.
        if (pdfImageCompression.getCodec() == PdfImageCodec.JPX) {
            switch (CompressorSwitchMaps.pixelFormatMap[atalaImage.getPixelFormat().ordinal()]) {
                case 2:
                case 3:
                case 10: {
                    return this.encodeJpx(atalaImage, storedStreamProvider, pdfImageCompression);
                }
            }
        }
        // Each branch leads to a helper that makes its own stored streams from the provider, one
        // per call for most formats and two for cases 4, 6 and 12.
        switch (CompressorSwitchMaps.pixelFormatMap[atalaImage.getPixelFormat().ordinal()]) {
            case 1: {
                return this.encodeMono(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 3: {
                return this.encodeGray8(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            // Case 4 produces two streams from a channel split; see encodeSplitChannels.
            case 4: {
                return this.encodeSplitChannels(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 7: {
                return this.encodeCmyk(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 8: {
                return this.encodeIndexed8(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 9: {
                return this.encodeIndexed4(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 10: {
                return this.encodeGrayscale16(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 5: {
                return this.encodeRgb2(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 2: {
                return this.encodeRgbScanlines(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            // Case 6 also yields two streams: the image itself and one channel split from it.
            case 6: {
                return this.encodeRgbWithAlpha(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            // Cases 11 and 12 are encoded from converted copies, which the helpers dispose after
            // encoding.
            case 11: {
                return this.encodeBgr48(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 12: {
                return this.encodeBgra64(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            // Formats outside cases 1 to 12 throw, with the pixel format's text appended to a
            // table message.
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[12] + atalaImage.getPixelFormat().toString());
            }
        }
    }

    /**
     * Writes the whole image through the external JPX encoder instead of a scanline pipeline. The
     * details must be a PdfJpxImageCodecDetails, otherwise the cast throws ClassCastException
     * before the encoder saves anything.
     */
    private PdfCompressedImageStreamProvider encodeJpx(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        ImageOutputStream out;
        try {
            // The output stream is acquired before configuration and saving; the release in the
            // finally block runs whether saving succeeds or fails.
            out = makeStream.acquire();
            // Three properties are set by name through PropertyAccessor before each save, so the
            // shared encoder is reconfigured on every call; a missing property makes setProperty
            // throw a PdfException.
            setBooleanProperty(this.jpxEncoder, true);
            // The quality from the JPX details is passed straight through as a double, with no
            // range check here.
            setDoubleProperty(this.jpxEncoder, ((PdfJpxImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
            // The enum value is found by its text in a class loaded by name; see setEnumProperty.
            setEnumProperty(this.jpxEncoder, AtalaImageCompressor.encodedStrings[34]);
            this.jpxEncoder.save(out, atalaImage, null);
        }
        catch (IOException ex) {
            // An IOException is handed to PdfErrors.exception together with a table message
            // instead of being rethrown here.
            PdfErrors.exception(AtalaImageCompressor.encodedStrings[35], ex);
        }
        finally {
            makeStream.release();
        }
        // The second argument is null here, while the channel-split encoders pass a second stream
        // and true.
        return new PdfCompressedImageStreamProvider(makeStream, null);
    }

    /**
     * The stream is made before the codec check, so an unsupported codec still asks the provider
     * for one stream before throwing.
     */
    private PdfCompressedImageStreamProvider encodeIndexed4(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        // codecMap turns the codec's ordinal into a case number that every dispatcher here shares:
        // case 1 leads to a FlateWriteStream and case 2 to an UncompressedWriteStream.
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 1: {
                return this.encodeIndexed4Flate(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeIndexed4None(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[33] + pdfImageCompression.getCodec());
            }
        }
    }

    /**
     * Same routing as encodeIndexed4: only codec cases 1 and 2 are accepted, and the stream is
     * made before that check.
     */
    private PdfCompressedImageStreamProvider encodeIndexed8(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 1: {
                return this.encodeIndexed8Flate(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeIndexed8None(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[14] + pdfImageCompression.getCodec());
            }
        }
    }

    /**
     * Case 1 images take four codec cases here, in line with the list from codecsFor: 3 goes to
     * the external JBIG2 encoder, 4 to a CcittWriteStream, 1 to Flate and 2 to no compression.
     */
    private PdfCompressedImageStreamProvider encodeMono(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 3: {
                return this.encodeInvertedJbig2(atalaImage, makeStream, pdfImageCompression);
            }
            case 4: {
                return this.encodeBilevelCcitt(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeBilevelFlate(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeBilevelNone(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[10] + pdfImageCompression.getCodec());
            }
        }
    }

    /**
     * Encodes a bilevel image with the external JBIG2 encoder, inverting the caller's image in
     * place for the duration when its palette puts the lighter color first. The image belongs to
     * the caller, so the inversion is undone in the finally block whether saving succeeds or
     * throws.
     */
    private PdfCompressedImageStreamProvider encodeInvertedJbig2(AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final InvertCommand invertCommand = new InvertCommand();
        // Decided once, before any change, so the same answer drives both the inversion here and
        // the restoring inversion in the finally block.
        final boolean inverted = isInvertedBilevel(img);
        if (inverted) {
            // The return value of apply is ignored, so the inversion acts on img itself; the
            // second apply in the finally block reverses it.
            invertCommand.apply(img);
        }
        try {
            try {
                final ImageOutputStream out = storedStream.acquire();
                // The JBIG2 encoder is configured through reflection; its option types are looked up by name.
                final Class<?> class1 = Class.forName(AtalaImageCompressor.encodedStrings[30]);
                final Class<?> class2 = this.jbig2Encoder.getClass();
                final String string = AtalaImageCompressor.encodedStrings[29];
                final Class<?>[] array = { class1 };
                // ReflectionUtil.getMethodName resolves the table name against the encoder class
                // and parameter types, and getMethod then requires a public method taking exactly
                // that option class.
                final Method method = class2.getMethod(ReflectionUtil.getMethodName(string, class2, array), array);
                // findEnumConstant matches by toString and returns null when nothing matches, in
                // which case null is what gets passed to the setter.
                final Object enumConstant = findEnumConstant(class1, AtalaImageCompressor.encodedStrings[31]);
                method.invoke(this.jbig2Encoder, enumConstant);
                // The second option is set the same way, with its own class, method name and
                // constant from the table.
                final Class<?> class3 = Class.forName(AtalaImageCompressor.encodedStrings[27]);
                final Class<?> class4 = this.jbig2Encoder.getClass();
                final String string2 = AtalaImageCompressor.encodedStrings[25];
                final Class<?>[] array2 = { class3 };
                final Method method2 = class4.getMethod(ReflectionUtil.getMethodName(string2, class4, array2), array2);
                final Object enumConstant2 = findEnumConstant(class3, AtalaImageCompressor.encodedStrings[28]);
                method2.invoke(this.jbig2Encoder, enumConstant2);
                // save runs only after both options are set; an exception from either reflective
                // step skips it.
                this.jbig2Encoder.save(out, img, null);
            }
            catch (IOException ex) {
                // IOException goes to PdfErrors.exception. The reflective failures below are
                // rethrown as PdfException built from a table message plus the cause's message
                // only, so the cause object itself is not attached.
                PdfErrors.exception(ex);
            }
            catch (NoSuchMethodException ex2) {
                throw new PdfException(AtalaImageCompressor.encodedStrings[26] + ex2.getMessage());
            }
            catch (ClassNotFoundException ex3) {
                throw new PdfException(AtalaImageCompressor.encodedStrings[24] + ex3.getMessage());
            }
            catch (InvocationTargetException ex4) {
                throw new PdfException(AtalaImageCompressor.encodedStrings[23] + ex4.getMessage());
            }
            catch (IllegalAccessException ex5) {
                throw new PdfException(AtalaImageCompressor.encodedStrings[22] + ex5.getMessage());
            }
        }
        finally {
            // Restore the caller's image.
            if (inverted) {
                invertCommand.apply(img);
            }
        }
        return new PdfCompressedImageStreamProvider(storedStream, null);
    }

    /**
     * CCITT needs the pixel dimensions up front, so width and height are set on the write stream
     * before the scanline copy starts.
     */
    private PdfCompressedImageStreamProvider encodeBilevelCcitt(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final CcittWriteStream ccitt = new CcittWriteStream();
        ccitt.setHeight(img.getHeight());
        ccitt.setWidth(img.getWidth());
        // Unlike encodeInvertedJbig2, this path never changes the image: the inversion flag is
        // given to ScanlineStream instead.
        final boolean inverted = isInvertedBilevel(img);
        final ScanlineStream s = new ScanlineStream(img, inverted, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, ccitt, s);
    }

    /**
     * Same flag-based handling as the CCITT path, but FlateWriteStream is given no dimensions.
     */
    private PdfCompressedImageStreamProvider encodeBilevelFlate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final boolean inverted = isInvertedBilevel(img);
        final ScanlineStream s = new ScanlineStream(img, inverted, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, flate, s);
    }

    /**
     * The uncompressed path reads the same inversion flag as the CCITT and Flate paths.
     */
    private PdfCompressedImageStreamProvider encodeBilevelNone(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final boolean inverted = isInvertedBilevel(img);
        final ScanlineStream s = new ScanlineStream(img, inverted, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    /**
     * A 1 bit image counts as inverted when its first palette entry is lighter than its second.
     */
    private static boolean isInvertedBilevel(final AtalaImage img) {
        // Only PIXEL_1BPP_INDEXED images can count as inverted; any other format returns false.
        if (img.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED) {
            return false;
        }
        final Palette palette;
        // A missing palette is treated as not inverted.
        if ((palette = img.getPalette()) == null) {
            return false;
        }
        // Entry 0 lighter than entry 1 means inverted. For example, white then black gives 255
        // against 0, so true; equal luminance gives false because the test is strict.
        return luminance(palette.getEntry(0)) > luminance(palette.getEntry(1));
    }

    /**
     * Weights 306, 601 and 117 add up to 1024, and the shift by 10 divides the whole sum by 1024,
     * because addition binds tighter than a shift in Java. White (255, 255, 255) gives 261120 >>
     * 10 = 255; pure red gives 78030 >> 10 = 76.
     */
    private static int luminance(final Color color) {
        return color.getB() * 117 + (color.getG() * 601 + color.getR() * 306) >> 10;
    }

    /**
     * All image data is copied before this returns, and the result wraps that single stream with
     * no second stream.
     */
    private PdfCompressedImageStreamProvider encodeTo(final StoredStream storedStream, final PushStream writeStream, final PullStream readStream) {
        this.copyToStream(storedStream, writeStream, readStream);
        return new PdfCompressedImageStreamProvider(storedStream, null);
    }

    /**
     * Shared pump for all the scanline encoders: the write stream is pointed at the stored
     * stream's output, then the read stream pushes its data into it.
     */
    private StoredStream copyToStream(final StoredStream storedStream, final PushStream writeStream, final PullStream readStream) {
        ImageOutputStream out = null;
        try {
            out = storedStream.acquire();
            // wrap must happen before copyTo, since until then the write stream has no
            // destination; ImageOutputStreamAdapter lets it write into the stored stream's
            // ImageOutputStream.
            writeStream.wrap(new ImageOutputStreamAdapter(out));
            // 1024 is the size argument for the copy. The split encoders rely on the copy being
            // finished when this returns, because they make the next stream straight afterwards.
            readStream.copyTo(writeStream, 1024);
        }
        catch (IOException ex) {
            // Failures are reported through PdfErrors.exception, and the finally block still
            // releases the stream.
            PdfErrors.exception(ex);
            return storedStream;
        }
        finally {
            // Release runs on success and on failure alike, pairing with the acquire above.
            storedStream.release();
        }
        return storedStream;
    }

    /**
     * Accepts only codec case 2, no compression, and case 1, Flate; both read rows through the
     * CMYK conversion.
     */
    private PdfCompressedImageStreamProvider encodeCmyk(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 2: {
                return this.encodeCmykNone(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeCmykFlate(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[9] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * Accepts only codec cases 1 and 2; both 16-bit paths apply SWAP_16.
     */
    private PdfCompressedImageStreamProvider encodeGrayscale16(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 2: {
                return this.encodeGray16None(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeGray16Flate(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[21] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * Codec case 5 goes to a DCT stream with one channel per pixel, case 1 to Flate and case 2 to
     * no compression, all reading rows with ColorConversion.AS_IS.
     */
    private PdfCompressedImageStreamProvider encodeGray8(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 5: {
                return this.encodeDctStreamGray(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeGray8Flate(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeGray8None(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[17] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * Handles case 5 images with the same three codec cases as encodeGray8, but every path reads
     * rows through the RGB conversion.
     */
    private PdfCompressedImageStreamProvider encodeRgb2(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 5: {
                return this.encodeDctRgb2(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeRgb2None(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeRgb2Flate(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[32] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * Handles case 2 images, and case 11 images after encodeBgr48 converts them; the routing
     * matches encodeRgb2.
     */
    private PdfCompressedImageStreamProvider encodeRgbScanlines(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final StoredStream makeStream = storedStreamProvider.makeStream();
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 5: {
                return this.encodeDctRgb(atalaImage, makeStream, pdfImageCompression);
            }
            case 2: {
                return this.encodeRgbNone(atalaImage, makeStream, pdfImageCompression);
            }
            case 1: {
                return this.encodeRgbFlate(atalaImage, makeStream, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[13] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * The DCT write stream must know channel count, width, height and quality before any rows
     * arrive; here that is one channel, matching the GRAY info for case 3.
     */
    private PdfCompressedImageStreamProvider encodeDctStreamGray(final AtalaImage atalaImage, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(1);
        dct.setHeight(atalaImage.getHeight());
        dct.setWidth(atalaImage.getWidth());
        // The details must be a PdfDctImageCodecDetails; any other type fails the cast before an
        // output stream is acquired.
        dct.setQuality(((PdfDctImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
        final ScanlineStream s = new ScanlineStream(atalaImage, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, dct, s);
    }

    /**
     * The six gray and indexed helpers from here on differ only in their write stream; each reads
     * rows with ColorConversion.AS_IS and no inversion.
     */
    private PdfCompressedImageStreamProvider encodeGray8None(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeGray8Flate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, flate, s);
    }

    private PdfCompressedImageStreamProvider encodeIndexed8None(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeIndexed8Flate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, flate, s);
    }

    private PdfCompressedImageStreamProvider encodeIndexed4None(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeIndexed4Flate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.encodeTo(storedStream, flate, s);
    }

    private PdfCompressedImageStreamProvider encodeGray16None(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        // SWAP_16 is used only by this method and encodeGray16Flate, for the 16-bit case 10 data.
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.SWAP_16);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeGray16Flate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.SWAP_16);
        return this.encodeTo(storedStream, flate, s);
    }

    private PdfCompressedImageStreamProvider encodeCmykNone(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        // The CMYK conversion appears only in the two CMYK helpers.
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.CMYK);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeCmykFlate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.CMYK);
        return this.encodeTo(storedStream, flate, s);
    }

    /**
     * Three channels per pixel, to match the RGB info reported for cases 2, 5, 6, 11 and 12.
     */
    private PdfCompressedImageStreamProvider encodeDctRgb(final AtalaImage atalaImage, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(3);
        dct.setHeight(atalaImage.getHeight());
        dct.setWidth(atalaImage.getWidth());
        dct.setQuality(((PdfDctImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
        final ScanlineStream s = new ScanlineStream(atalaImage, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, dct, s);
    }

    /**
     * Returns the bare stored stream instead of a provider, so that encodeAlphaSplitNone can pair
     * it with the separate channel stream.
     */
    private StoredStream encodeRgbStreamNone(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.copyToStream(storedStream, uncompressed, s);
    }

    /**
     * Same setup as encodeRgbNone; this one is reached from encodeRgb2.
     */
    private PdfCompressedImageStreamProvider encodeRgb2None(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    /**
     * Stream-returning Flate variant used by encodeAlphaSplitFlate.
     */
    private StoredStream encodeRgbStreamFlate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.copyToStream(storedStream, flate, s);
    }

    /**
     * Same setup as encodeRgbFlate; this one is reached from encodeRgb2.
     */
    private PdfCompressedImageStreamProvider encodeRgb2Flate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, flate, s);
    }

    /**
     * Stream-returning DCT variant used by encodeAlphaSplitDct; the full image is read through the
     * RGB conversion with three channels.
     */
    private StoredStream encodeDctRgbStream(final AtalaImage atalaImage, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(3);
        dct.setHeight(atalaImage.getHeight());
        dct.setWidth(atalaImage.getWidth());
        dct.setQuality(((PdfDctImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
        final ScanlineStream s = new ScanlineStream(atalaImage, false, ColorConversion.RGB);
        return this.copyToStream(storedStream, dct, s);
    }

    /**
     * Same setup as encodeDctRgb; this one is reached from encodeRgb2 for codec case 5.
     */
    private PdfCompressedImageStreamProvider encodeDctRgb2(final AtalaImage atalaImage, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(3);
        dct.setHeight(atalaImage.getHeight());
        dct.setWidth(atalaImage.getWidth());
        dct.setQuality(((PdfDctImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
        final ScanlineStream s = new ScanlineStream(atalaImage, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, dct, s);
    }

    private PdfCompressedImageStreamProvider encodeRgbNone(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, uncompressed, s);
    }

    private PdfCompressedImageStreamProvider encodeRgbFlate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.RGB);
        return this.encodeTo(storedStream, flate, s);
    }

    /**
     * Handles case 4 images. Unlike the single-stream dispatchers, it takes the provider itself
     * because each branch needs two streams, so an unsupported codec throws before any stream is
     * made.
     */
    private PdfCompressedImageStreamProvider encodeSplitChannels(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 1: {
                return this.encodeSplitFlate(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 2: {
                return this.encodeSplitNone(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            case 5: {
                return this.encodeSplitDct(atalaImage, storedStreamProvider, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[6] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    /**
     * Single-channel DCT writer for split channels, reading each channel image with
     * ColorConversion.AS_IS.
     */
    private StoredStream encodeDctGrayStream(final AtalaImage atalaImage, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(1);
        dct.setHeight(atalaImage.getHeight());
        dct.setWidth(atalaImage.getWidth());
        dct.setQuality(((PdfDctImageCodecDetails)pdfImageCompression.getDetails()).getQuality());
        final ScanlineStream s = new ScanlineStream(atalaImage, false, ColorConversion.AS_IS);
        return this.copyToStream(storedStream, dct, s);
    }

    /**
     * Stream-returning Flate writer for a single channel image, used by both split paths.
     */
    private StoredStream encodeGrayStreamFlate(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final FlateWriteStream flate = new FlateWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.copyToStream(storedStream, flate, s);
    }

    /**
     * Stream-returning uncompressed writer for a single channel image, used by both split paths.
     */
    private StoredStream encodeGrayStreamNone(final AtalaImage img, final StoredStream storedStream, final PdfImageCompression pdfImageCompression) {
        final UncompressedWriteStream uncompressed = new UncompressedWriteStream();
        final ScanlineStream s = new ScanlineStream(img, false, ColorConversion.AS_IS);
        return this.copyToStream(storedStream, uncompressed, s);
    }

    /**
     * Splits every channel into its own image and encodes the first two: index 0 as the main
     * stream and index 1 as the second; channels past index 1 are not written.
     */
    private PdfCompressedImageStreamProvider encodeSplitDct(final AtalaImage in, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage[] splitChannels = in.splitChannels(Channels.ALL_CHANNELS);
        // Each channel gets its own stream from the provider and is written fully before the next
        // stream is made.
        final StoredStream encodeDctGrayStream = this.encodeDctGrayStream(splitChannels[0], storedStreamProvider.makeStream(), pdfImageCompression);
        final StoredStream encodeDctGrayStream2 = this.encodeDctGrayStream(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        // Two streams and true build the same two-stream result that the RGB-with-alpha encoders
        // return.
        return new PdfCompressedImageStreamProvider(encodeDctGrayStream, encodeDctGrayStream2, true);
    }

    /**
     * Same split as encodeSplitDct, with Flate applied to each channel.
     */
    private PdfCompressedImageStreamProvider encodeSplitFlate(final AtalaImage in, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage[] splitChannels = in.splitChannels(Channels.ALL_CHANNELS);
        final StoredStream encodeGrayStreamFlate = this.encodeGrayStreamFlate(splitChannels[0], storedStreamProvider.makeStream(), pdfImageCompression);
        final StoredStream encodeGrayStreamFlate2 = this.encodeGrayStreamFlate(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        return new PdfCompressedImageStreamProvider(encodeGrayStreamFlate, encodeGrayStreamFlate2, true);
    }

    /**
     * Same split as encodeSplitDct, with each channel left uncompressed.
     */
    private PdfCompressedImageStreamProvider encodeSplitNone(final AtalaImage in, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage[] splitChannels = in.splitChannels(Channels.ALL_CHANNELS);
        final StoredStream encodeGrayStreamNone = this.encodeGrayStreamNone(splitChannels[0], storedStreamProvider.makeStream(), pdfImageCompression);
        final StoredStream encodeGrayStreamNone2 = this.encodeGrayStreamNone(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        return new PdfCompressedImageStreamProvider(encodeGrayStreamNone, encodeGrayStreamNone2, true);
    }

    /**
     * Handles case 6 images, and case 12 images after encodeBgra64 converts them; the whole image
     * and one split channel are encoded with the same codec.
     */
    private PdfCompressedImageStreamProvider encodeRgbWithAlpha(final AtalaImage in, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        switch (CompressorSwitchMaps.codecMap[pdfImageCompression.getCodec().ordinal()]) {
            case 5: {
                return this.encodeAlphaSplitDct(in, storedStreamProvider, pdfImageCompression);
            }
            case 1: {
                return this.encodeAlphaSplitFlate(in, storedStreamProvider, pdfImageCompression);
            }
            case 2: {
                return this.encodeAlphaSplitNone(in, storedStreamProvider, pdfImageCompression);
            }
            default: {
                throw new PdfException(AtalaImageCompressor.encodedStrings[38] + pdfImageCompression.getCodec().toString());
            }
        }
    }

    private PdfCompressedImageStreamProvider encodeAlphaSplitDct(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        // splitChannels is asked for CHANNEL_4, and element 1 of its result feeds the second
        // stream.
        final AtalaImage[] splitChannels = atalaImage.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        // The main stream reads the unsplit image through the RGB conversion with three channels.
        final StoredStream encodeDctRgbStream = this.encodeDctRgbStream(atalaImage, storedStreamProvider.makeStream(), pdfImageCompression);
        // The second stream is single-channel DCT using the same quality details as the main one.
        final StoredStream encodeDctGrayStream = this.encodeDctGrayStream(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        return new PdfCompressedImageStreamProvider(encodeDctRgbStream, encodeDctGrayStream, true);
    }

    /**
     * Same pairing as encodeAlphaSplitDct, with Flate for both the RGB stream and the channel
     * stream.
     */
    private PdfCompressedImageStreamProvider encodeAlphaSplitFlate(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage[] splitChannels = atalaImage.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        final StoredStream encodeRgbStreamFlate = this.encodeRgbStreamFlate(atalaImage, storedStreamProvider.makeStream(), pdfImageCompression);
        final StoredStream encodeGrayStreamFlate = this.encodeGrayStreamFlate(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        return new PdfCompressedImageStreamProvider(encodeRgbStreamFlate, encodeGrayStreamFlate, true);
    }

    /**
     * Same pairing as encodeAlphaSplitDct, with no compression for either stream.
     */
    private PdfCompressedImageStreamProvider encodeAlphaSplitNone(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        final AtalaImage[] splitChannels = atalaImage.splitChannels(EnumSet.of(Channels.CHANNEL_4));
        final StoredStream encodeRgbStreamNone = this.encodeRgbStreamNone(atalaImage, storedStreamProvider.makeStream(), pdfImageCompression);
        final StoredStream encodeGrayStreamNone = this.encodeGrayStreamNone(splitChannels[1], storedStreamProvider.makeStream(), pdfImageCompression);
        return new PdfCompressedImageStreamProvider(encodeRgbStreamNone, encodeGrayStreamNone, true);
    }

    private PdfCompressedImageStreamProvider encodeBgra64(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        // Reached for case 12; this check still rejects any other format with an
        // IllegalArgumentException.
        if (atalaImage.getPixelFormat() != PixelFormat.PIXEL_64BPP_BGRA) {
            throw new IllegalArgumentException(AtalaImageCompressor.encodedStrings[39]);
        }
        // Encoding works on a PIXEL_32BPP_BGRA copy, so the caller's image keeps its format; this
        // matches the 3 and 8 RGB info reported for case 12.
        final AtalaImage changedPixelFormat = atalaImage.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA);
        try {
            return this.encodeRgbWithAlpha(changedPixelFormat, storedStreamProvider, pdfImageCompression);
        }
        finally {
            // The copy can be disposed once encodeRgbWithAlpha returns, since copyToStream has
            // already pushed all rows into the stored streams; it is also disposed when encoding
            // throws.
            changedPixelFormat.dispose();
        }
    }

    /**
     * Case 11 counterpart of encodeBgra64: it converts to PIXEL_24BPP_BGR, routes through
     * encodeRgbScanlines and disposes the copy afterwards.
     */
    private PdfCompressedImageStreamProvider encodeBgr48(final AtalaImage atalaImage, final StoredStreamProvider storedStreamProvider, final PdfImageCompression pdfImageCompression) {
        if (atalaImage.getPixelFormat() != PixelFormat.PIXEL_48BPP_BGR) {
            throw new IllegalArgumentException(AtalaImageCompressor.encodedStrings[20]);
        }
        final AtalaImage changedPixelFormat = atalaImage.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        try {
            return this.encodeRgbScanlines(changedPixelFormat, storedStreamProvider, pdfImageCompression);
        }
        finally {
            changedPixelFormat.dispose();
        }
    }

    /**
     * Keeps only the red, green and blue of each entry; a java.awt.Color built from three ints is
     * fully opaque, so palette alpha is dropped. An empty palette yields an empty list.
     */
    private List<PdfColor> toPdfColors(final Palette palette) {
        final ArrayList<PdfColor> list = new ArrayList<PdfColor>();
        // Entries are added in palette order, so index i in the list matches pixel value i.
        for (int i = 0; i < palette.getColors(); ++i) {
            final Color entry;
            list.add(PdfColorFactory.fromColor(new java.awt.Color((entry = palette.getEntry(i)).getR(), entry.getG(), entry.getB())));
        }
        return list;
    }

    /**
     * Looks the property up by name on the instance's runtime class and assigns the value through
     * PropertyAccessor; an unknown name throws a PdfException that quotes the name between two
     * table messages.
     */
    private void setProperty(final Object instance, final String s, final Class<?> clazz, final Object newValue) {
        final PropertyAccessor fromName;
        if ((fromName = PropertyAccessor.fromName(instance.getClass(), s)) != null) {
            fromName.setValue(instance, newValue);
            return;
        }
        throw new PdfException(AtalaImageCompressor.encodedStrings[4] + s + AtalaImageCompressor.encodedStrings[3]);
    }

    /**
     * The property name comes from the table; encodeJpx is the only caller and passes true.
     */
    private void setBooleanProperty(final Object o, final boolean b) {
        this.setProperty(o, AtalaImageCompressor.encodedStrings[37], Boolean.TYPE, b);
    }

    /**
     * The property name comes from the table; encodeJpx passes the JPX quality here.
     */
    private void setDoubleProperty(final Object o, final double n) {
        this.setProperty(o, AtalaImageCompressor.encodedStrings[5], Double.TYPE, n);
    }

    /**
     * Resolves the enum value by its text in a class loaded by name, then sets it as a property on
     * the instance.
     */
    private void setEnumProperty(final Object instance, final String s) {
        final Class<?> enumClass;
        final Object o;
        try {
            enumClass = Class.forName(AtalaImageCompressor.encodedStrings[1]);
            o = findEnumConstant(enumClass, s);
        }
        catch (Exception ex) {
            // Any failure while loading the class or matching the constant becomes a PdfException
            // carrying the cause's message; setting the property happens afterwards, outside this
            // try.
            throw new PdfException(AtalaImageCompressor.encodedStrings[0] + ex.getMessage());
        }
        this.setProperty(instance, AtalaImageCompressor.encodedStrings[2], enumClass, o);
    }

    /**
     * Returns the first constant whose toString equals the text, or null when none does.
     * Class.getEnumConstants returns null for a class that is not an enum, so the loop then throws
     * NullPointerException.
     */
    static Object findEnumConstant(final Class<?> clazz, final String anotherString) {
        for (final Object o : clazz.getEnumConstants()) {
            if (anotherString.equals(o.toString())) {
                return o;
            }
        }
        return null;
    }

    // Decodes the XOR-masked string table.
    static {
        // s is the masked text for the next entry and n the state that says where its result goes;
        // n starts at -1, so the first pass lands in the default branch.
        String s = "";
        int n = -1;
        String[] array = AtalaImageCompressor.encodedStrings;
        int n2 = 0;
        int n3;
        char[] charArray;
        int length;
        // Each pass unmasks s, interns it, stores it and sets up the next pass; the case 38 branch
        // stores the last entry and leaves the loop.
        while (true) {
            n3 = n;
            charArray = s.toCharArray();
            length = charArray.length;
            // The mask key repeats every 5 characters: for example characters 0, 5 and 10 share
            // the case 0 key, and character 7 uses the case 2 key since 7 % 5 is 2.
            for (int i = 0; i < length; ++i) {
                final char c = charArray[i];
                char c4 = '0';
                switch (i % 5) {
                    case 0: {
                        c4 = 'T';
                        break;
                    }
                    case 1: {
                        c4 = 'c';
                        break;
                    }
                    case 2: {
                        c4 = '\\';
                        break;
                    }
                    case 3: {
                        c4 = 'U';
                        break;
                    }
                    default: {
                        c4 = '?';
                        break;
                    }
                }
                // XOR with the same key twice gives back the input, so this single step both
                // applies and removes the mask.
                charArray[i] = (char)(c ^ c4);
            }
            // Interning makes equal table entries share one String instance from the JVM's string
            // pool.
            final String intern = new String(charArray).intern();
            // n3 keeps the state from the start of this pass, because the branches overwrite n for
            // the next pass.
            switch (n3) {
                default: {
                    // First pass, from state -1: stores entry 0 and moves to state 0, which will
                    // store entry 1.
                    array[n2] = intern;
                    s = "";
                    n = 0;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 1;
                    continue;
                }
                case 0: {
                    // Each state k stores entry k + 1 and moves to state k + 1; for example state
                    // 0 writes entry 1, and state 1 then writes entry 2.
                    array[n2] = intern;
                    s = "";
                    n = 1;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 2;
                    continue;
                }
                case 1: {
                    array[n2] = intern;
                    s = "";
                    n = 2;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 3;
                    continue;
                }
                case 2: {
                    array[n2] = intern;
                    s = "";
                    n = 3;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 4;
                    continue;
                }
                case 3: {
                    array[n2] = intern;
                    s = "";
                    n = 4;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 5;
                    continue;
                }
                case 4: {
                    array[n2] = intern;
                    s = "";
                    n = 5;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 6;
                    continue;
                }
                case 5: {
                    array[n2] = intern;
                    s = "";
                    n = 6;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 7;
                    continue;
                }
                case 6: {
                    array[n2] = intern;
                    s = "";
                    n = 7;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 8;
                    continue;
                }
                case 7: {
                    array[n2] = intern;
                    s = "";
                    n = 8;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 9;
                    continue;
                }
                case 8: {
                    array[n2] = intern;
                    s = "";
                    n = 9;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 10;
                    continue;
                }
                case 9: {
                    array[n2] = intern;
                    s = "";
                    n = 10;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 11;
                    continue;
                }
                case 10: {
                    array[n2] = intern;
                    s = "";
                    n = 11;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 12;
                    continue;
                }
                case 11: {
                    array[n2] = intern;
                    s = "";
                    n = 12;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 13;
                    continue;
                }
                case 12: {
                    array[n2] = intern;
                    s = "";
                    n = 13;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 14;
                    continue;
                }
                case 13: {
                    array[n2] = intern;
                    s = "";
                    n = 14;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 15;
                    continue;
                }
                case 14: {
                    array[n2] = intern;
                    s = "";
                    n = 15;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 16;
                    continue;
                }
                case 15: {
                    array[n2] = intern;
                    s = "";
                    n = 16;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 17;
                    continue;
                }
                case 16: {
                    array[n2] = intern;
                    s = "";
                    n = 17;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 18;
                    continue;
                }
                case 17: {
                    array[n2] = intern;
                    s = "";
                    n = 18;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 19;
                    continue;
                }
                case 18: {
                    array[n2] = intern;
                    s = "";
                    n = 19;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 20;
                    continue;
                }
                case 19: {
                    array[n2] = intern;
                    s = "";
                    n = 20;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 21;
                    continue;
                }
                case 20: {
                    array[n2] = intern;
                    s = "";
                    n = 21;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 22;
                    continue;
                }
                case 21: {
                    array[n2] = intern;
                    s = "";
                    n = 22;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 23;
                    continue;
                }
                case 22: {
                    array[n2] = intern;
                    s = "";
                    n = 23;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 24;
                    continue;
                }
                case 23: {
                    array[n2] = intern;
                    s = "";
                    n = 24;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 25;
                    continue;
                }
                case 24: {
                    array[n2] = intern;
                    s = "";
                    n = 25;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 26;
                    continue;
                }
                case 25: {
                    array[n2] = intern;
                    s = "";
                    n = 26;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 27;
                    continue;
                }
                case 26: {
                    array[n2] = intern;
                    s = "";
                    n = 27;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 28;
                    continue;
                }
                case 27: {
                    array[n2] = intern;
                    s = "";
                    n = 28;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 29;
                    continue;
                }
                case 28: {
                    array[n2] = intern;
                    s = "";
                    n = 29;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 30;
                    continue;
                }
                case 29: {
                    array[n2] = intern;
                    s = "";
                    n = 30;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 31;
                    continue;
                }
                case 30: {
                    array[n2] = intern;
                    s = "";
                    n = 31;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 32;
                    continue;
                }
                case 31: {
                    array[n2] = intern;
                    s = "";
                    n = 32;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 33;
                    continue;
                }
                case 32: {
                    array[n2] = intern;
                    s = "";
                    n = 33;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 34;
                    continue;
                }
                case 33: {
                    array[n2] = intern;
                    s = "";
                    n = 34;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 35;
                    continue;
                }
                case 34: {
                    array[n2] = intern;
                    s = "";
                    n = 35;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 36;
                    continue;
                }
                case 35: {
                    array[n2] = intern;
                    s = "";
                    n = 36;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 37;
                    continue;
                }
                case 36: {
                    array[n2] = intern;
                    s = "";
                    n = 37;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 38;
                    continue;
                }
                case 37: {
                    array[n2] = intern;
                    s = "";
                    n = 38;
                    array = AtalaImageCompressor.encodedStrings;
                    n2 = 39;
                    continue;
                }
                case 38: {
                    // State 38 writes entry 39, the last of the 40 slots, and exits without
                    // setting up another pass.
                    array[n2] = intern;
                    break;
                }
            }
            // Reached only after case 38, since every other branch continues the loop.
            break;
        }
    }
}
