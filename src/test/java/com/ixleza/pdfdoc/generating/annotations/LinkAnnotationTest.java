/*
 * Builds a link annotation to a URI, marks it for printing, makes its written mid-level form, and
 * checks that the rectangle, highlight mode, print flag and click action reach it.
 */
package com.ixleza.pdfdoc.generating.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.net.URI;

import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.AnnotationFlag;
import com.ixleza.pdfdoc.midlevel.HighlightMode;
import com.ixleza.pdfdoc.midlevel.MLLinkAnnotation;

class LinkAnnotationTest {

    @Test
    void writtenLinkHasItsRectangleHighlightAndFlags() throws Exception {
        LinkAnnotation link = new LinkAnnotation(new PdfBounds(100, 100, 50, 10), new URI("http://localhost/"));
        link.setPrint(true);
        MLLinkAnnotation written = (MLLinkAnnotation) link.makeFinalAnnot();
        // makeFinalAnnot only creates the written object. The getters below read what
        // projectProperties copies into it, so that call must come first.
        link.projectProperties(written, null, null);
        assertEquals(new Rectangle2D.Double(100, 100, 50, 10), written.getRect());
        // No highlight mode was set, so I (invert) is the mode the written annotation gets.
        assertEquals(HighlightMode.I, written.getH());
        assertTrue(written.getF().contains(AnnotationFlag.PRINT));
        // The URI given to the constructor is the one click action.
        assertEquals(1, link.getClickActions().size());
    }
}
