/*
 * Identifies an image format from the leading bytes of a buffer. getImageType runs a fixed
 * sequence of private signature tests and returns the ImageFormat of the first that matches, or
 * UNSUPPORTED_IMAGE when none does. Most tests compare fixed bytes, while the HEIC and WebP tests
 * pack four-byte keys with generateChecksum and compare them with the integer constants. The GIF
 * and HEIC matches go on to a second pass that chooses between a single-frame and a multi-frame
 * result. The GIF pass walks the stream block by block and runs a counting-only LZW decode to find
 * where each frame's data ends.
 */
package com.fenrevia.image;

import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataByteLittle;

public final class ImageTypeFinder {

    /**
     * Bytes 4 to 7 must match the box type. The four-byte keys at offsets 8, 16 and 20 are then
     * each compared with the four accepted constants, and a single match is enough; offsets 12 to
     * 15 are never examined.
     */
    private static boolean isHeic(byte[] data){
        if (data[4] == 102 && data[5] == 116 && data[6] == 121 && data[7] == 112) { // 'ftyp' box
            final int brand = generateChecksum(data, 8, 4);

            if(brand == HEIC || brand == HEIX || brand == AVIF || brand == HEVC) {
                return true;
            }

            final int minor = generateChecksum(data, 16, 4);
            if(minor == HEIC || minor == HEIX ||  minor == AVIF || minor == HEVC) {
                return true;
            }

            final int brand2 = generateChecksum(data, 20, 4);
            return brand2 == HEIC || brand2 == HEIX || brand2 == AVIF || brand2 == HEVC;
        }
        return false;
    }

    /**
     * Called only after isHeic has matched. It returns the multi-frame result when the key at
     * offset 8 or at offset 20 equals HEVC; offset 16 is not consulted, so a file matched on HEVC
     * only there still reports HEIC_IMAGE.
     */
    private static ImageFormat getHevc(final byte[] data) {
        final int brand = generateChecksum(data, 8, 4);
        if(brand == HEVC) {
            return ImageFormat.HEIC_MULTI_FRAME_IMAGE;
        }

        final int brand2 = generateChecksum(data, 20, 4);
        if(brand2 == HEVC) {
            return ImageFormat.HEIC_MULTI_FRAME_IMAGE;
        }

        return ImageFormat.HEIC_IMAGE;
    }

    /**
     * Each constant is the value generateChecksum yields for the expected four bytes, so these
     * only make sense when compared with that function's output.
     */
    private static final int HEVC = 943015475;
    private static final int HEIC = 943012147;
    private static final int HEIX = 943012168;
    private static final int AVIF = 826685750;
    private static final int RIFF = 572069398;
    private static final int WEBP = 655692320;

    private ImageTypeFinder() {}

    private static boolean isPNG(final byte[] data) {

        final byte[] pngMark = {-119, 80, 78, 71, 13, 10, 26, 10};

        for (int i = 0; i < pngMark.length; i++) {
            if (data[i] != pngMark[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTiff(final byte[] data) {
        // Only the two byte-order letters are checked, so any buffer that reaches this test and
        // starts with II or MM counts as TIFF.
        return (data[0] == 'I' && data[1] == 'I') || (data[0] == 'M' && data[1] == 'M');
    }

    private static boolean isJpeg(final byte[] data) {
        // Masking with 0xff turns the signed bytes into 0 to 255, so they can be compared with 255
        // and 0xd8.
        return (data[0] & 0xff) == 255 && (data[1] & 0xff) == 0xd8;
    }

    private static boolean isJpeg2000(final byte[] data) {
        // A bare codestream is recognised from its first two bytes, 0xFF followed by 79.
        if((data[0] & 0xff) == 255 && (data[1] & 0xff) == 79) {
            return true;
        }

        // JP2 file
        final DataByteBig buff = new DataByteBig(data);
        final int signLen = buff.getU32();
        final int signType = buff.getU32();
        // Otherwise the file must open with a 12-byte signature box: a length of 12 followed by
        // the expected type value.
        return signLen == 12 && signType == 0x6A502020;
    }

    private static boolean isGif(final byte[] data) {
        return data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8' &&
                (data[4] == '7' || data[4] == '9') && data[5] == 'a';
    }

    /**
     * Parses the header and then each block in turn, counting image descriptors. It returns
     * ANIMATED_GIF as soon as a second image has been fully skipped.
     */
    private static ImageFormat getAnimatedGif(final byte[] data) {
        final DataByteLittle dbl = new DataByteLittle(data);
        // Skips the six signature and version bytes; the logical screen width and height follow as
        // 16-bit values.
        dbl.skip(6);
        final int w = dbl.getU16();
        final int h = dbl.getU16();

        final int mcrp = dbl.getU8();
        dbl.skip(2); // background colour index and pixel aspect ratio
        // Bit 7 of the packed byte flags a global colour table of 1 << (n + 1) three-byte entries,
        // where n is the low three bits; for n = 7 that is 256 entries, or 768 bytes.
        if (mcrp >> 7 == 1) {
            final int bp = 1 << ((mcrp & 0x07) + 1);
            for (int i = 0; i < bp; i++) {
                dbl.skip(3);
            }
        }

        int imageCount = 0;
        boolean canRead = true;
        // Reads one block introducer per pass. A byte matching none of the three handled values
        // falls through the switch, and the loop reads the next byte.
        while (canRead && dbl.getPosition() < dbl.getLength()) {

            final int separator = dbl.getU8();
            switch (separator) {
                case 0x21:// extension header

                    dbl.skip(1);
                    skipSubBlocks(dbl);


                    break;

                case 0x2C:// Image header

                    // Skips the left, top, width and height fields, four 16-bit values.
                    dbl.skip(8);

                    final int mip = dbl.getU8();
                    final boolean lctFlag = (mip & 0x80) != 0; // 1 bit : Local Color Table Flag

                    // 2 << n equals the global table's 1 << (n + 1); n = 2 gives 8 entries, or 24
                    // bytes.
                    final int lctSize = 2 << (mip & 0x07); // 3 bits : Size of Local Color Table

                    if (lctFlag) {
                        for (int i = 0; i < lctSize; i++) {
                            dbl.skip(3);
                        }
                    }

                    final int lzLen = dbl.getU8();//LZW Decoding

                    // Initialize GIF data stream decoder.
                    final int MAXLEN = 4096, NP = MAXLEN;
                    // Only prefixes are kept because no pixels are produced: the decode just
                    // consumes the compressed bytes, and top counts the pixels that would sit on
                    // the stack.
                    final int[] prefix = new int[NP];

                    final byte[] block = new byte[256];

                    final int dataSize = lzLen, clear = 1 << dataSize, eoi = clear + 1;
                    // npix takes the logical screen size read earlier, not this image's own size,
                    // as the pixel limit.
                    int avail = clear + 2, bi = 0, bs = -1, cc = 0, i = 0, npix = w * h, count = 0, bits = 0, datum = 0,
                            code = 0, cMask, cLen = dataSize + 1, oldCode = -1, inCode = 0, top = 0;

                    cMask = (1 << cLen) - 1;

                    while (i < npix) {
                        if (top == 0) {
                            if (bits < cLen) {
                                // When the current sub-block is used up, the next one is read into
                                // block. A zero size ends decoding and leaves bs at 0.
                                if (count == 0) {
                                    // Load bytes until there are enough bits for a code.
                                    cc = 0;
                                    bi = 0;
                                    bs = dbl.getU8();
                                    if (bs > 0) {
                                        cc = bs;
                                        dbl.moveTo(dbl.getPosition());
                                        for (int j = 0; j < cc; j++) {
                                            block[j] = (byte) dbl.getU8();
                                        }
                                    }
                                    count = cc;
                                    if (count <= 0) break;
                                }
                                // Bits accumulate least significant first, with each new byte
                                // placed above the bits still held in datum.
                                datum += (block[bi] & 0xff) << bits;
                                bits += 8;
                                bi++;
                                count--;
                                continue;
                            }
                            // Get the next code.
                            code = datum & cMask;
                            datum >>= cLen;
                            bits -= cLen;

                            // Interpret the code
                            if (code > avail || code == eoi) break;
                            if (code == clear) {
                                // Reset decoder.
                                cLen = dataSize + 1;
                                cMask = (1 << cLen) - 1;
                                avail = clear + 2;
                                oldCode = -1;
                                continue;
                            }
                            // The first code after a clear yields one pixel and becomes the
                            // previous code.
                            if (oldCode == -1) {
                                top++;
                                oldCode = code;
                                continue;
                            }
                            inCode = code;
                            // A code equal to the next free slot refers to the entry still being
                            // built, so it expands from the previous code plus one extra pixel.
                            if (code == avail) {
                                top++;
                                code = oldCode;
                            }
                            // Follows the prefix chain down to a root code, counting one pixel per
                            // link.
                            while (code > clear) {
                                top++;
                                code = prefix[code];
                            }
                            if (avail >= NP) break;
                            // Add new table entry.
                            prefix[avail] = oldCode;

                            top++;
                            avail++;

                            // When avail reaches a power of two the code width grows: with cLen 3
                            // and cMask 7, avail 8 gives cLen 4 and cMask 15.
                            if ((avail & cMask) == 0 && avail < MAXLEN) {
                                cLen++;
                                cMask += avail;
                            }
                            oldCode = inCode;
                        }
                        // Pop a pixel off the pixel stack.
                        top--;
                        i++;
                    }
                    // Skip any data sub-blocks left unread once decoding has stopped.
                    if (bs != 0) {
                        skipSubBlocks(dbl);
                    }
                    imageCount++;
                    break;

                case 0x3B:
                    canRead = false;
                    break;
            }

            // Checked after every block, so parsing stops at the second image without reading the
            // rest.
            if (imageCount > 1) {
                return ImageFormat.ANIMATED_GIF;
            }
        }
        return ImageFormat.GIF_IMAGE;
    }

    /** Skips data sub-blocks up to and including the zero-length terminator. */
    private static void skipSubBlocks(final DataByteLittle dbl) {
        int size;
        do {
            size = dbl.getU8();
            dbl.skip(size); //if it is 0 this will skip nothing anyway
        } while (size != 0);
    }

    private static boolean isPsd(final byte[] data) {
        final DataByteBig buff = new DataByteBig(data);
        final int signLen = buff.getU32();
        // Compares the first 32-bit value read by DataByteBig with the expected signature.
        return signLen == 0x38425053;
    }

    private static boolean isWebp(final byte[] data) {
        final int r = generateChecksum(data, 0, 4);
        // Bytes 4 to 7, which lie between the two keys, are not checked.
        final int w = generateChecksum(data, 8, 4);
        return r == RIFF && w == WEBP;
    }

    private static boolean isBmp(final byte[] data) {
        final int TYPE_BM = 0x4D42;

        // The first byte is the low half, so bytes 0x42 then 0x4D give 0x4D42.
        final int type = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
        return type == TYPE_BM;
    }

    private static boolean isDicom(final byte[] data){
        // Requires at least 133 bytes and the four letters right after the 128-byte preamble.
        return data.length > 132 && data[128] == 'D' && data[129] == 'I' && data[130] == 'C' && data[131] == 'M';
    }

    private static boolean isSGI(final byte[] data){
        // Only data[1] is masked, while data[0] is shifted as a signed byte; 0x01 followed by 0xDA
        // gives 0x01DA.
        final int sgi474 = data[0] << 8 | data[1] & 0xFF;

        final int format = data[2];
        return sgi474 == 0x01DA && (format == 0 || format == 1); // 0 = uncompressed, 1 = RLE
    }

    private static boolean isWMF(final byte[] data){
        final DataByteLittle reader = new DataByteLittle(data);
        final int key;

        key = reader.getU32();
        // Compares the first 32-bit value read by DataByteLittle with the expected key.
        return key == 0x9ac6cdd7;
    }

    private static boolean isEMF(final byte[] data){
        final DataByteLittle reader = new DataByteLittle(data);
        final int key = reader.getU32();
        // The first value must be 1, and at least 44 bytes are needed to read the four bytes at
        // offset 40.
        if (key != 1 || data.length < 44) {
            return false;
        }
        reader.moveTo(40); // the header record holds the " EMF" signature at offset 40
        return reader.getU32() == 0x464D4520;
    }

    /**
     * Checks run in this order and the first match wins, so a test placed earlier shadows later
     * ones.
     */
    public static ImageFormat getImageType(final byte[] test) {

        // Because the first match wins, a DICOM buffer whose preamble begins with the BMP bytes is
        // reported as BMP.
        if (isBmp(test)) {
            return ImageFormat.BMP_IMAGE;
        }

        if (isDicom(test)){
            return ImageFormat.DICOM_IMAGE;
        }

        if(isEMF(test)){
            return ImageFormat.EMF_IMAGE;
        }

        if (isGif(test)) {
            return getAnimatedGif(test);
        }

        if (isHeic(test)){
            return getHevc(test);
        }

        // JPEG and JPEG 2000 codestreams both start with 0xFF and are told apart only by the
        // second byte.
        if (isJpeg(test)) {
            return ImageFormat.JPEG_IMAGE;
        }

        if (isJpeg2000(test)) {
            return ImageFormat.JPEG2000_IMAGE;
        }

        if (isPNG(test)) {
            return ImageFormat.PNG_IMAGE;
        }

        if (isPsd(test)) {
            return ImageFormat.PSD_IMAGE;
        }

        // A buffer that reaches this point and starts with II or MM is reported as TIFF, so WebP,
        // SGI and WMF are never returned for such input.
        if (isTiff(test)) {
            return ImageFormat.TIFF_IMAGE;
        }

        if (isWebp(test)) {
            return ImageFormat.WEBP_IMAGE;
        }

        if (isSGI(test)){
            return ImageFormat.SGI_IMAGE;
        }

        if (isWMF(test)){
            return ImageFormat.WMF_IMAGE;
        }

        return ImageFormat.UNSUPPORTED_IMAGE;
    }

    /**
     * Packs keyLength bytes starting at keyStart into one int, walking from the last byte to the
     * first, so the last byte is shifted by 0 and each earlier byte by 8 more. Each byte is taken
     * signed and reduced by 48, so terms can be negative and carry or borrow across byte
     * positions. For keyLength 2 over 'A','B': 'B' gives 18, 'A' gives 17 << 8 = 4352, and id is
     * 4370.
     */
    private static int generateChecksum(final byte[] raw, final int keyStart, final int keyLength) {
        int id = 0, x = 0, next;

        for (int i = keyLength - 1; i > -1; i--) {
            next = raw[keyStart + i];

            next -= 48;// offset each byte from '0'

            id += next << x;
            x += 8;
        }
        return id;
    }
}
