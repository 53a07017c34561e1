/*
 * Exercises ImageIOSupport, which registers library readers and writers with ImageIO and removes
 * them again. Registrations are global ImageIO state shared across tests, so each test unregisters
 * what it registers. The first test expects HEIC to be registered and PSD not to be before it
 * starts. The second expects that, once its SGI reader and PDF writer are removed, ImageIO can no
 * longer handle that SGI data or write PDF.
 */
package com.fenrevia.imageio;

import com.fenrevia.image.encoder.OutputFormat;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImageIOSupportTest {

    @Test
    void registersAndUnregistersReadersAndWriters() {
        // HEIC is expected to be registered already, without this test having registered it.
        assertTrue(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.HEIC));
        assertFalse(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.PSD));

        // The array form registers each listed format. PSD and SGI are then removed one at a time,
        // and removing SGI restores the starting state.
        ImageIOSupport.registerReaders(new ImageIOSupport.InputFormat[]{ImageIOSupport.InputFormat.PSD, ImageIOSupport.InputFormat.SGI});
        assertTrue(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.SGI));
        ImageIOSupport.unregisterReader(ImageIOSupport.InputFormat.PSD);
        assertFalse(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.PSD));
        ImageIOSupport.unregisterReader(ImageIOSupport.InputFormat.SGI);

        ImageIOSupport.registerWriter(OutputFormat.WEBP);
        assertTrue(ImageIOSupport.isregisteredWriter(OutputFormat.WEBP));
        ImageIOSupport.unregisterWriter(OutputFormat.WEBP);
        assertFalse(ImageIOSupport.isregisteredWriter(OutputFormat.WEBP));
    }

    @Test
    void imageIoReadsAndWritesTheRegisteredFormatsThroughJDeli() throws Exception {
        final ByteBuffer sgi = ByteBuffer.allocate(512 + 3); // 1x1 RGB, uncompressed
        // Same SGI header layout as the SGI decoder test: 1x1, three one-byte channels, so samples
        // 10, 20, 30 read as 0x0a141e.
        sgi.putShort((short) 0x01DA).put((byte) 0).put((byte) 1).putShort((short) 3).putShort((short) 1)
                .putShort((short) 1).putShort((short) 3).putInt(0).putInt(255);
        sgi.position(512);
        sgi.put(new byte[]{10, 20, 30});
        final BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0x123456);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();

        ImageIOSupport.registerReaders(new ImageIOSupport.InputFormat[]{ImageIOSupport.InputFormat.SGI, ImageIOSupport.InputFormat.PNG});
        ImageIOSupport.registerWriter(OutputFormat.PDF);
        assertEquals(0x0a141e, ImageIO.read(new ByteArrayInputStream(sgi.array())).getRGB(0, 0) & 0xffffff);
        // PNG is written through ImageIO's own writer because only the PNG reader was registered
        // here.
        ImageIO.write(image, "png", png);
        assertEquals(0x123456, ImageIO.read(new ByteArrayInputStream(png.toByteArray())).getRGB(1, 1) & 0xffffff); // not back through JDeli
        // ImageIO.write returns true only if some registered writer accepts "pdf", and the output
        // must begin with the PDF header.
        assertTrue(ImageIO.write(image, "pdf", pdf));
        // ISO-8859-1 maps each byte to one character, so the first four bytes compare directly.
        assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4, "ISO-8859-1"));
        ImageIOSupport.unregisterReader(ImageIOSupport.InputFormat.SGI);
        ImageIOSupport.unregisterReader(ImageIOSupport.InputFormat.PNG);
        ImageIOSupport.unregisterWriter(OutputFormat.PDF);

        // ImageIO.read returns null when no reader recognises the stream, and write returns false
        // when no writer exists. These checks assume nothing else on the classpath handles SGI
        // input or PDF output.
        assertNull(ImageIO.read(new ByteArrayInputStream(sgi.array())));
        assertFalse(ImageIO.write(image, "pdf", new ByteArrayOutputStream()));
    }
}
