/*
 * Picks a decoder from the format that ImageTypeFinder sees in the leading bytes, picks an encoder
 * from an OutputFormat, and chains the two for conversion. Every read overload ends in
 * read(byte[]), so files and streams are first loaded whole into memory. Every write overload ends
 * in write(image, EncoderOptions, stream), where SupportedFormats supplies the encoder. Format
 * names given as strings become OutputFormat values through outputFormat, which throws for unknown
 * names. A fresh decoder object is made for each read, so no decoder state carries from one image
 * to the next.
 */
package com.fenrevia.image;

import com.fenrevia.image.bmp.BmpDecoder;
import com.fenrevia.image.dicom.DicomDecoder;
import com.fenrevia.image.dicom.options.DicomMetadata;
import com.fenrevia.image.emf.EmfDecoder;
import com.fenrevia.image.emf.options.EmfMetadata;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.gif.GifDecoder;
import com.fenrevia.image.heic.HeicDecoder;
import com.fenrevia.image.heic.options.HeicMetadata;
import com.fenrevia.image.jpeg.JpegDecoder;
import com.fenrevia.image.jpeg2000.Jpeg2000Decoder;
import com.fenrevia.image.metadata.Metadata;
import com.fenrevia.image.png.PngDecoder;
import com.fenrevia.image.psd.PsdDecoder;
import com.fenrevia.image.psd.options.PsdMetadata;
import com.fenrevia.image.sgi.SgiDecoder;
import com.fenrevia.image.sgi.options.SgiMetadata;
import com.fenrevia.image.tiff.TiffDecoder;
import com.fenrevia.image.tiff.options.TiffMetadata;
import com.fenrevia.image.utility.SupportedFormats;
import com.fenrevia.image.webp.WebpDecoder;
import com.fenrevia.image.wmf.WmfDecoder;
import com.fenrevia.image.wmf.options.WmfMetadata;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The library's front class: reads any supported image (its format found from its first bytes),
 * writes images in any supported output format, and converts between them.
 */
public final class JDeli {

    private JDeli() {
    }

    public static void main(final String[] args) throws Exception {
        // Same entry point as CommandLine: two arguments, the input file and then the output file.
        CommandLine.main(args);
    }

    public static BufferedImage read(final byte[] data) throws Exception {
        // The format comes only from the data's content, never from a file name.
        return getDecoder(ImageTypeFinder.getImageType(data)).read(data);
    }

    /**
     * @param options decoder settings by name; none of the present decoders takes any, so they
     *                are read as given by read(byte[])
     */
    public static BufferedImage read(final byte[] data, final Map<String, String> options) throws Exception {
        // The options map is not passed on.
        return read(data);
    }

    public static BufferedImage read(final InputStream stream) throws Exception {
        // The whole stream is buffered first, since format detection and decoding both take a byte
        // array.
        return read(readFully(stream));
    }

    public static BufferedImage read(final InputStream stream, final Map<String, String> options) throws Exception {
        return read(readFully(stream), options);
    }

    public static BufferedImage read(final File file) throws Exception {
        return read(Files.readAllBytes(file.toPath()));
    }

    public static BufferedImage read(final File file, final Map<String, String> options) throws Exception {
        return read(Files.readAllBytes(file.toPath()), options);
    }

    public static void write(final BufferedImage image, final EncoderOptions options, final OutputStream outputStream) throws IOException {
        // The options object decides both the format and the encoder settings; this method neither
        // flushes nor closes the stream.
        SupportedFormats.getEncoder(options.getOutputFormat(), options).write(image, outputStream);
    }

    public static void write(final BufferedImage image, final OutputFormat format, final OutputStream outputStream) throws IOException {
        // Uses the default options that SupportedFormats holds for the format.
        write(image, SupportedFormats.getEncoderOptions(format), outputStream);
    }

    public static void write(final BufferedImage image, final OutputFormat format, final File file) throws IOException {
        // try-with-resources closes the buffered stream, flushing what it holds into the file,
        // even when encoding throws.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            write(image, format, out);
        }
    }

    public static void write(final BufferedImage image, final String format, final OutputStream outputStream) throws IOException {
        write(image, outputFormat(format), outputStream);
    }

    public static void write(final BufferedImage image, final String format, final File file) throws IOException {
        write(image, outputFormat(format), file);
    }

    /**
     * Converts an image file to the format its output name ends with.
     */
    public static void convert(final File input, final File output) throws Exception {
        final String name = output.getName();
        // The format is the text after the last dot, so out.tar.png gives png. A name with no dot
        // gives the whole name, since lastIndexOf returns -1 and substring then starts at 0.
        write(read(input), name.substring(name.lastIndexOf('.') + 1), output);
    }

    public static byte[] convert(final byte[] data, final String format) throws Exception {
        // Converts wholly in memory and returns the encoded bytes.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(read(data), format, out);
        return out.toByteArray();
    }

    public static void convert(final InputStream input, final OutputStream output, final String format) throws Exception {
        // Neither stream is closed here; the caller keeps ownership of both.
        write(read(input), format, output);
    }

    public static boolean isImageSupportedForInput(final String format) {
        // Answers from the format name alone through SupportedFormats, without reading any data.
        return SupportedFormats.hasDecoderSupportForImageFormat(format);
    }

    public static boolean isImageSupportedForOutput(final String format) {
        return SupportedFormats.hasEncoderSupportForImageFormat(format);
    }

    /**
     * @return the thumbnail the image file holds, or null where it has none
     */
    public static BufferedImage readEmbeddedThumbnail(final byte[] data) throws Exception {
        final Decoder decoder = getDecoder(ImageTypeFinder.getImageType(data));
        // Only decoders that extend JDeliImage can give a thumbnail; the ImageIODecoder-based ones
        // give null. JDeliImage itself also returns null, so a format yields a thumbnail only
        // where its decoder overrides readEmbeddedThumbnail.
        return decoder instanceof JDeliImage ? ((JDeliImage) decoder).readEmbeddedThumbnail(data) : null;
    }

    public static BufferedImage readEmbeddedThumbnail(final File file) throws Exception {
        return readEmbeddedThumbnail(Files.readAllBytes(file.toPath()));
    }

    public static BufferedImage readEmbeddedThumbnail(final InputStream stream) throws Exception {
        return readEmbeddedThumbnail(readFully(stream));
    }

    /**
     * @return the file's format and, in the format's own metadata class, what that format adds
     */
    public static Metadata getImageInfo(final File file) throws Exception {
        // The file is read whole just to detect its format; the TIFF and HEIC decoders then read
        // it again from the file to fill in their fields.
        final byte[] data = Files.readAllBytes(file.toPath());
        final ImageFormat format = ImageTypeFinder.getImageType(data);
        final Metadata metadata;
        // Formats without a case get the base Metadata, built with the detected format. The other
        // cases build the format's own metadata class, and only TIFF and HEIC add anything to it
        // here.
        switch (format) {
            case DICOM_IMAGE:
                metadata = new DicomMetadata();
                break;
            case EMF_IMAGE:
                metadata = new EmfMetadata();
                break;
            case PSD_IMAGE:
                metadata = new PsdMetadata();
                break;
            case SGI_IMAGE:
                metadata = new SgiMetadata();
                break;
            case TIFF_IMAGE:
                metadata = new TiffMetadata();
                new TiffDecoder().readImageSpecificMetaData(file, metadata);
                break;
            case WMF_IMAGE:
                metadata = new WmfMetadata();
                break;
            case HEIC_IMAGE:
            case HEIC_MULTI_FRAME_IMAGE:
                metadata = new HeicMetadata();
                new HeicDecoder().readImageSpecificMetaData(file, metadata);
                break;
            default:
                metadata = new Metadata(format);
                break;
        }
        return metadata;
    }

    private static OutputFormat outputFormat(final String format) throws IOException {
        // A null from SupportedFormats means the name is unknown; it becomes an IOException, so
        // the write fails before any encoder is looked up.
        final OutputFormat outputFormat = SupportedFormats.getEnumFromString(format);
        if (outputFormat == null) {
            throw new IOException("Unsupported output format " + format);
        }
        return outputFormat;
    }

    private static Decoder getDecoder(final ImageFormat format) throws IOException {
        // Animated GIF and multi-frame HEIC share the decoder of their single-image form. Any
        // format without a case, even one that ImageTypeFinder detects, throws IOException.
        switch (format) {
            case BMP_IMAGE:
                return new BmpDecoder();
            case DICOM_IMAGE:
                return new DicomDecoder();
            case EMF_IMAGE:
                return new EmfDecoder();
            case GIF_IMAGE:
            case ANIMATED_GIF:
                return new GifDecoder();
            case HEIC_IMAGE:
            case HEIC_MULTI_FRAME_IMAGE:
                return new HeicDecoder();
            case JPEG_IMAGE:
                return new JpegDecoder();
            case JPEG2000_IMAGE:
                return new Jpeg2000Decoder();
            case PNG_IMAGE:
                return new PngDecoder();
            case PSD_IMAGE:
                return new PsdDecoder();
            case SGI_IMAGE:
                return new SgiDecoder();
            case TIFF_IMAGE:
                return new TiffDecoder();
            case WEBP_IMAGE:
                return new WebpDecoder();
            case WMF_IMAGE:
                return new WmfDecoder();
            default:
                throw new IOException("Unsupported image format " + format);
        }
    }

    private static byte[] readFully(final InputStream stream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns no bytes; the stream is left open for the
        // caller.
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
