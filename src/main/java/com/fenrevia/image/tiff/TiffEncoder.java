/*
 * Writes one image as TIFF through an ImageIO TIFF writer. It chooses the writer whose native
 * metadata format is TIFF_FORMAT, sets Deflate compression when the options ask for it, and builds
 * default image metadata for this image and parameter. When the options carry an XMP string, it is
 * merged into that metadata as tag 700. A null options object in the constructor falls back to new
 * default options.
 */
package com.fenrevia.image.tiff;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Writes TIFF images through the TIFF writer of javax.imageio, Deflate compressed if the options
 * ask, with the options' XMP packet in tag 700.
 */
public class TiffEncoder implements Encoder {

    private static final int XMP_TAG = 700;
    private static final String TIFF_FORMAT = "javax_imageio_tiff_image_1.0";

    private final TiffEncoderOptions tiffEncoderOptions;

    public TiffEncoder(final TiffEncoderOptions options) {
        this.tiffEncoderOptions = options != null ? options : new TiffEncoderOptions();
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        ImageWriter writer = null;
        final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        // Takes writers until one has TIFF_FORMAT as its native metadata format; otherwise the
        // last one offered is used.
        while (writers.hasNext() && (writer == null || !TIFF_FORMAT.equals(writer.getOriginatingProvider().getNativeImageMetadataFormatName()))) {
            writer = writers.next(); // the JDK writer, whose metadata tree is TIFF_FORMAT, where there is a choice
        }
        if (writer == null) {
            throw new IOException("No TIFF writer available");
        }
        final ImageWriteParam param = writer.getDefaultWriteParam();
        // With NONE the parameter is left untouched, so the writer's default compression applies.
        if (tiffEncoderOptions.getCompressionFormat() == TiffCompressionFormat.DEFLATE) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("Deflate");
        }
        // The metadata is built for this image type and parameter so that the XMP tree below
        // merges into what the writer will actually use.
        final IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
        final String xmp = tiffEncoderOptions.getXmpMetaData();
        if (xmp != null) {
            final IIOMetadataNode bytes = new IIOMetadataNode("TIFFBytes");
            // Each UTF-8 byte becomes a TIFFByte node holding its unsigned value, for example byte
            // -17 is written as "239".
            for (final byte b : xmp.getBytes(StandardCharsets.UTF_8)) {
                final IIOMetadataNode node = new IIOMetadataNode("TIFFByte");
                node.setAttribute("value", Integer.toString(b & 0xff));
                bytes.appendChild(node);
            }
            final IIOMetadataNode field = new IIOMetadataNode("TIFFField");
            field.setAttribute("number", Integer.toString(XMP_TAG));
            field.appendChild(bytes);
            final IIOMetadataNode ifd = new IIOMetadataNode("TIFFIFD");
            ifd.appendChild(field);
            final IIOMetadataNode root = new IIOMetadataNode(TIFF_FORMAT);
            root.appendChild(ifd);
            // Merging a tree with a single field adds tag 700 to the root IFD of the default
            // metadata.
            metadata.mergeTree(TIFF_FORMAT, root);
        }
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(outputStream)) {
            writer.setOutput(ios);
            // Stream metadata is null; only image metadata is written.
            writer.write(null, new IIOImage(image, null, metadata), param);
        } finally {
            // The writer is disposed even when writing fails.
            writer.dispose();
        }
    }
}
