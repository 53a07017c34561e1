/*
 * Exposes each page of a PDF as one frame. Every call reads the rest of the input stream into
 * memory, parses it with PDFBox, closes the document again and leaves the stream position
 * unchanged, so calls can be made in any order and repeated. Both frame size and rendering come
 * from the resolution field: getImageInfo computes the size from the crop box and rotation without
 * rendering, and read renders at that same DPI.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Decodes the pages of a PDF document as images (one frame per page), rendered at the decoder's
 * resolution. Pages are rendered with Apache PDFBox.
 */
public class PdfDecoder extends MultiFramedImageDecoder {
    /**
     * PDF page sizes are in points, 72 to the inch.
     */
    private static final int POINTS_PER_INCH = 72;
    // the header may follow up to 1024 bytes of leading garbage
    private static final int HEADER_SEARCH_LENGTH = 1024;

    /**
     * Dots per inch used for both the reported size and rendering; 96 by default.
     */
    private int resolution = 96;

    public PdfDecoder() {
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int value) {
        resolution = value;
    }

    @Override
    public boolean isValidFormat(ImageInputStream input) throws IOException {
        // mark and reset leave the stream where it was, so detection consumes nothing.
        input.mark();
        try {
            byte[] head = new byte[HEADER_SEARCH_LENGTH];
            // Only what this one read returns is searched; at end of stream it returns -1, the
            // text is empty and the result is false.
            int length = input.read(head);
            // ISO-8859-1 maps each byte to one char, so the ASCII marker matches whatever bytes
            // surround it.
            String text = length > 0 ? new String(head, 0, length, "ISO-8859-1") : "";
            return text.contains("%PDF-");
        } finally {
            input.reset();
        }
    }

    @Override
    public int getFrameCount(ImageInputStream input) throws IOException {
        try (PDDocument document = load(input)) {
            return document.getNumberOfPages();
        }
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream input) throws IOException {
        return getImageInfo(input, 0);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream input, int frame) throws IOException {
        try (PDDocument document = load(input)) {
            PDPage page = document.getPage(frame);
            PDRectangle box = page.getCropBox();
            double width = box.getWidth();
            double height = box.getHeight();
            // A page turned by 90 or 270 degrees swaps width and height; for example a 595 by 842
            // point crop box at 96 dpi gives 793 by 1123 pixels, or 1123 by 793 when rotated.
            if (page.getRotation() % 180 != 0) {
                double swap = width;
                width = height;
                height = swap;
            }
            Dimension size = new Dimension((int) Math.round(width * resolution / POINTS_PER_INCH),
                    (int) Math.round(height * resolution / POINTS_PER_INCH));
            return new ImageInfo(size, PixelFormat.PIXEL_24BPP_BGR,
                    new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH), document.getNumberOfPages(), null);
        }
    }

    @Override
    public AtalaImage read(ImageInputStream input, ProgressEventHandler progress) throws IOException {
        return read(input, 0, progress);
    }

    @Override
    public AtalaImage read(ImageInputStream input, int frame, ProgressEventHandler progress) throws IOException {
        try (PDDocument document = load(input)) {
            AtalaImage image = AtalaImage.fromBufferedImage(
                    new PDFRenderer(document).renderImageWithDPI(frame, resolution, ImageType.RGB));
            image.setResolution(new Dpi(resolution, resolution, ResolutionUnit.DOTS_PER_INCH));
            return image;
        }
    }

    // reads the document from the stream's position on and leaves the position where it was
    private static PDDocument load(ImageInputStream input) throws IOException {
        input.mark();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Stops when read returns 0 or -1.
            while ((count = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            input.reset();
        }
        try {
            return Loader.loadPDF(bytes.toByteArray());
        } catch (InvalidPasswordException e) {
            // A password failure from PDFBox surfaces as WrongPasswordException.
            throw new WrongPasswordException();
        }
    }
}
