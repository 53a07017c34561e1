/*
 * Checks that IDRViewerOptions parses a command-line string holding a value after --viewer-ui and
 * a bare flag. It also checks that EPOSConversionOptions reads keys with the org.jpedal.pdf2html.
 * prefix from a map. Both classes collect bad values into getErrors instead of throwing, and
 * getErrors is empty when every value parses.
 */
package org.jpedal.render.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.jpedal.render.output.epos.EPOSConversionOptions;
import org.junit.jupiter.api.Test;

class OutputOptionsTest {

    @Test
    void commandLineStringSetsTheViewerUiAndABareFlagTurnsAnOptionOn() {
        IDRViewerOptions options = new IDRViewerOptions("--viewer-ui slideshow --enable-thumbnails");
        // The lower-case "slideshow" is matched to the SlideShow constant.
        assertEquals(IDRViewerOptions.ViewerUI.SlideShow, options.getViewerUI());
        assertTrue(options.getOutputThumbnails());
        assertEquals("", options.getErrors());

        // An unknown UI name is not rejected by an exception; it is reported, quoted, in the error
        // text.
        assertTrue(new IDRViewerOptions("--viewer-ui sideways").getErrors().contains("sideways"));
    }

    @Test
    void eposOptionsReadPrefixedKeysAndRecordBadValues() {
        Map<String, String> values = new HashMap<>();
        values.put("org.jpedal.pdf2html.addCut", "true");
        // "image_realtext" is matched to TextMode.IMAGE_REALTEXT.
        values.put("org.jpedal.pdf2html.textMode", "image_realtext");
        EPOSConversionOptions options = new EPOSConversionOptions(values);
        assertTrue(options.getAddCut());
        assertEquals(ConversionOptions.TextMode.IMAGE_REALTEXT, options.getTextMode());
        assertEquals("", options.getErrors());

        values.put("org.jpedal.pdf2html.addCut", "maybe");
        EPOSConversionOptions bad = new EPOSConversionOptions(values);
        // "maybe" is not a boolean, so addCut stays false and the errors quote the rejected value.
        assertFalse(bad.getAddCut());
        assertTrue(bad.getErrors().contains("maybe"));
    }
}
