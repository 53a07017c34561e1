/*
 * Encodes a plain colour image with JpegEncoder and inserts an APP1 segment and a COM segment
 * right after the start-of-image marker. It then checks that copyJpegWithNewMarkers gives back
 * exactly the encoder's original bytes, that the copy still decodes, and that a truncated stream
 * makes the copy fail with IOException.
 */
package com.ixleza.imaging.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

class JpegEncoderTest {

    private static ImageInputStream stream(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Closes the output stream before taking the bytes, so everything the encoder cached has
     * reached the array.
     */
    private static byte[] encode(AtalaImage image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        new JpegEncoder().save(out, image, null);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    void copyLeavesOutCommentsAndMetadataSegments() throws Exception {
        byte[] jpeg = encode(new AtalaImage(8, 8, PixelFormat.PIXEL_24BPP_BGR, new Color(40, 80, 120)));
        // An APP1 marker FF E1 with length 6 (the two length bytes plus "Exif"), then a COM marker
        // FF FE with length 4 (the length bytes plus "hi"), since JPEG segment lengths count their
        // own two bytes.
        byte[] extra = { (byte) 0xff, (byte) 0xe1, 0, 6, 'E', 'x', 'i', 'f', (byte) 0xff, (byte) 0xfe, 0, 4, 'h', 'i' };
        byte[] withExtra = new byte[jpeg.length + extra.length];
        // The first two bytes are the SOI marker, so the extra segments are spliced in directly
        // after it and the rest of the file follows unchanged.
        System.arraycopy(jpeg, 0, withExtra, 0, 2);
        System.arraycopy(extra, 0, withExtra, 2, extra.length);
        System.arraycopy(jpeg, 2, withExtra, 2 + extra.length, jpeg.length - 2);

        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(copied);
        JpegEncoder.copyJpegWithNewMarkers(stream(withExtra), out);
        out.close();

        // Byte equality with the unmodified encoder output shows that the copy dropped both
        // inserted segments and kept everything else as it was.
        assertArrayEquals(jpeg, copied.toByteArray());
        AtalaImage back = new JpegDecoder().read(stream(copied.toByteArray()), null);
        // The green channel is compared with a tolerance of 3 to allow for lossy JPEG coding of
        // 80.
        assertEquals(new Color(40, 80, 120).getG(), back.getPixelColor(4, 4).getG(), 3);
        // Only the first 40 bytes are kept, which ends the data partway through the headers, so
        // the copy has to raise IOException.
        assertThrows(IOException.class, () -> JpegEncoder.copyJpegWithNewMarkers(stream(Arrays.copyOf(jpeg, 40)),
                new MemoryCacheImageOutputStream(new ByteArrayOutputStream())));
    }
}
