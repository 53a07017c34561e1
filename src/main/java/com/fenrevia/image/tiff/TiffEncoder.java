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
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes TIFF images through the TIFF writer of javax.imageio, Deflate compressed if the options
 * ask, with the options' XMP packet in tag 700.
 */
public class TiffEncoder implements Encoder {

    private static final int XMP_TAG = 700;

    private final TiffEncoderOptions tiffEncoderOptions;

    public TiffEncoder(final TiffEncoderOptions options) {
        this.tiffEncoderOptions = options != null ? options : new TiffEncoderOptions();
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        final ImageWriteParam param = writer.getDefaultWriteParam();
        if (tiffEncoderOptions.getCompressionFormat() == TiffCompressionFormat.DEFLATE) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("Deflate");
        }
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
        final String xmp = tiffEncoderOptions.getXmpMetaData();
        if (xmp != null) {
            final TIFFDirectory dir = TIFFDirectory.createFromMetadata(metadata);
            final byte[] bytes = xmp.getBytes(StandardCharsets.UTF_8);
            final TIFFTag tag = new TIFFTag("XMP", XMP_TAG, 1 << TIFFTag.TIFF_BYTE);
            dir.addTIFFField(new TIFFField(tag, TIFFTag.TIFF_BYTE, bytes.length, bytes));
            metadata = dir.getAsMetadata();
        }
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(outputStream)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, metadata), param);
        } finally {
            writer.dispose();
        }
    }
}
