/*
 * Decodes DICOM images from a byte array or a file by checking a four-byte marker after a 128-byte
 * preamble, then walking the data elements from offset 132 to the end of input. Each element
 * becomes a tag, a value representation, a value length and a list of longs that pack where a
 * value starts and how long it is, so values are fetched afterwards without copying them during
 * the scan. grabImage gathers transfer syntax, photometric interpretation, rows, columns, bits
 * allocated and pixel data offsets in one pass. It then hands the chosen frame's bytes to an
 * uncompressed builder or to a JPEG, lossless JPEG or JPEG 2000 decoder. Every public entry point
 * puts a new reader in the shared field before the static helpers run.
 */
package com.fenrevia.image.dicom;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.jpeg.JpegDecoder;
import com.fenrevia.image.jpeg2000.Jpeg2000Decoder;
import com.fenrevia.image.jpeglossless.JpegLosslessDecoder;
import com.fenrevia.image.utility.DataByteLittle;
import com.fenrevia.image.utility.DataFileLittle;
import com.fenrevia.image.utility.DataReader;
import com.fenrevia.image.utility.ToolBinary;
import com.fenrevia.image.utility.ToolGray;
import com.fenrevia.image.utility.ToolGray16;
import com.fenrevia.image.utility.ToolRGB;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class helps to decode dicom file to an image
 *
 */
public class DicomDecoder extends JDeliImage implements Decoder {

    /**
     * Replaced by each public read or count method; the static helpers take the reader as an
     * argument instead of using this field.
     */
    private DataReader reader;

    /**
     * Two-letter value representation codes pack the first character into the high byte and the
     * second into the low byte, e.g. 'A' (0x41) and 'E' (0x45) give 0x4145, the same way
     * readDataElement combines the two bytes it reads.
     */
    private static final int AE = 'A' << 8 | 'E';
    private static final int AS = 'A' << 8 | 'S';
    private static final int AT = 'A' << 8 | 'T';
    private static final int CS = 'C' << 8 | 'S';
    private static final int DA = 'D' << 8 | 'A';
    private static final int DS = 'D' << 8 | 'S';
    private static final int DT = 'D' << 8 | 'T';
    private static final int FD = 'F' << 8 | 'D';
    private static final int FL = 'F' << 8 | 'L';
    private static final int IS = 'I' << 8 | 'S';
    private static final int LO = 'L' << 8 | 'O';
    private static final int LT = 'L' << 8 | 'T';
    private static final int OB = 'O' << 8 | 'B';
    private static final int OD = 'O' << 8 | 'D';
    private static final int OF = 'O' << 8 | 'F';
    private static final int OW = 'O' << 8 | 'W';
    private static final int PN = 'P' << 8 | 'N';
    private static final int QQ = '?' << 8 | '?';
    private static final int SH = 'S' << 8 | 'H';
    private static final int SL = 'S' << 8 | 'L';
    private static final int SQ = 'S' << 8 | 'Q';
    private static final int SS = 'S' << 8 | 'S';
    private static final int ST = 'S' << 8 | 'T';
    private static final int TM = 'T' << 8 | 'M';
    private static final int UI = 'U' << 8 | 'I';
    private static final int UL = 'U' << 8 | 'L';
    private static final int UN = 'U' << 8 | 'N';
    private static final int US = 'U' << 8 | 'S';
    private static final int UT = 'U' << 8 | 'T';

    /**
     * Tags pack the group into the upper 16 bits and the element into the lower 16, so pixel data
     * is 0x7FE00010, matching the value readDataElement builds from its two 16-bit reads.
     */
    private static final int PIXELDATA = 0x7FE0 << 16 | 0x0010;
    private static final int TRANSFERSYNTAXUID = 0x0002 << 16 | 0x0010;
    private static final int PHOTOMETRICINTERPRETATION = 0x0028 << 16 | 0x0004;
    private static final int ROWS = 0x0028 << 16 | 0x0010;
    private static final int COLUMNS = 0x0028 << 16 | 0x0011;
    private static final int BITSALLOCATED = 0x0028 << 16 | 0x0100;
    private static final int ENDOFSEQUENCE = 0xFFFE << 16 | 0xE0DD;

    @Override
    public BufferedImage read(byte[] input) throws Exception {
        reader = new DataByteLittle(input);

        // The marker must sit right after the 128-byte preamble; a mismatch in any of the four
        // bytes stops before any element is parsed.
        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        // Index 0 selects the first pixel data offset collected, which is the first fragment when
        // the pixel data is encapsulated.
        BufferedImage image = grabImage(0, reader);
        reader.close();

        return optimiseImage(image);
    }

    @Override
    public BufferedImage read(File file) throws Exception {
        reader = new DataFileLittle(file);

        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        BufferedImage image = grabImage(0, reader);
        reader.close();

        return optimiseImage(image);
    }

    @Override
    public Rectangle readDimension(final File file) throws Exception {
        // The whole image is decoded just to measure it, so this costs as much as a full read.
        final BufferedImage img = read(file);
        return new Rectangle(img.getWidth(), img.getHeight());
    }

    @Override
    public Rectangle readDimension(final byte[] dicomData) throws Exception {
        final BufferedImage img = read(dicomData);
        return new Rectangle(img.getWidth(), img.getHeight());
    }

    @Override
    public BufferedImage readImageAt(final int imageNumber, final File dicomFile) throws Exception {
        if (imageNumber < 0) {
            throw new Exception("frameNumber should start from 0");
        }

        reader = new DataFileLittle(dicomFile);

        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        // Unlike read, the decoded image is returned as is, without the optimiseImage step.
        final BufferedImage img = grabImage(imageNumber, reader);
        reader.close();

        return img;
    }

    @Override
    public BufferedImage readImageAt(final int imageNumber, final byte[] dicomData) throws Exception {
        if (imageNumber < 0) {
            throw new Exception("frameNumber should start from 0");
        }

        reader = new DataByteLittle(dicomData);

        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        final BufferedImage img = grabImage(imageNumber, reader);
        reader.close();

        return img;
    }

    public BufferedImage read(final int frameNumber, final File dicomFile) throws Exception {
        // One-based wrapper: frame 1 maps to index 0. Zero is rejected here, while a negative
        // number passes through and is rejected by readImageAt after subtracting one, e.g. -2
        // becomes -3.
        if (frameNumber == 0) {
            throw new Exception("frameNumber should start from 1");
        }
        return readImageAt(frameNumber - 1, dicomFile);
    }

    public BufferedImage read(final int frameNumber, final byte[] dicomData) throws Exception {
        if (frameNumber == 0) {
            throw new Exception("frameNumber should start from 1");
        }
        return readImageAt(frameNumber - 1, dicomData);
    }


    public int getFrameCount(final byte[] dicomData) throws IOException {
        return getImageCount(dicomData);
    }

    public int getFrameCount(final File dicomFile) throws IOException {
        return getImageCount(dicomFile);
    }

    @Override
    public int getImageCount(final byte[] dicomData) throws IOException {
        reader = new DataByteLittle(dicomData);

        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        // The count equals the number of pixel data offsets, so uncompressed pixel data counts as
        // one and encapsulated data counts each fragment item after the offset table separately.
        final List<Long> list = grabPixelList(reader);
        return list.size();
    }

    @Override
    public int getImageCount(final File dicomFile) throws IOException {
        reader = new DataFileLittle(dicomFile);

        reader.moveTo(128);
        final int[] DICM = {'D', 'I', 'C', 'M'};
        for (int i = 0; i < 4; i++) {
            if (reader.getU8() != DICM[i]) {
                throw new IOException("Not a Valid DICOM file");
            }
        }

        final List<Long> list = grabPixelList(reader);
        reader.close();
        return list.size();
    }


    private static byte[] getBytesFromOffsets(final DataReader reader, final long offset) throws IOException {
        // The position is in the upper 32 bits and the length in the lower 32; e.g. (300L << 32) |
        // 16 copies 16 bytes starting at byte 300.
        final int position = (int) (offset >>> 32);
        final int length = (int) offset;

        // Rejects a negative position or length, or a span that runs past the end of the input.
        if (position < 0 || length < 0 || (long) position + length > reader.getLength()) {
            throw new IOException("Not a Valid DICOM file");
        }

        final byte[] data = new byte[length];

        // The old position is restored so the scan loop in grabImage carries on from the element
        // after the one being fetched.
        final int old = reader.getPosition();
        reader.moveTo(position);
        reader.read(data);
        reader.moveTo(old);

        return data;
    }

    private static int getIntFromOffsets(final DataReader reader, final long offset) throws IOException {
        final int position = (int) (offset >>> 32);
        final int length = (int) offset;

        final int old = reader.getPosition();
        reader.moveTo(position);

        int value = 0;

        // Lengths 3 and 2 both read 16 bits; a length of 0 (an empty value) or any length above 4
        // leaves the value at 0.
        switch (length) {
            case 4:
                value = reader.getU32();
                break;
            case 3:
            case 2:
                value = reader.getU16();
                break;
            case 1:
                value = reader.getU8();
                break;
            default:
                break;
        }
        reader.moveTo(old);

        return value;
    }

    private static List<Long> grabPixelList(final DataReader reader) throws IOException {
        // Same scan as grabImage, keeping only pixel data offsets; the loop stops once fewer than
        // four bytes remain, too few for another tag.
        reader.moveTo(132);
        final List<Long> pList = new ArrayList<>();

        DataElement element;

        do {
            element = readDataElement(reader);
            if (element.tag == PIXELDATA) {
                pList.addAll(element.dataOffsets);
            }
        } while (reader.getPosition() + 4 <= reader.getLength());

        return pList;
    }

    private static BufferedImage grabImage(final int frame, final DataReader reader) throws Exception {
        final List<Long> pixList = new ArrayList<>();
        byte[] syntax = null;

        // Defaults hold when the header lacks the element: MONOCHROME1, so uncompressed grey
        // levels are inverted, and 8 bits per sample; rows and columns stay 0.
        String photometric = "MONOCHROME1";
        int rows = 0;
        int columns = 0;
        int bitsAllocated = 8;

        reader.moveTo(132);

        DataElement element;

        do {
            element = readDataElement(reader);
            // An element that appears twice overwrites the earlier value, while offsets from every
            // pixel data element accumulate in order.
            switch (element.tag) {
                case TRANSFERSYNTAXUID:
                    syntax = getBytesFromOffsets(reader, element.dataOffsets.get(0));
                    break;
                case PHOTOMETRICINTERPRETATION:
                    photometric = new String(getBytesFromOffsets(reader, element.dataOffsets.get(0))).trim();
                    break;
                case ROWS:
                    rows = getIntFromOffsets(reader, element.dataOffsets.get(0));
                    break;
                case COLUMNS:
                    columns = getIntFromOffsets(reader, element.dataOffsets.get(0));
                    break;
                case BITSALLOCATED:
                    bitsAllocated = getIntFromOffsets(reader, element.dataOffsets.get(0));
                    break;
                case PIXELDATA:
                    pixList.addAll(element.dataOffsets);
                    break;
                default:
                    break;
            }

        } while (reader.getPosition() + 4 <= reader.getLength());

        // An index at or beyond the number of collected offsets makes get throw before any
        // decoding.
        final byte[] pixData = getBytesFromOffsets(reader, pixList.get(frame));

        if (syntax != null) {
            final String syntaxStr = new String(syntax).trim();
            // The trimmed UID text picks the route: the first two UIDs mean raw samples built from
            // the header fields, and the others pass the whole value to the matching codec, which
            // ignores rows, columns and photometric interpretation.
            switch (syntaxStr) {
                case "1.2.840.10008.1.2":
                case "1.2.840.10008.1.2.1":
                    return getUncompressed(photometric, rows, columns, bitsAllocated, pixData);
                case "1.2.840.10008.1.2.4.70":
                case "1.2.840.10008.1.2.4.57":
                    final JpegLosslessDecoder decoder = new JpegLosslessDecoder();
                    return decoder.read(pixData);
                case "1.2.840.10008.1.2.4.50":
                case "1.2.840.10008.1.2.4.51":
                    final JpegDecoder decoderJpeg = new JpegDecoder();
                    return decoderJpeg.read(pixData);
                case "1.2.840.10008.1.2.4.90":
                case "1.2.840.10008.1.2.4.91":
                case "1.2.840.10008.1.2.4.92":
                case "1.2.840.10008.1.2.4.93":
                    final Jpeg2000Decoder decoder2 = new Jpeg2000Decoder();
                    return decoder2.read(pixData);
                default:
                    throw new IOException("Transfer Syntax UID : " + syntaxStr + " is not supported yet");
            }
        } else {
            // With no transfer syntax the first two bytes are examined: 0xFFD8, the JPEG
            // start-of-image marker, goes to the JPEG decoder and anything else to JPEG 2000; this
            // needs at least two bytes of pixel data.
            final int firstUSHORT = ((pixData[0] & 0xff) << 8) | (pixData[1] & 0xff);
            if (firstUSHORT == 0xFFD8) {
                final JpegDecoder decoderJpeg = new JpegDecoder();
                return decoderJpeg.read(pixData);
            } else {
                final Jpeg2000Decoder decoder2 = new Jpeg2000Decoder();
                return decoder2.read(pixData);
            }
        }
    }

    private static DataElement readDataElement(final DataReader reader) throws IOException {
        final int tagGroup = reader.getU16();
        final int tagElement = reader.getU16();

        final int tag = tagGroup << 16 | tagElement;

        // In explicit form these two bytes spell the value representation; in implicit form they
        // are the low half of a 32-bit length, so they are kept separately for the default branch.
        final int byte0 = reader.getU8();
        final int byte1 = reader.getU8();

        int vr = byte0 << 8 | byte1;

        int vl;
        // The first group has two reserved bytes, skipped here, then a 32-bit length; the second
        // group has a 16-bit length. Any other pair is read as implicit form: vr is cleared to 0
        // and the length rebuilt low byte first from byte0 to byte3, e.g. bytes 0x10, 0x00, 0x00,
        // 0x00 give 16.
        switch (vr) {
            case OB:
            case OD:
            case OF:
            case OW:
            case SQ:
            case UN:
            case UT:
                reader.getU16();
                vl = reader.getU32();
                break;
            case AE:
            case AS:
            case AT:
            case CS:
            case DA:
            case DS:
            case DT:
            case FD:
            case FL:
            case IS:
            case LO:
            case LT:
            case PN:
            case QQ:
            case SH:
            case SL:
            case SS:
            case ST:
            case TM:
            case UI:
            case UL:
            case US:
                vl = reader.getU16();
                break;
            default:
                vr = 0;
                final int byte2 = reader.getU8();
                final int byte3 = reader.getU8();
                vl = byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0;
                break;
        }

        //according to the dicom specification undefined length
        if (vl == 0xFFFFFFFF) {
            // An undefined length becomes 0, so a sequence or item of undefined length is not
            // skipped and its nested elements are read as ordinary elements by the scan loop.
            vl = 0;
        }

        final DataElement ele = new DataElement();
        ele.tag = tag;
        ele.vl = vl;
        ele.vr = vr;

        // For pixel data a zero length means encapsulated fragments; any other length makes the
        // whole value one frame region.
        if (tag == PIXELDATA) {
            //if Value Length = 0 then its in encapsulated form
            if (vl == 0) {
                ele.dataOffsets = readPixelOffsets(reader);
            } else {
                final long offset = (((long) reader.getPosition()) << 32) | vl;
                reader.skip(vl);
                ele.dataOffsets.add(offset);
            }
        } else {
            // An empty value records its position with length 0, so getBytesFromOffsets returns an
            // empty array and getIntFromOffsets returns 0 for it.
            if (vl == 0) {
                ele.dataOffsets.add(((long) reader.getPosition()) << 32);
            } else {
                final long offset = (((long) reader.getPosition()) << 32) | vl;
                reader.skip(vl);
                ele.dataOffsets.add(offset);
            }
        }
        return ele;
    }

    private static List<Long> readPixelOffsets(final DataReader reader) throws IOException {
        // The first item is the offset table; it is read and dropped so that only fragment items
        // are collected.
        readDataElement(reader);

        boolean isEndOfSequence = false;
        final List<Long> temp = new ArrayList<>();

        // Each fragment item is a non-pixel element, so it adds one packed offset and is skipped;
        // the loop ends only when an element with the sequence delimiter tag is read.
        while (!isEndOfSequence) {
            final DataElement item = readDataElement(reader);
            isEndOfSequence = item.tag == ENDOFSEQUENCE;
            if (!isEndOfSequence) {
                temp.addAll(item.dataOffsets);
            }
        }
        return temp;
    }

    /**
     * dataOffsets holds packed position and length longs: one entry for an ordinary element, one
     * per fragment for encapsulated pixel data.
     */
    private static class DataElement {
        int tag;
        int vr;
        int vl;
        List<Long> dataOffsets = new ArrayList<>();
    }

    private static BufferedImage getUncompressed(final String photometric, final int height, final int width, final int bitsAllocated, final byte[] pixData) {
        // grabImage passes rows as height and columns as width. The photometric prefix picks grey
        // or RGB handling; any other interpretation returns null.
        if (photometric.startsWith("MONO")) {
            if ("MONOCHROME1".equals(photometric)) {
                // MONOCHROME1 inverts every byte in place, changing the caller's array, e.g. 0x10
                // becomes 0xEF, so low values turn bright.
                for (int i = 0; i < pixData.length; i++) {
                    pixData[i] = (byte) ~(pixData[i] & 0xFF);
                }
            }

            // 8 bits give an 8-bit grey image, 16 a 16-bit one and fewer than 8 a packed image
            // with that bit depth; other depths fall through to null.
            if (bitsAllocated == 8) {
                final ToolGray gray = new ToolGray(width, height);
                gray.setData(pixData);
                return gray.getBufferedImage();
            } else if (bitsAllocated == 16) {
                final ToolGray16 gray = new ToolGray16(width, height);
                gray.setData(pixData);
                return gray.getBufferedImage();
            } else if (bitsAllocated < 8) {
                final ToolBinary gray = new ToolBinary(width, height, bitsAllocated);
                gray.setData(pixData);
                return gray.getBufferedImage();
            }
        } else if (photometric.startsWith("RGB")) {
            // RGB data goes to ToolRGB whatever bitsAllocated says.
            final ToolRGB rgb = new ToolRGB(width, height);
            rgb.setData(pixData);
            return rgb.getBufferedImage();
        }

        return null;
    }
}
