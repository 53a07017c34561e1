package com.fenrevia.image.webp;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.util.ImageUtils;
import com.fenrevia.image.webp.data.EVP8;
import com.fenrevia.image.webp.data.EVP8L;
import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Write Bufferedimage to 'WEBP' format
 */
public class WebpEncoder extends JDeliImage implements Encoder {

    private WebpEncoderOptions webpEncoderOptions = new WebpEncoderOptions();

    /**
     * Null options keep the defaults; options of any type other than WebpEncoderOptions throw
     * ClassCastException.
     */
    public WebpEncoder(final EncoderOptions format) {
        super();
        if (format != null) {
            this.webpEncoderOptions = (WebpEncoderOptions) format;
        }
    }

    public WebpEncoder() {
        super();
    }

    /**
     * Saves Bufferedimage to 'WEBP' format.
     *
     * @param image to be encoded as 'WEBP'
     * @param file where image should be saved.
     *
     * @throws IOException failed to write the image
     */
    public void write(final BufferedImage image, final File file) throws IOException {
        // If writing throws, the stream is left open because flush and close are not reached.
        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        write(image, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Encode a BufferedImage to an OutputStream in 'WEBP' format.
     *
     * @param inputImage to be encoded as 'WEBP'.
     * @param os Output Stream where image should be saved.
     *
     * @throws IOException Failed to write because inputImage was null or an unimplemented class was used.
     */
    @Override
    public void write(final BufferedImage inputImage, final OutputStream os) throws IOException {
        // The inputImage is used after this call, so any result of optimiseImage is not used here.
        optimiseImage(inputImage);

        final WebpCompressionFormat webpCompression = webpEncoderOptions.getCompressionFormat();

        // A compression format that is neither LOSSLESS nor LOSSY writes nothing to the stream.
        if (webpCompression == WebpCompressionFormat.LOSSLESS) {
            EVP8L.encode(inputImage, os);
        } else if (webpCompression == WebpCompressionFormat.LOSSY) {
            // fetch actual image if working from subimage
            final BufferedImage imageToCompress = ImageUtils.fixSubBufferedImage(inputImage);

            // Quality is turned into a quantizer the other way round, e.g. quality 75 gives qp 25;
            // higher quality means a smaller qp.
            final int qp = 100 - webpEncoderOptions.getQuality();
            EVP8.encode(imageToCompress, os, qp);
        }
    }

}
