/*
 * Builds a complete one-page PDF in memory and then writes it to the stream. The pixels are
 * deflated first so the image stream's length is known; objects 1 to 5 (catalog, pages, page,
 * image, content) are written in order while their byte offsets are recorded for the
 * cross-reference table, whose position goes into the trailer.
 */
package com.fenrevia.image.pdf;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.options.EncoderOptions;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes an image as a one-page PDF: the page is the image's size in points and shows the image
 * as a Flate compressed RGB XObject.
 */
public class PdfEncoder implements Encoder {

    /**
     * The options are ignored.
     */
    public PdfEncoder(final EncoderOptions options) {
        // PdfEncoderOptions holds no settings
    }

    /**
     * @param image  image file in any format javax.imageio reads
     * @param output PDF file to write
     * @throws IOException if the image cannot be read or the PDF written
     */
    public void write(final File image, final File output) throws IOException {
        final BufferedImage img = ImageIO.read(image);
        // ImageIO.read returns null when no registered reader recognises the file.
        if (img == null) {
            throw new IOException("Unsupported image file " + image);
        }
        write(img, output);
    }

    public void write(final BufferedImage image, final File output) throws IOException {
        try (OutputStream out = new FileOutputStream(output)) {
            write(image, out);
        }
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // Closing the deflater in the try finishes the compressed stream before pixels.size() is
        // taken as its length.
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            // getRGB gives default sRGB ARGB values; write keeps the low 8 bits of each shifted
            // value, so red, green, blue go out in that order and alpha is dropped.
            for (final int argb : image.getRGB(0, 0, w, h, null, 0, w)) {
                z.write(argb >> 16);
                z.write(argb >> 8);
                z.write(argb);
            }
        }
        // Scales the unit-square image space to w by h points and draws the image, filling the
        // MediaBox.
        final byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);

        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        final List<Integer> offsets = new ArrayList<>();
        ascii(pdf, "%PDF-1.4\n");
        final String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + ' ' + h + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>"};
        for (final String object : objects) {
            offsets.add(pdf.size());
            // Objects are numbered by position, offsets.size() after the add, so the offset at
            // index n - 1 belongs to object n.
            ascii(pdf, (offsets.size()) + " 0 obj\n" + object + "\nendobj\n");
        }
        offsets.add(pdf.size());
        ascii(pdf, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.size() + " >>\nstream\n");
        pixels.writeTo(pdf);
        ascii(pdf, "\nendstream\nendobj\n");
        offsets.add(pdf.size());
        ascii(pdf, "5 0 obj\n<< /Length " + content.length + " >>\nstream\n");
        pdf.write(content);
        ascii(pdf, "\nendstream\nendobj\n");
        final int xref = pdf.size();
        // The count includes the free entry for object 0.
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (final int offset : offsets) {
            // Each entry is exactly 20 bytes (10-digit offset, space, 5-digit generation, space,
            // n, space, newline), as cross-reference tables require.
            ascii(pdf, String.format("%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        // The caller's stream is not closed here.
        pdf.writeTo(outputStream);
    }

    private static void ascii(final ByteArrayOutputStream out, final String s) {
        final byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
