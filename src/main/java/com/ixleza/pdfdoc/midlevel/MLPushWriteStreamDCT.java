/*
 * Encodes buffered 8-bit samples to JPEG through ImageIO. encode copies the row-major samples into
 * a gray or three-byte image of the stream's width and height, then writes it with the first JPEG
 * writer found at an explicit quality. The setters check the channel count and quality, and encode
 * reads both on each call, so they must be set before encoding.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** DCTDecode (JPEG) encoder for 8-bit gray (1 channel) or RGB (3 channels) rows, through ImageIO. */
public class MLPushWriteStreamDCT extends BufferedEncodeStream {
    /**
     * The defaults are 3 channels (RGB) and quality 75.
     */
    private int channelsPerPixel = 3;
    private int quality = 75;

    public int getChannelsPerPixel() {
        return channelsPerPixel;
    }

    public void setChannelsPerPixel(int channels) {
        if (channels != 1 && channels != 3)
            throw new IllegalArgumentException("channels per pixel must be 1 or 3: " + channels);
        this.channelsPerPixel = channels;
    }

    /** JPEG quality, 0..100. */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        if (quality < 0 || quality > 100)
            throw new IllegalArgumentException("quality must be 0..100: " + quality);
        this.quality = quality;
    }

    @Override
    protected byte[] encode(byte[] samples) throws IOException {
        int w = getWidth(), h = getHeight();
        // Each row holds width × channels bytes. At width 100 with 3 channels a row is 300 bytes,
        // and the sample at row y, position i is at y * 300 + i.
        int rowBytes = w * channelsPerPixel;
        checkSize(samples, rowBytes);
        BufferedImage img = new BufferedImage(w, h,
                channelsPerPixel == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster raster = img.getRaster();
        // One int buffer is reused for every row.
        int[] row = new int[rowBytes];
        for (int y = 0; y < h; y++) {
            for (int i = 0; i < rowBytes; i++)
                row[i] = samples[y * rowBytes + i] & 0xff;
            raster.setPixels(0, y, w, 1, row); // bands in R,G,B order
        }
        // The first registered JPEG writer is used. If none is registered, an IOException is
        // thrown.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext())
            throw new IOException("no JPEG writer");
        ImageWriter writer = writers.next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the image stream at the end of the try block completes its output into bos
        // before toByteArray reads it. The finally block disposes of the writer even when the
        // write fails.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Maps 0..100 onto ImageIO's 0..1 range, so 75 becomes 0.75.
            param.setCompressionQuality(quality / 100f);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
        }
        return bos.toByteArray();
    }
}
