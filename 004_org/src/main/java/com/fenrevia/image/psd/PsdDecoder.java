/*
 * Decodes PSD images, from a byte array or a file, into one flattened BufferedImage built from the
 * composite channel data. Each full read walks the sections strictly in order through one reader:
 * header, color mode data, image resources, layer and mask section, then channel data. The header
 * fills an Info object whose channel count, size, bit depth, color mode and color data decide how
 * channels are unpacked and converted. Channel data is decoded, raw or run-length, into one
 * interleaved byte array, then turned into a gray, indexed or ARGB image by color mode.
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

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.jpedal.utils.LogWriter;

/**
 * Both read paths share the private static section readers below, and each reader call relies on
 * the position left by the one before it.
 */
public class PsdDecoder extends JDeliImage implements Decoder {

    /**
     * Holds the reader of the latest full read, replaced on each call; readDimension uses its own
     * local reader instead.
     */
    private DataReader reader;

    @Override
    public BufferedImage read(final byte[] psdRawData) throws Exception {

        reader = new DataByteBig(psdRawData);

        final Info info = new Info();

        // The order of these calls matters: each section is found only by consuming the one before
        // it, so reordering or dropping a call shifts every later offset.
        PsdDecoder.readHeader(info, reader);

        PsdDecoder.readColorModeData(info, reader);

        PsdDecoder.readImageResources(info, reader);

        PsdDecoder.readLayersAndMask(reader);

        final BufferedImage image = PsdDecoder.readChannelImageData(info, reader);

        return optimiseImage(image);
    }

    @Override
    public BufferedImage read(final File file) throws Exception {

        reader = new DataFileBig(file);

        final Info info = new Info();

        PsdDecoder.readHeader(info, reader);

        PsdDecoder.readColorModeData(info, reader);

        PsdDecoder.readImageResources(info, reader);

        PsdDecoder.readLayersAndMask(reader);

        final BufferedImage image = PsdDecoder.readChannelImageData(info, reader);

        // The file-backed reader is closed before the image is handed to optimiseImage; if
        // decoding throws, this close is not reached.
        reader.close();

        return optimiseImage(image);
    }

    /**
     * Reads image dimensions without performing a full read operation.
     *
     * @param psdFile The PSD to get the image dimensions from.
     * @return The dimensions of the image.
     * @throws IOException If an error is encountered when reading the data.
     */
    @Override
    public Rectangle readDimension(final File psdFile) throws IOException {
        final DataReader reader = new DataFileBig(psdFile);

        final Info info = new Info();
        // Only the header is parsed, so the signature, version, channel and size checks still
        // apply and an out-of-range size throws instead of returning a rectangle.
        PsdDecoder.readHeader(info, reader);

        reader.close();

        return new Rectangle(info.width, info.height);
    }

    /**
     * Reads image dimensions without performing a full read operation.
     *
     * @param psdData The PSD to get the image dimensions from.
     * @return The dimensions of the image.
     * @throws IOException If an error is encountered when reading the data.
     */
    @Override
    public Rectangle readDimension(final byte[] psdData) throws IOException {
        final DataReader reader = new DataByteBig(psdData);

        final Info info = new Info();
        PsdDecoder.readHeader(info, reader);

        return new Rectangle(info.width, info.height);
    }

    static private void readHeader(final Info info, final DataReader reader) throws IOException { // read header

        final int signature = reader.getU32();
        // The first four bytes must equal a fixed signature constant, otherwise the data is
        // rejected before any size is read.
        if (signature != 943870035) {
            throw new IOException("Not a valid PSD File");
        }

        final int version = reader.getU16(); // shld be == 1
        if (version != 1) {
            throw new IOException("Invalid PSD version found");
        }

        // The six reserved bytes are consumed as one four-byte and one two-byte read so that the
        // channel count starts at the right offset.
        reader.getU32(); // 6 bytes reserved for future use
        reader.getU16();

        info.nComp = reader.getU16();

        info.height = reader.getU32();
        info.width = reader.getU32();

        info.bps = reader.getU16();

        info.colorMode = reader.getU16();

        // These limits run after all fields are read; they keep later buffer sizes bounded, with
        // channels in 1 to 56 and each side in 1 to 30000.
        if (info.nComp < 1 || info.nComp > 56) {
            throw new IOException("Invalid PSD channel count");
        }
        if (info.width < 1 || info.width > 30000 || info.height < 1 || info.height > 30000) {
            throw new IOException("Invalid PSD dimensions");
        }

    }

    static private void readColorModeData(final Info info, final DataReader reader) throws IOException {

        final int length = reader.getU32();
        // A length with the high bit set comes back negative from getU32 and is rejected here
        // rather than failing in the array allocation.
        if (length < 0) {
            throw new IOException("Invalid PSD color mode data length");
        }

        // These bytes are kept whole; readIndex later splits them into three equal palette planes.
        info.colorData = new byte[length];

        reader.read(info.colorData);

    }

    static private void readImageResources(final Info info, final DataReader reader) throws IOException {

        final int length = reader.getU32();
        // The section end is fixed before the loop so the final moveTo lands exactly after the
        // section whatever the entries consumed.
        final int resourceEnd = reader.getPosition() + length; // end of segment

        while (reader.getPosition() < resourceEnd) {
            final ImageResource ir = new ImageResource();
            reader.getU32(); // 8BIM

            ir.id = reader.getU16(); // resource ID

            byte[] ss = new byte[2];
            reader.read(ss);
            ir.name = new String(ss);

            final int len = reader.getU32();
            // Resource data is padded to an even size, so an odd length is rounded up: a length of
            // 5 skips 6 bytes.
            ir.len = (len % 2 == 0) ? len : len + 1;
            ir.offset = reader.getPosition();

            // Only the offset and padded length are recorded; the resource body is skipped, not
            // read.
            reader.moveTo(ir.offset + ir.len);

            info.imageResources.add(ir);
        }

        reader.moveTo(resourceEnd);

    }

    static private void readLayersAndMask(final DataReader reader) throws IOException {

        final int length = reader.getU32();
        final int resourceEnd = reader.getPosition() + length; // end of segment

        // The nested layer info block is skipped by its own length, and the outer moveTo then
        // jumps to the end of the whole layer and mask section, so no layer data is used.
        readLayerInfo(reader);

        reader.moveTo(resourceEnd);
    }

    static private void readLayerInfo(final DataReader reader) throws IOException {

        final int length = reader.getU32();
        final int resourceEnd = reader.getPosition() + length; // end of segment

        reader.moveTo(resourceEnd);
    }

    static private BufferedImage readChannelImageData(final Info info, final DataReader reader) throws IOException {

        // Zero means raw channel data and one means run-length data.
        final int compression = reader.getU16();

        byte[] rawData = null;

        switch (compression) {
            case 0:
                rawData = decompressNormal(reader, info);
                break;
            case 1:
                rawData = decompressRunLength(reader, info);
                break;
        }

        BufferedImage img = null;

        // Modes 3, 5 and 9 all go through readRGB, which uses the channel bytes as red, green and
        // blue unchanged; any mode not listed leaves img null, and null is returned.
        switch (info.colorMode) {
            case 1: //gray scale
                img = readGrayScale(info, rawData);
                break;

            case 3: //RGB
            case 5:
            case 9: //LAB
                img = readRGB(info, rawData);
                break;

            case 2: //index-color
                img = readIndex(info, rawData);
                break;

            case 4: //CMYK
                img = readCMYK(info, rawData);
                break;
        }

        return img;

    }

    static private byte[] decompressNormal(final DataReader reader, final Info info) throws IOException {

        // multiplySize turns an int overflow in the buffer size into an IOException instead of a
        // wrapped, wrong size.
        final int dim = multiplySize(info.width, info.height);
        final int nDim = multiplySize(dim, info.nComp);
        final byte[] output = new byte[nDim];

        // For 16-bit samples the loop below steps two bytes at a time and keeps only the first
        // byte of each sample, so output always holds one byte per channel per pixel.
        final int bytes = info.bps == 16 ? 2 : 1;
        for (int i = 0; i < info.nComp; i++) {
            int p = 0;
            final byte[] temp = new byte[dim * bytes];
            reader.read(temp);
            // Planes are stored one after another but written interleaved: with 3 channels and 2
            // pixels, output becomes c0p0 c1p0 c2p0 c0p1 c1p1 c2p1.
            for (int z = i; z < nDim; z += info.nComp) {
                output[z] = temp[p];
                p += bytes;
            }
        }

        return output;
    }

    static private byte[] decompressRunLength(final DataReader reader, final Info info) throws IOException {

        // The byte counts of every compressed row, for every channel, come first as 16-bit values,
        // so they must all be read before any row data.
        final int[][] lineLengths = new int[info.nComp][info.height];
        for (int i = 0; i < info.nComp; i++) {
            for (int j = 0; j < info.height; j++) {
                lineLengths[i][j] = reader.getU16();
            }
        }

        final int dim = multiplySize(info.width, info.height);
        final int nDim = multiplySize(dim, info.nComp);
        final byte[] output = new byte[nDim];

        byte[] temp;
        final int bytes = info.bps == 16 ? 2 : 1;
        for (int i = 0; i < info.nComp; i++) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream(dim)) {
                for (int j = 0; j < info.height; j++) {
                    byte[] temp1 = new byte[lineLengths[i][j]];
                    reader.read(temp1);
                    // Each row is decoded on its own and the rows of one channel are joined,
                    // giving that channel's full plane before it is interleaved like in
                    // decompressNormal.
                    temp1 = runLengthDecode(temp1);
                    bos.write(temp1);
                }
                temp = bos.toByteArray();
            }

            int p = 0;
            for (int z = i; z < nDim; z += info.nComp) {
                output[z] = temp[p];
                p += bytes;
            }
        }
        return output;
    }

    /**
     * Math.multiplyExact throws on int overflow, and this reports it as an invalid-dimension
     * IOException.
     */
    static private int multiplySize(final int a, final int b) throws IOException {
        try {
            return Math.multiplyExact(a, b);
        } catch (final ArithmeticException e) {
            throw new IOException("Invalid PSD dimensions");
        }
    }

    static private byte[] runLengthDecode(final byte[] input) {
        final int len = input.length;

        byte[] bosByteArray = null;

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(len)) {
            int pos = 0;

            while (pos < len) {
                // The header byte is signed: a negative value n repeats the next byte 1 - n times,
                // a value n of zero or more copies the next n + 1 bytes. For example, -3 followed
                // by 0x7F writes four 0x7F bytes, and 2 copies the three bytes that follow.
                int runLength = input[pos++];
                if (runLength < 0) {
                    runLength = 1 - runLength;
                    final int copyValue = input[pos++] & 0xff;

                    while (runLength-- > 0) {
                        bos.write(copyValue);
                    }
                } else {
                    runLength = 1 + runLength;

                    while (runLength-- > 0) {
                        bos.write(input[pos++] & 0xff);
                    }
                }
            }

            bosByteArray = bos.toByteArray();
        } catch (final IOException e) {
            LogWriter.writeLog(e);
        }

        return bosByteArray;
    }

    static private BufferedImage readGrayScale(final Info info, final byte[] rawData) {

        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_BYTE_GRAY);
        final byte[] bPixels = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();

        for (int i = 0; i < bPixels.length; i++) {
            // rawData is interleaved, so stepping by nComp takes only the first channel of each
            // pixel and ignores any extra channels.
            bPixels[i] = rawData[i * info.nComp];
        }

        return img;
    }

    static private BufferedImage readIndex(final Info info, final byte[] rawData) {

        // The color data holds all red entries, then all green, then all blue, so each plane is
        // one third of it; 768 bytes give 256 entries.
        final int tColors = info.colorData.length / 3; // r, g, b

        final byte[] r = new byte[tColors];
        final byte[] g = new byte[tColors];
        final byte[] b = new byte[tColors];

        System.arraycopy(info.colorData, 0, r, 0, tColors);
        System.arraycopy(info.colorData, tColors, g, 0, tColors);
        System.arraycopy(info.colorData, tColors * 2, b, 0, tColors);

        // The bit depth from the header is used as the index size of the color model.
        final IndexColorModel cm = new IndexColorModel(info.bps, tColors, r, g, b);

        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_BYTE_INDEXED, cm);

        final byte[] bPixels = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();

        // Pixel bytes are copied straight in as palette indexes, which relies on one byte per
        // pixel from the decompress step.
        System.arraycopy(rawData, 0, bPixels, 0, bPixels.length);

        return img;
    }

    static private BufferedImage readRGB(final Info info, final byte[] rawData) {

        int p = 0;
        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_ARGB);

        final int[] iPixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        int r, g, b, a;
        switch (info.nComp) {

            // With four channels the fourth byte is alpha; with five it is alpha too and the fifth
            // byte of each pixel is skipped.
            case 4: // RGBA

                for (int i = 0; i < iPixels.length; i++) {
                    r = rawData[p++] & 0xff;
                    g = rawData[p++] & 0xff;
                    b = rawData[p++] & 0xff;
                    a = rawData[p++] & 0xff;
                    iPixels[i] = a << 24 | r << 16 | g << 8 | b;
                }
                break;

            case 5: // RGBA, extra channel skipped
                for (int i = 0; i < iPixels.length; i++) {
                    r = rawData[p++] & 0xff;
                    g = rawData[p++] & 0xff;
                    b = rawData[p++] & 0xff;
                    a = rawData[p++] & 0xff;
                    p++;
                    iPixels[i] = a << 24 | r << 16 | g << 8 | b;
                }
                break;

            // Any other channel count reads three bytes per pixel and sets alpha to 255, so the
            // image is fully opaque.
            default:

                for (int i = 0; i < iPixels.length; i++) {
                    r = rawData[p++] & 0xff;
                    g = rawData[p++] & 0xff;
                    b = rawData[p++] & 0xff;
                    iPixels[i] = (255 << 24) | r << 16 | g << 8 | b;
                }

        }
        return img;
    }

    static private BufferedImage readCMYK(final Info info, final byte[] rawData) {

        int p = 0;
        final BufferedImage img = new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_ARGB);

        final int[] cPixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        final EnumeratedSpace es = new EnumeratedSpace();

        int c, m, y, k, a;
        if (info.nComp == 5) { // CMYKA
            for (int i = 0; i < cPixels.length; i++) {
                // Each channel byte is inverted with 255 minus its value before conversion, so a
                // stored 0 is passed on as 255.
                c = 255 - (rawData[p++] & 0xff);
                m = 255 - (rawData[p++] & 0xff);
                y = 255 - (rawData[p++] & 0xff);
                k = 255 - (rawData[p++] & 0xff);
                a = rawData[p++] & 0xff;
                // The converted color is combined with the fifth channel as alpha in the top byte;
                // the four-channel branch uses 255, fully opaque.
                cPixels[i] = a << 24 | es.getRGB(c, m, y, k);
            }
        } else { // CMYK
            for (int i = 0; i < cPixels.length; i++) {
                c = 255 - (rawData[p++] & 0xff);
                m = 255 - (rawData[p++] & 0xff);
                y = 255 - (rawData[p++] & 0xff);
                k = 255 - (rawData[p++] & 0xff);
                cPixels[i] = (255 << 24) | es.getRGB(c, m, y, k);
            }
        }

        return img;
    }

}
