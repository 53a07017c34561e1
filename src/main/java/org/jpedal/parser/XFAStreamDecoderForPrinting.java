package org.jpedal.parser;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.layers.PdfLayerList;

/**
 * the decoder the pages of an XFA form are printed with: as XFAStreamDecoder, set for printing
 */
public class XFAStreamDecoderForPrinting extends PrintStreamDecoder {

    public XFAStreamDecoderForPrinting(final PdfObjectReader currentPdfFile, final PdfLayerList pdfLayerList, final AcroRenderer formRenderer) {
        // Going through PrintStreamDecoder gives XFA pages the same print settings as other
        // printed pages; formRenderer is not passed on.
        super(currentPdfFile, pdfLayerList);
    }
}
