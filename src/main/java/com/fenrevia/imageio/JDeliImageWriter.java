/*
 * Encodes the image with JDeli in the format fixed by its provider, then copies the bytes to the
 * ImageOutputStream. Metadata and write parameters are ignored, and each metadata method returns
 * null.
 */
package com.fenrevia.imageio;

import com.fenrevia.image.JDeli;
import com.fenrevia.image.encoder.OutputFormat;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes an image in its format with JDeli.write, at the format's default settings; no metadata.
 */
public class JDeliImageWriter extends ImageWriter {

    /**
     * Set by the provider that creates this writer, one format per provider class.
     */
    private final OutputFormat format;

    public JDeliImageWriter(final ImageWriterSpi provider, final OutputFormat format) {
        super(provider);
        this.format = format;
    }

    @Override
    public IIOMetadata getDefaultStreamMetadata(final ImageWriteParam param) {
        return null;
    }

    @Override
    public IIOMetadata getDefaultImageMetadata(final ImageTypeSpecifier imageType, final ImageWriteParam param) {
        return null;
    }

    @Override
    public IIOMetadata convertStreamMetadata(final IIOMetadata inData, final ImageWriteParam param) {
        return null;
    }

    @Override
    public IIOMetadata convertImageMetadata(final IIOMetadata inData, final ImageTypeSpecifier imageType, final ImageWriteParam param) {
        return null;
    }

    @Override
    public void write(final IIOMetadata streamMetadata, final IIOImage image, final ImageWriteParam param) throws IOException {
        // The whole file is built in memory first, so nothing reaches the output if JDeli fails.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The rendered image must be a BufferedImage; any other kind throws ClassCastException.
        JDeli.write((BufferedImage) image.getRenderedImage(), format, out);
        ((ImageOutputStream) getOutput()).write(out.toByteArray());
    }
}
