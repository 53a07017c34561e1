/*
 * Serialises a BufferedImage as an uncompressed, bottom-up BMP. write first passes the image
 * through JDeliImageSupport.optimiseImage and ImageUtils.fixSubBufferedImage, then picks a bit
 * depth with getBPS. It writes the 54-byte header with putLe16 and putLe32, and appends a
 * 256-entry colour table through addPadding for 8-bit output. It then hands the pixels to one
 * encode method chosen by image type. Each encode method writes rows from last to first, adding
 * zero bytes where a row falls short of a four-byte boundary.
 */
package com.fenrevia.image.bmp;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.JDeliImageSupport;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class allows for Encoding a BufferedImage as a BMP.
 */
public class BmpEncoder extends JDeliImage implements Encoder {
    /**
     * Default options, replaced only when a non-null object is passed to the constructor.
     */
    private BmpEncoderOptions bmpEncoderOptions = new BmpEncoderOptions();

    static {
        // instantiate JDeli support if it is on the classpath
        final String imageLib2ClassPath = "com/fenrevia/image/JDeliImageSupport.class";
        // Probes for the class file as a resource before loading it, so an absent class skips
        // reflection entirely; any failure while constructing is printed rather than thrown, so
        // class initialisation still completes.
        final ClassLoader loader = BmpEncoder.class.getClassLoader();
        if (loader.getResource(imageLib2ClassPath) != null) {
            try {
                loader.loadClass("com.fenrevia.image.JDeliImageSupport").getDeclaredConstructor().newInstance();
            } catch (final Exception ex) {
                System.out.println("Unable to instance JDeli " + ex);
            }
        }
    }

    /**
     * A non-null argument must be a BmpEncoderOptions or the cast throws ClassCastException; null
     * keeps the default options.
     */
    public BmpEncoder(final EncoderOptions format) {
        if(format != null){
            this.bmpEncoderOptions = (BmpEncoderOptions) format;
        }
    }

    public BmpEncoder() {
        // left blank intentionally
    }

    public BmpEncoderOptions getEncoderOptions() {
        return bmpEncoderOptions;
    }

    /**
     * Writes the imageToCompress to the OutputStream.
     *
     * @param imageToCompress The BufferedImage to encode.
     * @param outputStream The OutputStream to hold the encoded BMP
     * @throws IOException if the destination cannot be written to.
     */
    @Override
    public void write(final BufferedImage imageToCompress, final OutputStream outputStream) throws IOException {
        // Everything below, including the type switch, works on this processed image rather than
        // the caller's, so its type may differ from that of imageToCompress.
        final BufferedImage image = ImageUtils.fixSubBufferedImage(JDeliImageSupport.optimiseImage(imageToCompress));
        int bps = getBPS(image);
        // Rounds each row's bit count up to a multiple of 32 and converts it to bytes; for width 5
        // at 24 bits, (120 + 31) / 32 * 4 = 16 bytes, fifteen of pixels and one of padding.
        int rowSize = (image.getWidth() * bps + 31) / 32 * 4;
        int pixArrayLen = rowSize * image.getHeight();

        // putLe16 emits the low byte first, so the bytes written are 0x42 then 0x4d, the ASCII BM
        // signature.
        putLe16(outputStream, 0x4d42);
        putLe32(outputStream, pixArrayLen + 54);
        putLe32(outputStream, 0);
        // 54 is the 14-byte file header plus the 40-byte info header written below; pixel data
        // starts here unless a colour table follows.
        int offset = 54;
        int padding = 0;
        // Every 8-bit layout gets 256 table entries of four bytes each (1024 bytes), moving the
        // pixel offset to 1078.
        if (image.getType() == BufferedImage.TYPE_BYTE_INDEXED || bps <= 8) {
            padding = 256*4;
            offset += padding;
        }
        putLe32(outputStream, offset);
        putLe32(outputStream, 40);
        putLe32(outputStream, image.getWidth());
        // A positive height marks the rows as stored bottom-up, which is why every encode method
        // walks y from height - 1 down to 0.
        putLe32(outputStream, image.getHeight());
        // One colour plane, then the bits per pixel, then compression 0, meaning uncompressed.
        putLe16(outputStream, 1);
        putLe16(outputStream, bps);
        putLe32(outputStream, 0);
        putLe32(outputStream, pixArrayLen);
        // Horizontal and vertical resolution are left at zero.
        putLe32(outputStream, 0);
        putLe32(outputStream, 0);
        // Colours used and important colours: 256 when a table is written, otherwise zero.
        putLe32(outputStream, padding > 0 ? 256 : 0);
        putLe32(outputStream, padding > 0 ? 256 : 0);

        // The table must be written here, between the header and the pixels, so that it ends
        // exactly at the offset declared above.
        if(padding > 0){
            addPadding(image, outputStream);
        }

        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
                encodeINT_RGB(image, outputStream, rowSize);
                break;
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
                encodeINT_ARGB(image, outputStream);
                break;
            case BufferedImage.TYPE_INT_BGR:
                encodeINT_BGR(image, outputStream, rowSize);
                break;
            case BufferedImage.TYPE_3BYTE_BGR:
                encodeBYTE_BGR(image, outputStream, rowSize);
                break;
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                encodeBYTE_ABGR(image, outputStream);
                break;
            case BufferedImage.TYPE_BYTE_GRAY:
                encodeGray(image, outputStream, rowSize);
                break;
            // Binary images are redrawn into 8-bit gray, matching the 8 bits getBPS reported for
            // this type and the gray ramp addPadding wrote.
            case BufferedImage.TYPE_BYTE_BINARY:
                final BufferedImage convertedImg = new BufferedImage(image.getWidth(), image.getHeight(),
                        BufferedImage.TYPE_BYTE_GRAY);
                convertedImg.getGraphics().drawImage(image, 0, 0, null);
                encodeGray(convertedImg, outputStream, rowSize);
                break;
            case BufferedImage.TYPE_BYTE_INDEXED:
                encodeIndexed(image, outputStream, rowSize);
                break;
            // Any other type is redrawn into 3-byte BGR, which agrees with getBPS returning 24 by
            // default, so rowSize still fits the data.
            default:
                final BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(),
                        BufferedImage.TYPE_3BYTE_BGR);
                converted.getGraphics().drawImage(image, 0, 0, null);
                encodeBYTE_BGR(converted, outputStream, rowSize);
        }
    }

    /**
     * Writes the 256 colour-table entries. For an indexed image they come from its
     * IndexColorModel, with the reserved byte carrying alpha. Otherwise entry i holds i in blue,
     * green and red and 0xFF in the reserved byte, so each gray byte value maps to the same shade.
     */
    private static void addPadding(BufferedImage image, OutputStream outputStream) throws IOException {
        if(image.getType() == BufferedImage.TYPE_BYTE_INDEXED){
            final IndexColorModel icm = (IndexColorModel) image.getColorModel();

            // Arrays are sized 256 whatever the model's map size; entries the model does not fill
            // stay zero.
            byte []r = new byte[256];
            byte []g = new byte[256];
            byte []b = new byte[256];
            byte []a = new byte[256];
            icm.getReds(r);
            icm.getGreens(g);
            icm.getBlues(b);
            icm.getAlphas(a);

            // BMP colour table entries are stored blue, green, red, reserved
            for (int i = 0; i < 256; i++) {
                outputStream.write(new byte[] {b[i], g[i], r[i], a[i]});
            }
        } else {
            for (int i = 0; i < 256; i++) {
                outputStream.write(new byte[] {(byte)i, (byte)i, (byte)i, -1});
            }
        }
    }

    /**
     * Copies one byte per pixel, reading row y from offset y * width, so the buffer must hold rows
     * packed back to back. balance zero bytes bring each row up to rowSize; for width 5 that is 8
     * - 5 = 3.
     */
    private static void encodeGray(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int balance = rowSize - image.getWidth();

        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth();
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                os.write(pix[p++] & 0xff);
            }
            for (int i = 0; i < balance; i++) {
                os.write(0);
            }
        }
    }

    /**
     * Same row layout as encodeGray; here the bytes are palette indices, read through the table
     * addPadding copied from the colour model.
     */
    private static void encodeIndexed(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int balance = rowSize - image.getWidth();

        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth();
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                os.write(pix[p++] & 0xff);
            }
            for (int i = 0; i < balance; i++) {
                os.write(0);
            }
        }
    }

    /**
     * TYPE_3BYTE_BGR already stores blue, green, red per pixel, the BMP order, so bytes are copied
     * unchanged; pad fills the gap between width * 3 and rowSize.
     */
    private static void encodeBYTE_BGR(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ? rowSize - image.getWidth() * 3 : 0;
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth() * 3;
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                os.write(pix[p++] & 0xff);
                os.write(pix[p++] & 0xff);
                os.write(pix[p++] & 0xff);
            }
            for (int i = 0; i < pad; i++) {
                os.write(0);
            }
        }
    }

    /**
     * TYPE_4BYTE_ABGR stores alpha, blue, green, red, so each pixel is reordered to blue, green,
     * red, alpha. Rows need no padding because four bytes per pixel is always a multiple of four.
     * Premultiplied input is written without un-premultiplying.
     */
    private static void encodeBYTE_ABGR(final BufferedImage image, final OutputStream os) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth() * 4;
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                os.write(pix[p + 1] & 0xff);
                os.write(pix[p + 2] & 0xff);
                os.write(pix[p + 3] & 0xff);
                os.write(pix[p] & 0xff);
                p += 4;
            }
        }
    }

    /**
     * TYPE_INT_BGR packs red in the low byte and blue in bits 16 to 23, so the shift by 16 comes
     * first to give blue, green, red order.
     */
    private static void encodeINT_BGR(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ? rowSize - image.getWidth() * 3 : 0;
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth();
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                final int t = pix[p++];
                os.write((t >> 16) & 0xff);
                os.write((t >> 8) & 0xff);
                os.write(t & 0xff);
            }
            for (int i = 0; i < pad; i++) {
                os.write(0);
            }
        }
    }

    /**
     * TYPE_INT_RGB packs blue in the low byte, so that byte is written first; the top byte is
     * ignored.
     */
    private static void encodeINT_RGB(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ? rowSize - image.getWidth() * 3 : 0;
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth();
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                final int t = pix[p++];
                os.write(t & 0xff);
                os.write((t >> 8) & 0xff);
                os.write((t >> 16) & 0xff);
            }
            for (int i = 0; i < pad; i++) {
                os.write(0);
            }
        }
    }

    /**
     * Writes the four bytes of each int from low to high, giving blue, green, red, alpha;
     * premultiplied ints pass through unchanged.
     */
    private static void encodeINT_ARGB(final BufferedImage image, final OutputStream os) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            int p = y * image.getWidth();
            for (int x = 0, xx = image.getWidth(); x < xx; x++) {
                final int t = pix[p++];
                os.write(t & 0xff);
                os.write((t >> 8) & 0xff);
                os.write((t >> 16) & 0xff);
                os.write((t >> 24) & 0xff);
            }
        }
    }

    /**
     * Little-endian, low byte first, as BMP header fields require; only the low 16 bits of v are
     * emitted.
     */
    private static void putLe16(final OutputStream os, final int v) throws IOException {
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
    }

    /**
     * Same little-endian order over all 32 bits of v.
     */
    private static void putLe32(final OutputStream os, final int v) throws IOException {
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
        os.write((v >> 16) & 0xff);
        os.write((v >> 24) & 0xff);
    }

    /**
     * Bits per pixel for the output file. It must match what the chosen encode branch in write
     * actually emits, since rowSize, the header and the table decision are all computed from it
     * before that branch runs.
     */
    private static int getBPS(final BufferedImage image) {
        // out of user defined options, return 24, 32, 8
        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_3BYTE_BGR:
            case BufferedImage.TYPE_INT_BGR:
                return 24;
                
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            case BufferedImage.TYPE_4BYTE_ABGR:
                return 32;

            case BufferedImage.TYPE_BYTE_GRAY:
                return 8;

            case BufferedImage.TYPE_BYTE_BINARY:
                return 8;
            case BufferedImage.TYPE_BYTE_INDEXED:
                return 8;
            default:
                return 24;
        }
    }

}
