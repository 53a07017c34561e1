/*
 * Encodes a 12 by 8 BGR image with JpegEncoder and registers AtalaJpegStreamCompressor with a new
 * PdfImageManager. It then passes the JPEG stream to fromImage. The checks cover the size, channel
 * count and codec that the resulting resource reports, and compare the bytes its image provider
 * holds with the input.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.JpegEncoder;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A JPEG stream handed to a generated document's image resources is taken by the JPEG stream compressor
 * and stored as a DCT image, its data copied as it is.
 */
class AtalaJpegStreamCompressorTest {

    @Test
    void jpegStreamBecomesDctImageResource() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        new JpegEncoder().save(out, new AtalaImage(12, 8, PixelFormat.PIXEL_24BPP_BGR, new Color(40, 80, 120)), null);
        // Closing flushes the cached output so the byte array holds the complete JPEG.
        out.close();
        byte[] jpeg = bytes.toByteArray();

        PdfImageManager images = new PdfImageManager();
        // The compressor has to be in the manager's list before fromImage is called, or the
        // manager has nothing to hand the stream to.
        images.getCompressors().add(new AtalaJpegStreamCompressor());
        PdfImageResource resource = images.fromImage(new MemoryCacheImageInputStream(new ByteArrayInputStream(jpeg)), null);

        PdfImageInformation info = resource.getImageInfo();
        assertEquals(12, info.getWidth());
        assertEquals(8, info.getHeight());
        // A colour JPEG is reported with three channels.
        assertEquals(3, info.getChannels());
        assertEquals(PdfImageCodec.DCT, info.getCompression().getCodec());
        ImageOutputStream stored = resource.getImageProvider().openImageStream();
        // Seeking to 0 reads the stored data from its start, without relying on the stream's
        // current position.
        stored.seek(0);
        // The stream length is cast to int to size the buffer, which holds for a JPEG this small.
        byte[] data = new byte[(int) stored.length()];
        stored.readFully(data);
        // The stream goes back to the provider, and then the provider is disposed.
        resource.getImageProvider().closeImageStream(stored);
        resource.getImageProvider().dispose();
        // Equal bytes show that the DCT data was stored as it was passed in, not recoded.
        assertArrayEquals(jpeg, data);
    }
}
