package org.jpedal.parser;

import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.layers.PdfLayerList;

/**
 * the decoder a page is printed with: it draws as the page decoder does, set for printing (this
 * engine draws every layer, so pdfLayerList changes nothing)
 */
public class PrintStreamDecoder extends PdfStreamDecoder {

    public PrintStreamDecoder(final PdfObjectReader currentPdfFile, final PdfLayerList pdfLayerList) {
        // Only the reader is passed on; the layer list is taken for a matching signature and not
        // kept.
        super(currentPdfFile);
        // These print settings are set here, so XFAStreamDecoderForPrinting prints with the same
        // ones.
        setParameters(true, true, 0, 0, true);
    }
}
