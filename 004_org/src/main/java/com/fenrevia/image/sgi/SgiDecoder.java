package com.fenrevia.image.sgi;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataFileBig;
import com.fenrevia.image.utility.DataReader;
import com.fenrevia.image.utility.ToolARGB;
import com.fenrevia.image.utility.ToolGray;
import com.fenrevia.image.utility.ToolRGB;
import com.fenrevia.image.utility.Tooler;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class SgiDecoder extends JDeliImage implements Decoder {

    private DataReader reader;
    private static final int CMAP_NORMAL = 0;

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        reader = new DataByteBig(data);

        final BufferedImage img = decodeData(reader);

        reader.close();

        return img;
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        reader = new DataFileBig(file);

        final BufferedImage image = decodeData(reader);

        reader.close();

        return optimiseImage(image);
    }

    /**
     * Reads the dimensions of the image without reading the full file.
     * @param file The file to be read
     * @return A <code>Rectangle</code> object containing the width and height properties of the image
     * @throws Exception If an error occurs when reading the image dimensions
     */
    @Override
    public Rectangle readDimension(final File file) throws Exception {
        final DataReader reader = new DataFileBig(file);

        // Only the fixed magic value is checked. Format, bytes per channel and dimension are then
        // skipped to reach width and height.
        if (reader.getU16() != 0x01DA) {
            throw new IOException("Invalid SGI Image");
        }
        reader.getU8();
        reader.getU8();
        reader.getU16();

        final int width = reader.getU16();
        final int height = reader.getU16();

        reader.close();

        return new Rectangle(width, height);
    }

    /**
     * Reads the dimensions of the image without needing to read the full image data.
     * @param sgiRawData The image data
     * @return A <code>Rectangle</code> object containing the width and height properties of the image
     * @throws Exception If an error occurs when reading the image dimensions
     */
    @Override
    public Rectangle readDimension(final byte[] sgiRawData) throws Exception {
        final DataReader reader = new DataByteBig(sgiRawData);

        if (reader.getU16() != 0x01DA) {
            throw new IOException("Invalid SGI Image");
        }
        reader.getU8();
        reader.getU8();
        reader.getU16();

        final int width = reader.getU16();
        final int height = reader.getU16();

        return new Rectangle(width, height);
    }

    private static BufferedImage decodeData(final DataReader reader) throws IOException {
        if (reader.getU16() != 0x01DA) {
            throw new IOException("Invalid SGI Image");
        }

        final int format = reader.getU8(); // 0 for no compression, 1 for rle

        final int bpc = reader.getU8(); // currently supports only bpc == 1

        reader.getU16(); // dimension
        final int width = reader.getU16(); // width in pixels
        final int height = reader.getU16(); // height in pixels

        final int nComp = reader.getU16(); // number of components, stored as channels
        reader.getU32(); // pixmin
        reader.getU32(); // pixmax

        // The fields read so far take 24 bytes. This skip plus the 4-byte colormap and the
        // 404-byte skip bring the header to 512 bytes, where image data begins.
        reader.skip(84);

        final int colorMapID = reader.getU32();
        // 0 = normal, 1 = dithered, 2 = screen, 3 = colormap

        reader.skip(404);

        // Pixel data is planar. Each channel takes scanLen * height bytes, and channel k starts at
        // k * scanLen * height.
        final byte[] data = new byte[bpc * nComp * width * height]; // final image data

        final int scanLen = bpc * width;

        if (format == 1) { // decode rle

            readFormatOneData(reader, height, nComp, data, scanLen);

        } else { // [format 0] main image data

            reader.read(data);
        }

        // Only colormap 0 is accepted; other values throw. Channel counts other than 1, 3 or 4
        // give null.
        if (colorMapID == CMAP_NORMAL) { // only supports normalmap
            switch (nComp) {
                case 1:
                    return getImageForCase1(width, height, scanLen, data);
                case 3:
                    return getImageForCase3(width, height, scanLen, data);
                case 4:
                    return getImageForCase4(width, height, scanLen, data);
            }
        } else {
            throw new IOException("SGI colormap " + colorMapID + " support is not added yet");
        }
        return null;
    }

    private static BufferedImage getImageForCase4(final int width, final int height, final int scanLen, final byte[] data) {

        final Tooler tool = new ToolARGB(width, height);

        final int cLen = scanLen * height;
        final int cLen2 = scanLen * height * 2;
        final int cLen3 = scanLen * height * 3;

        int t, r, g, b, a;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Rows are stored bottom-up, so output row i reads stored row height - 1 - i. With
                // height 100, row 0 comes from stored row 99.
                t = (height - i - 1) * scanLen + j;  // cOffset

                r = data[t] & 0xff;
                g = data[cLen + t] & 0xff;
                b = data[cLen2 + t] & 0xff;
                a = data[cLen3 + t] & 0xff;

                tool.set(j, i, a << 24 | r << 16 | g << 8 | b);
            }
        }

        return tool.getBufferedImage();
    }

    private static BufferedImage getImageForCase3(final int width, final int height, final int scanLen, final byte[] data) {
        final int cLen = scanLen * height;
        final int cLen2 = scanLen * height * 2;

        final Tooler tool = new ToolRGB(width, height);

        int t, r, g, b;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                t = (height - i - 1) * scanLen + j;  // cOffset

                r = data[t] & 0xff;
                g = data[cLen + t] & 0xff;
                b = data[cLen2 + t] & 0xff;

                tool.set(j, i, r << 16 | g << 8 | b);
            }
        }
        return tool.getBufferedImage();
    }

    private static BufferedImage getImageForCase1(final int width, final int height, final int scanLen, final byte[] data) {
        final Tooler tool = new ToolGray(width, height);

        int t, r;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {

                t = (height - i - 1) * scanLen + j;  // cOffset
                r = data[t] & 0xff;

                tool.set(j, i, r);
            }
        }

        return tool.getBufferedImage();
    }

    /**
     * Decodes run-length encoded data.
     * @param reader The DataReader for the data
     * @param height of the image
     * @param nComp number of components
     * @param data to write to
     * @param scanLen length of a single scan line
     * @throws IOException on failure
     */
    private static void readFormatOneData(final DataReader reader, final int height, final int nComp, final byte[] data, final int scanLen) throws IOException {
        final int[][] offsets = new int[nComp][height];
        final int[][] lengths = new int[nComp][height];

        for (int i = 0; i < nComp; i++) {
            for (int j = 0; j < height; j++) {
                // Two tables follow the header: all row offsets, then all row lengths. Each holds
                // nComp * height U32 values in channel-major order.
                offsets[i][j] = reader.getU32();
            }
        }
        for (int i = 0; i < nComp; i++) {
            for (int j = 0; j < height; j++) {
                lengths[i][j] = reader.getU32();
            }
        }

        int off;
        int len;
        int p = 0;
        for (int n = 0; n < nComp; n++) {
            for (int h = 0; h < height; h++) {
                off = offsets[n][h];
                len = lengths[n][h];
                final byte[] temp = new byte[len];
                // Offsets are absolute positions in the data, so rows may be read in any stored
                // order.
                reader.moveTo(off);
                reader.read(temp);

                // Each row decodes into a zeroed buffer of scanLen bytes. A row that decodes short
                // leaves trailing zeros.
                final byte[] t2 = new byte[scanLen];

                decodeRLE(temp, t2);

                // Rows are written one after another. Channel n, row h therefore lands at (n *
                // height + h) * scanLen, which matches the planar layout used by the case methods.
                System.arraycopy(t2, 0, data, p, scanLen);
                p += scanLen;
            }
        }
    }

    /**
     * old fashioned write-in-output-array RLE decoder
     * @param input data
     * @param output buffer
     */
    private static void decodeRLE(final byte[] input, final byte[] output) {
        int p = 0;
        int q = 0;
        int pix;
        int c;

        try {
            while (true) {
                pix = input[p++] & 0xff;
                // The low seven bits give the count, and a count of 0 ends the row. A set high bit
                // means copy that many literal bytes; otherwise the next byte is repeated count
                // times.
                c = pix & 0x7f;
                if (c == 0) {
                    return;
                }
                if ((pix & 0x80) != 0) {
                    while (c-- != 0) {
                        output[q++] = input[p++];
                    }

                } else {
                    pix = input[p++] & 0xff;
                    while (c-- > 0) {
                        output[q++] = (byte) pix;
                    }
                }
            }
        } catch (final ArrayIndexOutOfBoundsException e) {
            // When the input runs out or the row overflows, decoding stops with only a log line.
            // The bytes already written are kept.
            System.err.println("invalid run length encoding in SGI stream" + e.getMessage());
        }
    }
}
