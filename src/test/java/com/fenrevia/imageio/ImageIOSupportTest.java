package com.fenrevia.imageio;

import com.fenrevia.image.encoder.OutputFormat;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImageIOSupportTest {

    @Test
    void registersAndUnregistersReadersAndWriters() {
        assertTrue(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.HEIC));
        assertFalse(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.PSD));

        ImageIOSupport.registerReaders(new ImageIOSupport.InputFormat[]{ImageIOSupport.InputFormat.PSD, ImageIOSupport.InputFormat.SGI});
        assertTrue(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.SGI));
        ImageIOSupport.unregisterReader(ImageIOSupport.InputFormat.PSD);
        assertFalse(ImageIOSupport.isregisteredReader(ImageIOSupport.InputFormat.PSD));

        ImageIOSupport.registerWriter(OutputFormat.WEBP);
        assertTrue(ImageIOSupport.isregisteredWriter(OutputFormat.WEBP));
        ImageIOSupport.unregisterWriter(OutputFormat.WEBP);
        assertFalse(ImageIOSupport.isregisteredWriter(OutputFormat.WEBP));
    }
}
