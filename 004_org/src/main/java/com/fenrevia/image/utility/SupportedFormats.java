/*
 * Maps image format names to OutputFormat values, encoder instances and their option objects, and
 * answers whether a name can be read or written. A static initialiser fills three tables once, at
 * class load: decoder names, encoder names, and rows pairing each OutputFormat with its names.
 * Which decoder list is used depends on whether a JDeli class resource is on the classpath. A
 * typical path turns a name into an OutputFormat with getEnumFromString, builds options with one
 * of the getEncoderOptions overloads, then pairs format and options in getEncoder. Each row of a
 * name table lists the aliases of one format, and lookups compare names case-insensitively.
 */
package com.fenrevia.image.utility;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.bmp.BmpEncoder;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.gif.GifEncoder;
import com.fenrevia.image.gif.options.GifEncoderOptions;
import com.fenrevia.image.heic.HeicEncoder;
import com.fenrevia.image.heic.options.HeicEncoderOptions;
import com.fenrevia.image.jpeg.JpegEncoder;
import com.fenrevia.image.jpeg.options.JpegEncoderOptions;
import com.fenrevia.image.jpeg2000.Jpeg2000Encoder;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import com.fenrevia.image.pdf.PdfEncoder;
import com.fenrevia.image.pdf.options.PdfEncoderOptions;
import com.fenrevia.image.png.PngEncoder;
import com.fenrevia.image.png.options.PngCompressionFormat;
import com.fenrevia.image.png.options.PngEncoderOptions;
import com.fenrevia.image.tiff.TiffEncoder;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import com.fenrevia.image.webp.WebpEncoder;
import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;

import javax.imageio.ImageWriteParam;

/**
 * Handle determining which formats are or are not supported
 */
public final class SupportedFormats {

    /**
     * Each inner array holds the aliases of one writable format, e.g. {"tif", "tiff"}, and
     * hasEncoderSupportForImageFormat scans every alias.
     */
    private static final String[][] supportedEncoders;

    /**
     * Set once in the static block to one of two lists; the longer list adds names such as dcm,
     * emf, psd and wmf when the JDeli class resource exists.
     */
    private static String[][] supportedDecoders;

    /**
     * Element 0 of each row is the OutputFormat and the rest are its lowercase names;
     * getEnumFromString returns element 0 of the first row that holds a matching name.
     */
    private static final Object[][] enumFromString;

    static {

        // Looks up the class file as a classpath resource instead of loading the class, so a
        // missing class just gives null rather than an exception.
        boolean iSJDeliPresent = SupportedFormats.class.getResource("/com/fenrevia/image/JDeli.class") != null;

        if (iSJDeliPresent) {
            supportedDecoders = new String[][]{
                    {"bmp"},
                    {"dcm"},
                    {"emf"},
                    {"gif"},
                    {"heic", "heif"},
                    {"jpx", "jp2"},
                    {"jpeg", "jpg"},
                    {"png"},
                    {"psd"},
                    {"sgi", "rgb"},
                    {"tif", "tiff"},
                    {"webp"},
                    {"wmf"}
            };
        } else {
            supportedDecoders = new String[][]{
                    {"bmp"},
                    {"gif"},
                    {"jpx", "jp2"},
                    {"jpeg", "jpg"},
                    {"png"},
                    {"tif", "tiff"}
            };
        }

        // The encoder names and the enum rows list the same nine formats, so both tables must
        // change together when a format is added, or the support check and the enum lookup
        // disagree.
        supportedEncoders = new String[][]{
                {"bmp"},
                {"gif"},
                {"heic", "heif"},
                {"jpeg", "jpg"},
                {"jpx", "jp2"},
                {"pdf"},
                {"png"},
                {"tif", "tiff"},
                {"webp"},
        };

        enumFromString = new Object[][]{
                {OutputFormat.BMP, "bmp"},
                {OutputFormat.GIF, "gif"},
                {OutputFormat.HEIC, "heic", "heif"},
                {OutputFormat.JPEG, "jpeg", "jpg"},
                {OutputFormat.JPEG2000, "jpx", "jp2"},
                {OutputFormat.PDF, "pdf"},
                {OutputFormat.PNG, "png"},
                {OutputFormat.TIFF, "tif", "tiff"},
                {OutputFormat.WEBP, "webp"},
        };
    }

    /**
     * Only static members exist, and the private constructor stops instances being made.
     */
    private SupportedFormats() {
    }

    /**
     * Get the writer class for the given enum
     *
     * @param format an OutputFormat enum describing what encoder is wanted
     * @param options options for encoder
     * @return the Encoder
     */
    public static Encoder getEncoder(final OutputFormat format, final EncoderOptions options) {
        // A null format throws NullPointerException from the switch itself. Every case except TIFF
        // passes options on as EncoderOptions, but WebpEncoder casts a non-null value to
        // WebpEncoderOptions, so the options must match the format.
        switch (format) {
            case BMP:
                return new BmpEncoder(options);
            case GIF:
               return new GifEncoder(options);
            case HEIC:
                return new HeicEncoder(options);
            case JPEG:
                return new JpegEncoder(options);
            case JPEG2000:
                return new Jpeg2000Encoder(options);
            case PDF:
                return new PdfEncoder(options);
            case PNG:
               return new PngEncoder(options);
            case TIFF:
                // The cast fails with ClassCastException for options of another type, while null
                // passes through it.
                return new TiffEncoder((TiffEncoderOptions) options);
            case WEBP:
                return new WebpEncoder(options);
        }

        // Reached only for an OutputFormat constant that has no case above.
        return null;
    }

    /**
     * Get the options class for the given enum
     * @param format the format to get options for
     * @return the options obj
     */
    public static EncoderOptions getEncoderOptions(OutputFormat format) {
        // Each call returns a new options object, so a caller may change it without affecting
        // others; a null format throws NullPointerException.
        switch (format) {
            case BMP:
                return new BmpEncoderOptions();
            case GIF:
                return new GifEncoderOptions();
            case HEIC:
                return new HeicEncoderOptions();
            case JPEG:
                return new JpegEncoderOptions();
            case JPEG2000:
                return new Jpeg2000EncoderOptions();
            case PDF:
                return new PdfEncoderOptions();
            case PNG:
                return new PngEncoderOptions();
            case TIFF:
                return new TiffEncoderOptions();
            case WEBP:
                return new WebpEncoderOptions();
            default:
                return null;
        }
    }

    /**
     * Get a list of non-legacy writers
     * @return a list of formats
     */
    public static String[][] getSupportedImageEncoders() {
        // Returns the static array itself, so any change a caller makes is seen by every later
        // lookup.
        return supportedEncoders;
    }

    /**
     * Get a list of non-legacy readers
     * @return a list of formats
     */
    public static String[][] getSupportedImageDecoders() {
        return supportedDecoders;
    }

    /**
     * Checks if the given format is supported by the encoders
     * @param format the format to check
     * @return if the format given supported
     */
    public static boolean hasEncoderSupportForImageFormat(final String format) {
        boolean formatFound = false;
        // Null or empty input skips the scan and returns false.
        if (format != null && !format.isEmpty()) {
            for (final String[] supportedAlternative : SupportedFormats.supportedEncoders) {
                for (final String supported : supportedAlternative) {
                    // The match ignores case, so "JPG" matches the "jpg" alias.
                    if (supported.equalsIgnoreCase(format)) {
                        formatFound = true;
                        break;
                    }
                }
                // The inner break only leaves the alias row; this second check ends the outer loop
                // as well.
                if (formatFound) {
                    break;
                }
            }
        }
        return formatFound;
    }

    /**
     * Checks if the given format is supported by the decoders
     * @param format the format to check
     * @return if the format given when supported
     */
    public static boolean hasDecoderSupportForImageFormat(final String format) {
        boolean formatFound = false;
        if (format != null && !format.isEmpty()) {
            // With no outer break, the scan carries on over the remaining rows after a match, but
            // the result stays true.
            for (final String[] supportedAlternative : SupportedFormats.supportedDecoders) {
                for (final String supported : supportedAlternative) {
                    if (supported.equalsIgnoreCase(format)) {
                        formatFound = true;
                        break;
                    }
                }
            }
        }
        return formatFound;
    }

    /**
     * Convert from string format to OutputFormat enum
     * @param format string format
     * @return OutputFormat enum
     */
    public static OutputFormat getEnumFromString(String format) {
        if (format == null || format.isEmpty()) {
            return null;
        }

        // Lowercasing makes the lookup case-insensitive, e.g. "JPG" becomes "jpg" and returns JPEG
        // from the fourth row.
        format = format.toLowerCase();
        for (final Object[] supported : enumFromString) {
            for (Object supportedl : supported) {
                // Element 0 is an OutputFormat, which never equals a String, so it is scanned
                // without ever matching.
                if (supportedl.equals(format)) {
                    return (OutputFormat) supported[0];
                }
            }
        }
        // A name with no encoder row, such as "psd", gives null even when it can be decoded.
        return null;
    }

    /**
     * Create an encoder options from a provided ImageWriteParam
     * @param param the ImageWriteParam input params
     * @param output the format output to be used
     * @return An EncoderOptions with options set
     */
    public static EncoderOptions getEncoderOptions(final ImageWriteParam param, final OutputFormat output) {
        // Settings from the param apply only in explicit compression mode; any other mode falls
        // through to the plain defaults below.
        if (param.getCompressionMode() == ImageWriteParam.MODE_EXPLICIT) {
            switch (output) {
                case JPEG:
                    final JpegEncoderOptions options = new JpegEncoderOptions();
                    // Compression quality in the 0.0 to 1.0 range is scaled and truncated, e.g.
                    // 0.75 gives 75 and 0.999 gives 99.
                    options.setQuality((int) (param.getCompressionQuality() * 100));
                    return options;
                case JPEG2000:
                    final Jpeg2000EncoderOptions options2 = new Jpeg2000EncoderOptions();
                    options2.setQuality((int) (param.getCompressionQuality() * 100));
                    return options2;
                case PNG:
                    final PngEncoderOptions options3 = new PngEncoderOptions();
                    if (!param.getCompressionType().isEmpty()) {
                        // The type name is uppercased and must match a PngCompressionFormat
                        // constant, or valueOf throws IllegalArgumentException; an empty type
                        // keeps the default format.
                        options3.setCompressionFormat(PngCompressionFormat.valueOf(param.getCompressionType().toUpperCase()));
                    }
                    return options3;
                case TIFF:
                    final TiffEncoderOptions options4 = new TiffEncoderOptions();
                    if (!param.getCompressionType().isEmpty()) {
                        options4.setCompressionFormat(TiffCompressionFormat.valueOf(param.getCompressionType().toUpperCase()));
                    }
                    return options4;
                case WEBP:
                    final WebpEncoderOptions options5 = new WebpEncoderOptions();
                    // WebpEncoder turns this quality into qp = 100 - quality, so a param quality
                    // of 0.75 gives 75 here and qp 25 there.
                    options5.setQuality((int) (param.getCompressionQuality() * 100));
                    // Unlike PNG and TIFF, the type is not uppercased here, so it must match a
                    // WebpCompressionFormat constant exactly, including case.
                    options5.setCompressionFormat(WebpCompressionFormat.valueOf(param.getCompressionType()));
                    return options5;
                default:
                    // Default options for any formats that haven't been handled above
                    return getEncoderOptions(output);
            }
        }

        // Default settings for the output format
        return getEncoderOptions(output);
    }
}
