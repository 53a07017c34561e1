package com.ixleza.joltimage.pdfdoc.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageColorSpace;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * What the image compressor tells a generated document about an image. (createDocument, addImageResource and
 * createImageShape stop at class load of 029 PdfFontManager, compress at class load of ScanlineStream: both
 * string tables are blank.)
 */
class AtalaImageCompressorTest {

    @Test
    void rgbImageIsOfferedAsDctFlateOrNoneAndDescribedAsRgb() {
        AtalaImage image = new AtalaImage(10, 6, PixelFormat.PIXEL_24BPP_BGR, new Color(40, 80, 120));
        AtalaImageCompressor compressor = new AtalaImageCompressor();

        // The list is compared in order: DCT first, then FLATE, then NONE.
        assertEquals(Arrays.asList(PdfImageCodec.DCT, PdfImageCodec.FLATE, PdfImageCodec.NONE),
                compressor.canCompress(image, ImageHandlingSkill.PERFECT));
        PdfImageInformation info = compressor.getImageInformation(image, null);
        assertEquals(10, info.getWidth());
        assertEquals(6, info.getHeight());
        // 24-bit BGR is described as three 8-bit channels in RGB colour space.
        assertEquals(3, info.getChannels());
        assertEquals(8, info.getBitsPerChannel());
        assertEquals(PdfImageColorSpace.RGB, info.getColorSpace().getColorSpace());
    }
}
