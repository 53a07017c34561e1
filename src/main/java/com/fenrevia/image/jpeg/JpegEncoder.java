/*
 * Writes a BufferedImage as JPEG: an image with alpha or of custom type is first drawn onto an
 * opaque RGB copy over white, then one javax.imageio JPEG writer codes it at an explicit quality
 * taken from the options' 0-100 scale.
 */
package com.fenrevia.image.jpeg;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.jpeg.options.JpegEncoderOptions;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes JPEG images through the JPEG writer of javax.imageio, at the options' quality; alpha is
 * dropped, as JPEG has none.
 */
public class JpegEncoder implements Encoder {

    private JpegEncoderOptions jpegEncoderOptions = new JpegEncoderOptions();

    public JpegEncoder() {
        // default options
    }

    public JpegEncoder(final EncoderOptions options) {
        if (options != null) {
            // Any EncoderOptions that is not a JpegEncoderOptions fails this cast with
            // ClassCastException, while null keeps the defaults.
            this.jpegEncoderOptions = (JpegEncoderOptions) options;
        }
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        BufferedImage rgb = image;
        if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_CUSTOM) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            // Transparent pixels come out white, since drawImage fills them with the background
            // colour.
            rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
        }
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        final ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Clamped to 0-100, then scaled to the writer's 0.0-1.0 range, so 85 gives 0.85 and 120
        // gives 1.0.
        param.setCompressionQuality(Math.max(0, Math.min(100, jpegEncoderOptions.getQuality())) / 100f);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(outputStream)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            // Disposed even when writing fails.
            writer.dispose();
        }
    }
}
