/*
 * Registers a test compressor with PdfImageManager and checks that fromImage asks it, uses its
 * first listed codec, and builds a named resource. Adding the same resource twice returns the same
 * name, and input no compressor accepts throws PdfException.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

class PdfImageManagerTest {

    /** Stores gray byte arrays as they are, preferring Flate. */
    private static final class GrayBytesCompressor implements PdfImageCompressor {
        @Override
        public List<PdfImageCodec> canCompress(Object image, ImageHandlingSkill skill) {
            // The list is in order of preference. Returning null for anything but a byte array
            // tells the manager this compressor cannot take the image.
            return image instanceof byte[] ? Arrays.asList(PdfImageCodec.FLATE, PdfImageCodec.NONE) : null;
        }

        @Override
        public PdfImageInformation getImageInformation(Object image, String colorSpaceName) {
            // The array length becomes the image width, so {1, 2, 3} is 3 wide, as the test
            // checks. Gray samples are 8 bits.
            return new PdfImageInformation(((byte[]) image).length, 1, 1, 8, null,
                    new PdfImageColorSpaceInfo(PdfImageColorSpace.GRAY, colorSpaceName));
        }

        @Override
        public PdfCompressedImageStreamProvider compress(Object image, StoredStreamProvider streamProvider,
                PdfImageCompression compression) {
            // The bytes are stored unchanged whatever codec was asked for. release follows the
            // write, and an IOException is rethrown as PdfException.
            StoredStream stored = streamProvider.makeStream();
            try {
                ImageOutputStream out = stored.acquire();
                out.write((byte[]) image);
                stored.release();
            } catch (IOException e) {
                throw new PdfException(e.getMessage());
            }
            return new PdfCompressedImageStreamProvider(stored, null);
        }
    }

    @Test
    void anImageTakenByACompressorBecomesANamedResourceInItsPreferredCodec() {
        PdfImageManager images = new PdfImageManager();
        images.getCompressors().add(new GrayBytesCompressor());
        // FLATE is chosen because it comes first in the compressor's list.
        PdfImageResource resource = images.fromImage(new byte[] { 1, 2, 3 }, null);
        assertEquals(3, resource.getImageInfo().getWidth());
        assertEquals(PdfImageCodec.FLATE, resource.getImageInfo().getCompression().getCodec());
        assertTrue(resource.getImageProvider().hasImage());
        // add returns the resource's name. Adding the same resource again returns that name rather
        // than a new one.
        String name = images.add(resource);
        assertSame(resource, images.get(name));
        assertEquals(name, images.add(resource));
    }

    @Test
    void anImageNoCompressorTakesIsRefused() {
        PdfImageManager images = new PdfImageManager();
        images.getCompressors().add(new GrayBytesCompressor());
        // The only compressor returns null for a String, so fromImage has nothing to use and
        // throws.
        assertThrows(PdfException.class, () -> images.fromImage("not an image", null));
    }
}
