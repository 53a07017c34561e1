package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;

import java.util.List;

/**
 * Writes images as the pages of a PDF document. It tells which compressions a PDF 1.4 document can hold.
 */
public class PdfEncoder {
    private PdfDocumentType documentType = PdfDocumentType.PDF;

    /** The kind of PDF document written (a PDF/A-1b document stays at PDF 1.4). */
    public PdfDocumentType getDocumentType() {
        return documentType;
    }

    /**
     * False when the image written with the compression needs PDF 1.5 (JPEG 2000); automatic compression
     * is the best compression for the image's pixel format.
     */
    public boolean isPdf14Compatible(AtalaImage image, PdfCompressionType compression) {
        // AUTO is resolved first, so the compression actually used is the one checked.
        if (compression == PdfCompressionType.AUTO) {
            compression = PdfImage.getBestCompression(image);
        }
        // Only JPEG 2000 needs PDF 1.5; JBIG2 counts as compatible.
        return compression != PdfCompressionType.JPX;
    }

    /**
     * An empty list is compatible; checking stops at the first image that isn't.
     */
    public boolean arePdf14Compatible(List<PdfImage> images) {
        for (PdfImage image : images) {
            if (!isPdf14Compatible(image.getImage(), image.getCompression())) {
                return false;
            }
        }
        return true;
    }
}
