package com.ixleza.pdfdoc.midlevel;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * CCITTFaxDecode group 4 (K = -1) encoder for 1-bit rows as PDF gives them
 * (0 = black, each row padded to a byte); the encoding is PDFBox's.
 */
public class CcittWriteStream extends BufferedEncodeStream {
    /** The /K decode parameter of the written data. */
    public int getK() {
        return -1;
    }

    @Override
    protected byte[] encode(byte[] samples) throws IOException {
        int w = getWidth(), h = getHeight();
        // Rows are padded to whole bytes, e.g. a width of 10 gives 2 bytes per row.
        int rowBytes = (w + 7) / 8;
        checkSize(samples, rowBytes);
        // A 1-bit binary image packs pixels and pads rows the same way, so the samples copy
        // straight in.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY); // 0 = black
        byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        // Only rowBytes × h bytes are taken; bytes beyond them are ignored.
        System.arraycopy(samples, 0, data, 0, rowBytes * h);
        // The document only hosts the image while it is encoded.
        try (PDDocument doc = new PDDocument()) {
            PDImageXObject x = CCITTFactory.createFromImage(doc, img);
            // The raw stream gives the encoded bytes, not the decoded image.
            try (InputStream in = x.getCOSObject().createRawInputStream()) {
                return in.readAllBytes();
            }
        }
    }
}
