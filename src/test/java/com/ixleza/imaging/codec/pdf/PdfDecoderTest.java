/*
 * Builds PDF documents in memory with PDFBox and checks that PdfDecoder recognises them, counts
 * their pages, and reports and renders page sizes at its set resolution. It also checks that an
 * encrypted document opened without a password surfaces as WrongPasswordException. The first test
 * passes one stream to every decoder call, so each call has to work wherever the previous one left
 * that stream. Non-PDF data must simply be reported as not valid.
 */
package com.ixleza.imaging.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.codec.ImageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;

class PdfDecoderTest {
    // two pages: a 2 x 1 inch page with a black left half, then a 1 inch square blank page
    private static byte[] twoPageDocument() throws Exception {
        try (PDDocument document = new PDDocument()) {
            // PDF units are 72 points per inch, so 144 by 72 points is a 2 by 1 inch page.
            PDPage first = new PDPage(new PDRectangle(144, 72));
            document.addPage(first);
            try (PDPageContentStream content = new PDPageContentStream(document, first)) {
                // Fills a 72-point square from the origin in black, which covers the left half of
                // the wide page.
                content.setNonStrokingColor(0f, 0f, 0f);
                content.addRect(0, 0, 72, 72);
                content.fill();
            }
            document.addPage(new PDPage(new PDRectangle(72, 72)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static ImageInputStream streamOf(byte[] bytes) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    void rendersEachPageAtTheDecoderResolution() throws Exception {
        PdfDecoder decoder = new PdfDecoder();
        // At 50 dpi the 2 by 1 inch page renders as 100 by 50 pixels, and the 1 inch page as 50
        // pixels wide.
        decoder.setResolution(50);
        ImageInputStream input = streamOf(twoPageDocument());

        assertTrue(decoder.isValidFormat(input));
        assertEquals(2, decoder.getFrameCount(input));
        ImageInfo info = decoder.getImageInfo(input, 0);
        assertEquals(100, info.getSize().width);
        assertEquals(50, info.getSize().height);

        AtalaImage page = decoder.read(input, 0, null);
        assertEquals(100, page.getWidth());
        assertEquals(50, page.getHeight());
        // Column 10 lies in the filled left half, so its pixel is black, while column 90 is past
        // column 50 on the unpainted right half and renders white.
        assertEquals(0, page.getPixelColor(10, 25).getR());
        assertEquals(255, page.getPixelColor(90, 25).getR());
        // The second page is 1 inch wide, which gives 50 pixels at 50 dpi.
        assertEquals(50, decoder.read(input, 1, null).getWidth());
    }

    @Test
    void otherDataIsNoPdf() throws Exception {
        assertFalse(new PdfDecoder().isValidFormat(streamOf("GIF89a not a document".getBytes("US-ASCII"))));
    }

    @Test
    void aUserPasswordThatIsNotGivenIsAWrongPassword() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(72, 72)));
            // Setting a user password means the document cannot be opened without one, unlike an
            // owner-only protection.
            document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            document.save(out);
        }
        ImageInputStream input = streamOf(out.toByteArray());
        // Counting pages already has to open the document, so this call is enough to hit the
        // password failure.
        assertThrows(WrongPasswordException.class, () -> new PdfDecoder().getFrameCount(input));
    }
}
