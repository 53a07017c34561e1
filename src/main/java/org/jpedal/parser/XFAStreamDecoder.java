package org.jpedal.parser;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.layers.PdfLayerList;

/**
 * the decoder the pages of an XFA form are drawn with: the page's content is drawn as the page
 * decoder draws it; the XFA fields come from the form renderer (formRenderer), which lays them
 * out, after the content
 */
public class XFAStreamDecoder extends PdfStreamDecoder {

    public XFAStreamDecoder(final PdfObjectReader currentPdfFile, final PdfLayerList layers, final AcroRenderer formRenderer) {
        // Only the reader reaches the page decoder; the layers and formRenderer are not kept by
        // this class.
        super(currentPdfFile);
    }
}
