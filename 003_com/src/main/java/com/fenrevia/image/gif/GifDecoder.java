package com.fenrevia.image.gif;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImageSupport;
import com.fenrevia.image.utility.DataByteLittle;
import com.fenrevia.image.utility.DataFileLittle;
import com.fenrevia.image.utility.DataReader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;

public class GifDecoder implements Decoder {

    static {
        //resource path of the JDeliImageSupport class
        final String imageLib2ClassPath = "com/fenrevia/image/JDeliImageSupport.class";
        // If the support class is absent, nothing is loaded and decoding still proceeds.
        final ClassLoader loader = GifDecoder.class.getClassLoader();

        // only try to load the class if it is present
        if (loader.getResource(imageLib2ClassPath) != null) {

            // A failed instantiation is only printed, so loading this decoder never fails here.
            try {
                final Class<?> clazz = loader.loadClass("com.fenrevia.image.JDeliImageSupport");
                clazz.newInstance();

            } catch (final Exception ex) {
                System.out.println("Unable to instance JDeli " + ex);
            }
        }
    }

    /**
     * Reads a GIF image from bytes
     *
     * @param gifData An array of bytes representing the image to be read
     * @return A BufferedImage made from the decoded GIF file
     */
    @Override
    public BufferedImage read(final byte[] gifData) throws IOException {
        return JDeliImageSupport.optimiseImage(getBufferedImage(new DataByteLittle(gifData)));
    }

    /**
     * Reads a GIF image file
     *
     * @param gifFile The GIF file to be read
     * @return A BufferedImage made from the decoded GIF file
     */
    @Override
    public BufferedImage read(final File gifFile) throws IOException {
        return getBufferedImage(new DataFileLittle(gifFile));
    }

    /**
     * Responsible for reading the header and generating a buffered image from
     * the file
     *
     * @param data reader positioned at the start of the GIF data
     * @return the first frame, or null if no image descriptor is found
     * @throws IOException if the header is invalid or reading fails
     */
    private static BufferedImage getBufferedImage(final DataReader data) throws IOException {
        //read the header
        byte[] sign = new byte[6];
        data.read(sign);
        // Accepts only the six-byte GIF signature, version 87a or 89a; anything else is rejected.
        if (sign[0] != 71 || sign[1] != 73 || sign[2] != 70 || sign[3] != 56 || !(sign[4] == 55 | sign[4] == 57) || sign[5] != 97) {
            throw new IOException("Invalid gif file format");
        }

        // Uses the logical screen size as the frame size; the frame's own width and height are
        // read and dropped below.
        int width = data.getU16(), height = data.getU16();

        int mcrp = data.getU8();
        data.getU8(); //background colour index
        data.getU8(); //pixel aspect ratio

        byte[] rr = new byte[256], gg = new byte[256], bb = new byte[256];
        // The top bit of the packed byte flags a global colour table; without one, all 256 entries
        // stay zero.
        if (mcrp >> 7 == 1) {
            // Table size is 2^(field+1), for example field 7 gives 256 entries and field 1 gives
            // 4, so it always fits the 256-entry arrays.
            int bp = 1 << ((mcrp & 7) + 1);

            for (int i = 0; i < bp; i++) {
                rr[i] = (byte) data.getU8();
                gg[i] = (byte) data.getU8();
                bb[i] = (byte) data.getU8();
            }
        }

        boolean canRead = true;
        // A stream that ends without any image descriptor falls out of this loop and returns null.
        while (canRead && data.getPosition() < data.getLength()) {
            int separator = data.getU8();
            switch (separator) {

                // Each extension is a label and then sub-blocks, each prefixed by its length; a
                // zero length ends it.
                case 33: //extension, skipped
                    data.skip(1); //label
                    int size;
                    do {
                        size = data.getU8();
                        data.skip(size);
                    } while (size != 0);
                    break;

                // Only the first image descriptor is decoded and returned; later frames are never
                // read.
                case 44: //image descriptor
                    data.getU16(); //left
                    data.getU16(); //top
                    data.getU16(); //width
                    data.getU16(); //height
                    int mip = data.getU8();

                    IndexColorModel cm = new IndexColorModel(((mcrp & 0xF) + 1), rr.length, rr, gg, bb);

                    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
                    byte[] imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();

                    //skip local colour table
                    if (mip >> 7 > 0) {
                        int mipSize = mip & 7;
                        // Local table size is 3 bytes times 2^(field+1), for example field 2 skips
                        // 24 bytes.
                        int toSkip = 3 * (int) Math.pow(2, (mipSize + 1));
                        data.skip(toSkip);
                    }
                    decompress(data, width, height, imgData);

                    //interlaced rows come in four passes: put them back in order
                    if ((mip & 0x40) != 0) {
                        // A copy is needed because rows are moved within the same buffer.
                        byte[] passRows = imgData.clone();
                        int[] start = {0, 4, 2, 1}, step = {8, 8, 4, 2};
                        int row = 0;
                        for (int pass = 0; pass < 4; pass++) {
                            for (int y = start[pass]; y < height; y += step[pass]) {
                                System.arraycopy(passRows, row++ * width, imgData, y * width, width);
                            }
                        }
                    }
                    return img;

                case 59:
                    canRead = false;
                    break;

            }
        }
        // Reached on the trailer byte or end of input without an image.
        return null;
    }

    /**
     * responsible for decompressing a single frame of the gif
     *
     * @param data reader positioned at the LZW minimum code size
     * @param width image width
     * @param height image height
     * @param img output pixel indices
     * @throws IOException if reading fails
     */
    private static void decompress(final DataReader data, final int width, final int height, final byte[] img) throws IOException {

        int lzLen = data.getU8();
        int pi = 0;

        /*
         * Initialize GIF data stream decoder.
         */
        final int dim = width * height;
        final int MAXLEN = 4096;

        // the root codes plus clear and end of information codes must fit in the code table
        if (lzLen >= 12) {
            throw new IOException("Invalid LZW minimum code size " + lzLen);
        }
        int[] prefix = new int[MAXLEN];
        // pixels is a stack: each code's string is pushed in reverse and popped one pixel per loop
        // pass.
        byte[] suffix, pixels = new byte[MAXLEN + 1], block = new byte[256];

        /*
         * Set up the LZW clear and end of information codes.
         */
        int clear = 1 << lzLen;
        int eoi = clear + 1;
        int avail = clear + 2;
        int old = -1;
        // For example lzLen 8 gives clear 256, end code 257, first free code 258 and 9-bit codes.
        int cLen = lzLen + 1;
        int cMask = (1 << cLen) - 1;

        suffix = setSuffixes(clear);

        int i = 0;
        int bi = 0;
        int top = 0;
        int first = 0;
        int count = 0;
        int bits = 0;
        int datum = 0;

        /*
         * GIF image is stored as a series of pixel index blocks.
         */
        while (i < dim) {
            // The stack is empty, so one more code must be read before a pixel can be output.
            if (top == 0) {
                //if top of run is zero, need a new block.
                if (bits < cLen) {
                    // Data sub-blocks are fetched on demand; a zero-length block ends decoding.
                    if (count == 0) {
                        count = getBlock(data, block);

                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    //get next byte in the block.
                    datum += (block[bi] & 0xFF) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                // Get the next code.

                int code = datum & cMask;
                datum >>= cLen;
                bits -= cLen;

                // A code beyond the next free slot cannot be decoded and stops decoding, as does
                // the end code; clear resets the table.
                if ((code > avail || code == eoi) || (code == clear)) {

                    if (code == clear) {
                        cLen = lzLen + 1;
                        cMask = (1 << cLen) - 1;
                        avail = clear + 2;
                        old = -1;
                        continue;
                    }
                    break;
                }

                // New code, so expand the run.

                if (old == -1) {
                    // The first code after a clear is always a root code and adds no table entry.
                    pixels[top++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int cur = code;

                // A code equal to the next free slot refers to the entry being built: the previous
                // string plus its own first pixel.
                if (code == avail) {
                    pixels[top++] = (byte) first;
                    code = old;
                }
                // Follows the prefix chain back to a root code, pushing suffixes last pixel first.
                while (code > clear) {
                    pixels[top++] = suffix[code];
                    code = prefix[code];
                }

                first = suffix[code] & 0xff;

                // Once all 4096 entries are used, decoding stops and the remaining pixels are
                // zeroed.
                if (avail >= MAXLEN) {
                    break;
                }

                prefix[avail] = old;
                suffix[avail] = (byte) first;
                pixels[top++] = (byte) first;
                avail++;

                // Code width grows when the next free code reaches a power of two, for example
                // avail 512 turns mask 511 into 1023 and 10 bits; it never exceeds 12.
                if (((avail & cMask) == 0) && (avail < MAXLEN)) {
                    cLen++;
                    cMask += avail;
                }

                old = cur;
            }
            //pop a pixel off the stack.
            top--;

            //set pixel data.
            img[pi++] = pixels[top];

            i++;
        } //end of while i< dim
        // Truncated or short data leaves the rest of the frame as colour index 0.
        for (i = pi; i < dim; i++) {
            img[i] = 0; // clear missing pixels
        }
    }

    /**
     * set the suffixes for GIF files
     *
     * @param clear the clear code
     * @return suffix table with the root codes filled in
     */
    private static byte[] setSuffixes(final int clear) {
        // Sized to match the 4096-entry prefix table so any valid code indexes it.
        byte[] suffix = new byte[4096];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        return suffix;
    }

    /**
     * Reads next variable length block from input.
     *
     * @param data reader positioned at the block size byte
     * @param block Buffer to read block data to
     *
     * @return number of bytes read
     */
    private static int getBlock(final DataReader data, final byte[] block) throws IOException {

        // A size byte of 0 ends the sub-blocks and returns 0; the maximum of 255 fits the 256-byte
        // buffer.
        int blockSize = data.getU8();
        int n = 0;

        if (blockSize > 0) {
            int cc;
            while (n < blockSize) {
                cc = blockSize - n;
                data.moveTo(data.getPosition() + n);
                for (int j = 0; j < cc; j++) {
                    block[j] = (byte) data.getU8();
                }
                n += cc;
            }
        }
        return n;
    }

}
