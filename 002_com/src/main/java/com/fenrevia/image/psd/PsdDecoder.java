/*
 * Decodes a PSD image from a byte array or a file by reading its sections strictly in file order:
 * the header, colour mode data, image resources, layer and mask section, and finally the merged
 * channel image data. The first four steps only validate, record into an Info object or skip
 * ahead, so each must consume exactly its own section before the next starts. The last step
 * decompresses the per-channel planes into one interleaved byte array and converts it to a
 * BufferedImage chosen by colour mode. The result is passed through optimiseImage before it is
 * returned.
 */
package com.fenrevia.image.psd;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.jpeg2000.EnumeratedSpace;
import com.fenrevia.image.psd.data.ImageResource;
import com.fenrevia.image.psd.data.Info;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataFileBig;
import com.fenrevia.image.utility.DataReader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.jpedal.utils.LogWriter;

public class PsdDecoder extends JDeliImage implements Decoder {

    /**
     * Replaced on every read call; the parsing helpers receive the reader as a parameter instead
     * of using this field.
     */
    private DataReader reader;

    @Override
    public BufferedImage read(final byte[] psdRawData) throws Exception {

        // Unlike the file overload, this path closes no reader.
        reader = new DataByteBig(psdRawData);

        final Info info = new Info();

        readHeader(info, reader);
        readColorModeData(info, reader);
        readImageResources(info, reader);
        readLayersAndMask(reader);
        return optimiseImage(readChannelImageData(info, reader));
    }

    @Override
    public BufferedImage read(final File file) throws Exception {

        reader = new DataFileBig(file);

        final Info info = new Info();
        readHeader(info, reader);
        readColorModeData(info, reader);
        readImageResources(info, reader);
        readLayersAndMask(reader);
        final BufferedImage image = readChannelImageData(info, reader);

        // The file is closed only after all image data has been read.
        reader.close();

        return optimiseImage(image);
    }

    private static void readHeader(final Info info, final DataReader reader) throws IOException {

        final int signature = reader.getU32();
        // Compared against a fixed constant; any other value stops decoding before further fields
        // are read.
        if (signature != 0x38425053) {
            throw new IOException("Not a valid PSD File");
        }

        final int version = reader.getU16();
        if (version != 1) {
            throw new IOException("Invalid PSD version found");
        }

        // These six bytes between the version and the channel count are read and discarded so the
        // following fields line up.
        reader.getU32(); //skip next 4 bytes

        // skip next 2 bytes
        reader.getU16();

        info.nComp = reader.getU16();
        info.height = reader.getU32();
        info.width = reader.getU32();
        info.bps = reader.getU16();
        info.colorMode = reader.getU16();

        // The long product guards the later width*height*nComp buffer size: for example 50000 x
        // 50000 x 1 is 2,500,000,000, above Integer.MAX_VALUE, so it is rejected here instead of
        // overflowing.
        if (info.nComp <= 0 || info.width <= 0 || info.height <= 0
                || (long) info.width * info.height * info.nComp > Integer.MAX_VALUE) {
            throw new IOException("Invalid PSD dimensions found");
        }
    }

    private static void readColorModeData(final Info info, final DataReader reader) throws IOException {

        final int length = reader.getU32();
        if (length < 0) {
            throw new IOException("Invalid PSD color mode data length");
        }

        // Only readIndex reads this block, using it as the palette.
        info.colorData = new byte[length];
        reader.read(info.colorData);
    }

    private static void readImageResources(final Info info, final DataReader reader) throws IOException {

        final int length = reader.getU32();

        // The loop and the final moveTo are bounded by this end offset, so the reader lands
        // exactly at the end of the resources section even if the last entry runs past it.
        final int resourceEnd = reader.getPosition() + length;
        while (reader.getPosition() < resourceEnd) {
            final ImageResource ir = new ImageResource();

            reader.getU32();                                                // signature
            ir.id = reader.getU16();                                        // id

            // Two bytes are read as the name; only each resource's position and padded length are
            // kept, not its contents.
            final byte[] ss = new byte[2];                                  // name
            reader.read(ss);
            ir.name = new String(ss);

            final int len = reader.getU32();                                // length
            // Odd lengths are rounded up to the next even number to skip the padding byte, so a
            // 5-byte resource advances the reader 6 bytes.
            ir.len = ((len % 2) == 0) ? len : len + 1; //account for padding
            ir.offset = reader.getPosition();

            reader.moveTo(ir.offset + ir.len);

            info.imageResources.add(ir);
        }
        reader.moveTo(resourceEnd);
    }

    private static void readLayersAndMask(final DataReader reader) throws IOException {

        // The outer section's own length bounds the skip; readLayerInfo reads the nested length
        // that follows, and the moveTo then skips whatever comes after the layer info.
        final int length = reader.getU32();

        final int resourceEnd = reader.getPosition() + length;

        readLayerInfo(reader);

        reader.moveTo(resourceEnd);
    }

    private static void readLayerInfo(final DataReader reader) throws IOException {

        // Layer records are not parsed; the whole block is skipped using this length.
        final int length = reader.getU32();

        final int resourceEnd = reader.getPosition() + length;

        // todo go through layers

        reader.moveTo(resourceEnd);
    }

    private static BufferedImage readChannelImageData(final Info info, final DataReader reader) throws IOException {
        // 0 selects raw planes and 1 selects run-length coded planes; any other value leaves
        // rawData null.
        final int compression = reader.getU16();
        byte[] rawData = null;
        switch (compression) {
            case 0:
                rawData = decompressNormal(reader, info);
                break;
            case 1:
                rawData = decompressRunLength(reader, info);
                break;
            default:
                break;
        }

        BufferedImage img = null;
        // Modes 3, 5 and 9 all go through readRGB; an unlisted mode returns null.
        switch (info.colorMode) {
            case 1: // GREY
                img = readGrayScale(info, rawData);
                break;
            case 2: // INDEX
                img = readIndex(info, rawData);
                break;
            case 3: // RGB
            case 5:
            case 9: // LAB
                img = readRGB(info, rawData);
                break;
            case 4: // CMYK
                img = readCMYK(info, rawData);
                break;
            default:
                break;
        }
        return img;
    }

    private static byte[] decompressNormal(final DataReader reader, final Info info) throws IOException {

        // Channels are stored one full plane after another; this interleaves them so output holds
        // all channels of pixel 0, then all of pixel 1, and so on.
        final int dim = info.width * info.height;
        final int nDim = dim * info.nComp;

        final byte[] output = new byte[nDim];

        int p, z;
        // For 16-bit samples each plane is twice as long, and stepping p by 2 keeps only the first
        // byte of every sample.
        final int bytes = info.bps == 16 ? 2 : 1;
        for (int i = 0; i < info.nComp; i++) {
            p = 0;
            final byte[] temp = new byte[dim * bytes];
            reader.read(temp);
            // z starts at the channel index and steps by nComp: with 3 channels, channel 1 fills
            // indices 1, 4, 7 and so on.
            for (z = i; z < nDim; z += info.nComp) {
                output[z] = temp[p];
                p += bytes;
            }
        }
        return output;
    }

    private static byte[] decompressRunLength(final DataReader reader, final Info info) throws IOException {

        // read line lengths
        final int[][] lineLengths = new int[info.nComp][info.height];
        for (int i = 0; i < info.nComp; i++) {
            for (int j = 0; j < info.height; j++) {
                lineLengths[i][j] = reader.getU16();
            }
        }

        final int dim = info.width * info.height;
        final int nDim = dim * info.nComp;
        final byte[] output = new byte[nDim];

        int p, z;
        final int bytes = info.bps == 16 ? 2 : 1;
        for (int i = 0; i < info.nComp; i++) {
            final byte[] temp;
            // Each channel's rows are decoded one at a time and concatenated into one plane, which
            // is then interleaved the same way as in decompressNormal.
            try (final ByteArrayOutputStream bos = new ByteArrayOutputStream(dim)) {
                for (int j = 0; j < info.height; j++) {
                    byte[] temp1 = new byte[lineLengths[i][j]];
                    reader.read(temp1);
                    temp1 = runLengthDecode(temp1);
                    bos.write(temp1);
                }
                temp = bos.toByteArray();
            }
            p = 0;
            for (z = i; z < nDim; z += info.nComp) {
                output[z] = temp[p];
                p += bytes;
            }
        }
        return output;
    }

    private static byte[] runLengthDecode(final byte[] input) {

        final int len = input.length;
        byte[] bosByteArray = null;

        try (final ByteArrayOutputStream bos = new ByteArrayOutputStream(len)) {

            int pos = 0;
            while (pos < len) {
                // The header byte is signed: a negative n repeats the next byte 1 - n times (n =
                // -3 gives 4 copies), and a non-negative n copies the next n + 1 bytes literally
                // (n = 2 gives 3 bytes).
                int runLength = input[pos++];//(char signed)
                if (runLength < 0) {
                    runLength = 1 - runLength;
                    final int copyValue = (input[pos++]) & 0xFF;
                    while (runLength-- > 0) {
                        bos.write(copyValue);
                    }
                } else {
                    runLength = 1 + runLength;
                    while (runLength-- > 0) {
                        bos.write((input[pos++]) & 0xFF);
                    }
                }
            }
            bosByteArray = bos.toByteArray();
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }
        return bosByteArray;
    }

    private static BufferedImage readGrayScale(final Info info, final byte[] rawData) {

        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_BYTE_GRAY);
        final byte[] bPixels = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < bPixels.length; i++) {
            // Only the first channel of each interleaved pixel is kept; with nComp 2 the bytes at
            // 0, 2, 4 and so on are used.
            bPixels[i] = rawData[i * info.nComp];
        }
        return img;
    }

    // Read Index PSDs
    private static BufferedImage readIndex(final Info info, final byte[] rawData) {

        // The colour mode data holds all red entries, then all green, then all blue, so 768 bytes
        // give a 256-entry palette.
        final int tColors = info.colorData.length / 3;

        final byte[] r = new byte[tColors];
        final byte[] g = new byte[tColors];
        final byte[] b = new byte[tColors];

        System.arraycopy(info.colorData, 0, r, 0, tColors);
        System.arraycopy(info.colorData, tColors, g, 0, tColors);
        System.arraycopy(info.colorData, tColors * 2, b, 0, tColors);

        final IndexColorModel cm;
        // info.bps is passed as the palette's bits per pixel.
        cm = new IndexColorModel(info.bps, tColors, r, g, b);

        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_BYTE_INDEXED, cm);

        final byte[] bPixels = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        // Index bytes are copied straight into the raster, one byte per pixel from the start of
        // rawData.
        System.arraycopy(rawData, 0, bPixels, 0, bPixels.length);

        return img;
    }

    private static BufferedImage readRGB(final Info info, final byte[] rawData) {

        int p;
        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_ARGB);

        final int[] iPixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        switch (info.nComp) {

            // With four channels the fourth is taken as alpha.
            case 4:
                p = 0;
                for (int i = 0; i < iPixels.length; i++) {
                    final int r = rawData[p++] & 0xFF;
                    final int g = rawData[p++] & 0xFF;
                    final int b = rawData[p++] & 0xFF;
                    final int a = rawData[p++] & 0xFF;
                    iPixels[i] = ((a) << 24 | ((r) << 16 | (g) << 8 | b));
                }
                break;
            case 5:
                p = 0;
                for (int i = 0; i < iPixels.length; i++) {
                    final int r = rawData[p++] & 0xFF;
                    final int g = rawData[p++] & 0xFF;
                    final int b = rawData[p++] & 0xFF;
                    final int a = rawData[p++] & 0xFF;
                    // The fifth channel is skipped so p stays aligned on the next pixel.
                    p++;
                    iPixels[i] = ((a) << 24 | ((r) << 16 | (g) << 8 | b));
                }
                break;
            default:
                p = 0;
                // Every other channel count reads three bytes per pixel and sets alpha to 255.
                for (int i = 0; i < iPixels.length; i++) {
                    final int r = rawData[p++] & 0xFF;
                    final int g = rawData[p++] & 0xFF;
                    final int b = rawData[p++] & 0xFF;
                    iPixels[i] = 255 << 24 | ((r) << 16 | (g) << 8 | b);
                }
                break;
        }

        return img;
    }

    private static BufferedImage readCMYK(final Info info, final byte[] rawData) {

        int p;
        int a;
        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_ARGB);

        final int[] cPixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        final EnumeratedSpace es = new EnumeratedSpace();

        if (info.nComp == 5) {
            p = 0;
            for (int i = 0; i < cPixels.length; i++) {
                // Each channel value is inverted as 255 minus the stored byte before
                // EnumeratedSpace.getRGB converts it, so a stored 0 is passed as 255.
                final int c = 255 - (rawData[p++] & 0xFF);
                final int m = 255 - (rawData[p++] & 0xFF);
                final int y = 255 - (rawData[p++] & 0xFF);
                final int k = 255 - (rawData[p++] & 0xFF);
                // A fifth channel supplies alpha; with four channels, pixels are made opaque in
                // the branch below.
                a = rawData[p++] & 0xFF;
                cPixels[i] = a << 24 | es.getRGB(c, m, y, k);
            }
        } else {
            p = 0;
            for (int i = 0; i < cPixels.length; i++) {
                final int c = 255 - (rawData[p++] & 0xFF);
                final int m = 255 - (rawData[p++] & 0xFF);
                final int y = 255 - (rawData[p++] & 0xFF);
                final int k = 255 - (rawData[p++] & 0xFF);
                cPixels[i] = 255 << 24 | es.getRGB(c, m, y, k);
            }
        }
        return img;
    }
}
