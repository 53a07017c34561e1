/*
 * Encodes a BufferedImage as a single-tile, single-layer JPEG 2000 codestream, optionally preceded
 * by JP2 boxes, using the quality from the options to choose between a reversible path and a
 * quantised irreversible one. The stream write derives SIZ, COD and QCD parameters into an Info
 * object and emits the main-header marker segments. writeTile then builds the resolution, band and
 * code-block layout and hands the packed pixels to packetOrdering. For each component that method
 * applies the colour transform, wavelet transform and quantisation, then writes one packet per
 * resolution using Tier1Encoder and encodeTier2. Lists in Info are cleared as each stage finishes.
 */
package com.fenrevia.image.jpeg2000;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.JDeliImageSupport;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.jpeg2000.data.COD;
import com.fenrevia.image.jpeg2000.data.CodeBlock;
import com.fenrevia.image.jpeg2000.data.Info;
import com.fenrevia.image.jpeg2000.data.JpxBitWriter;
import com.fenrevia.image.jpeg2000.data.QCD;
import com.fenrevia.image.jpeg2000.data.SIZ;
import com.fenrevia.image.jpeg2000.data.Subband;
import com.fenrevia.image.jpeg2000.data.TagTree;
import com.fenrevia.image.jpeg2000.data.Tier1Encoder;
import com.fenrevia.image.jpeg2000.data.Tile;
import com.fenrevia.image.jpeg2000.data.TileBand;
import com.fenrevia.image.jpeg2000.data.TileComponent;
import com.fenrevia.image.jpeg2000.data.TileResolution;
import com.fenrevia.image.jpeg2000.data.Trns;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import com.fenrevia.image.jpeg2000.options.Jpeg2000OutputSubtype;
import com.fenrevia.image.utility.ByteWriter;
import com.fenrevia.image.utility.WriterByteBig;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Each instance keeps one options object; the encoding helpers are static and share state only
 * through the Info built per write.
 */
public class Jpeg2000Encoder extends JDeliImage implements Encoder {

    /**
     * Used by the no-argument constructor and whenever null is passed; getEncoderOptions returns
     * this same object, so changes made through it apply to later writes.
     */
    private Jpeg2000EncoderOptions jpeg2000EncoderOptions = new Jpeg2000EncoderOptions();

    static {
        // Initialise JDeli support when it is available on the classpath
        final String imageLib2ClassPath = "com/fenrevia/image/JDeliImageSupport.class";
        final ClassLoader loader = Jpeg2000Encoder.class.getClassLoader();
        // The class file is probed as a resource first, so when it is absent nothing is loaded and
        // nothing is printed.
        if (loader.getResource(imageLib2ClassPath) != null) {
            try {
                // The new instance is not kept; any exception from loading or constructing it is
                // printed to standard output and does not stop this class from initialising.
                loader.loadClass("com.fenrevia.image.JDeliImageSupport").getDeclaredConstructor().newInstance();
            } catch (final Exception ex) {
                System.out.println("Unable to instance JDeli " + ex);
            }
        }
    }

    /**
     * Create a Encoder object with the specified settings.
     *
     * @param format EncoderOptions object with the Encoders settings e.g Jpeg2000EncoderOptions
     */
    public Jpeg2000Encoder(final EncoderOptions format) {
        // A null argument keeps the default options; a non-null argument that is not a
        // Jpeg2000EncoderOptions fails here with a ClassCastException.
        if (format != null) {
            this.jpeg2000EncoderOptions = (Jpeg2000EncoderOptions) format;
        }
    }

    /**
     * Create a Encoder object with default settings.
     */
    public Jpeg2000Encoder() {
    }

    /**
     * Return the Jpeg2000Encoders settings
     *
     * @return Jpeg2000EncoderOptions object containing the settings
     */
    public Jpeg2000EncoderOptions getEncoderOptions() {
        return jpeg2000EncoderOptions;
    }

    /**
     * Encode the Image, apply the compression and write to the file
     * The file extension must match the output subtype set in the encoder options.
     *
     * @param image   image to be encoded
     * @param file    the file to encode too
     * @throws IOException if the FileOutputStream throws it
     */
    public void write(final BufferedImage image, final File file) throws IOException {
        JDeliImageSupport.optimiseImage(image);
        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Only the JP2 subtype may use a .jp2 name, compared case-insensitively, and every
            // other subtype must not; the finally block closes the stream even when this check
            // throws.
            final boolean isJp2 = jpeg2000EncoderOptions.getOutputSubtype().equals(Jpeg2000OutputSubtype.JP2);
            if (isJp2 != file.getName().toUpperCase().endsWith(".JP2")) {
                throw new RuntimeException("file ending and Jpeg2000OutputSubtype subtype mismatch");
            }
            // The stream overload makes many small writes, which the BufferedOutputStream batches
            // before they reach the file.
            write(image, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    /**
     * write the image to the output stream as JPEG 2000.
     */
    @Override
    public void write(final BufferedImage image, final OutputStream os) throws IOException {
        JDeliImageSupport.optimiseImage(image);
        // Info holds every derived parameter; its tile map is filled later by writeTile and
        // emptied once the tile data is written.
        final Info info = generateInfo(image, jpeg2000EncoderOptions.getQuality());
        final boolean isJp2 = jpeg2000EncoderOptions.getOutputSubtype().equals(Jpeg2000OutputSubtype.JP2);
        // writeJp2 ends with the header of the codestream box, so every byte written after this
        // line forms that box's content.
        if (isJp2) writeJp2(info, os);

        // Every marker is written high byte first, as the codestream is big-endian throughout.
        int v = 0xFF4F; // SOC marker
        os.write((v >> 8) & 255);
        os.write(v & 255);

        // Main-header segments follow in the fixed order SIZ, COD, QCD; SOT and SOD then open the
        // single tile-part whose packets writeTile writes straight to the stream.
        os.write(initSIZ(info.siz));
        os.write(initCOD(info.cod));
        os.write(initQCD(info.qcd, info.cod));
        os.write(initSOT());
        os.write(initSOD());
        writeTile(image, info, os);
        info.tilesMap.clear();
        os.write(initEOC());
    }

    /**
     * Each box is a four-byte big-endian length then a four-byte type, and each length includes
     * those 8 header bytes. The header box's 30 is its own 8 bytes plus the 22-byte image header
     * box, which is 8 header bytes, 4 each for height and width, 2 for the component count and one
     * each for BPC, C, UnkC and IPR.
     */
    private static void writeJp2(final Info info, final OutputStream os) throws IOException {
        // Write Signature box
        os.write(intToBytes(12));
        // name
        os.write(intToBytes(0x6a502020));
        // content
        os.write(intToBytes(0x0d0a870a));

        // Write File Type box
        os.write(intToBytes(20));
        // Name                                       01234567
        os.write(intToBytes(0x66747970));
        // Brand                                      8,9,10, 11
        os.write(intToBytes(0x6a703220));
        // MinVersion                                 12,13,14,15
        os.write(intToBytes(0x00000000));
        // Compatibility list                         16,17,18,19
        os.write(intToBytes(0x00000000));

        // Write Jp2 Header box

        os.write(intToBytes(30)); // LBox (box size)
        os.write(intToBytes(0x6a703268)); // TBox (box type)

        // Write Image Header box
        os.write(intToBytes(22)); // LBox (box size)
        os.write(intToBytes(0x69686472)); // TBox (box type)

        // Height comes before width here, the reverse of the order used in SIZ.
        os.write(intToBytes(info.siz.Ysiz)); // HEIGHT
        os.write(intToBytes(info.siz.Xsiz)); // WIDTH
        // The component count is a 16-bit field; only its low byte comes from Csiz, which is 1 or
        // 3.
        os.write(0); // NC MSB
        os.write(info.siz.Csiz); // NC
        // Seven is bit count minus one for unsigned 8-bit samples, matching the precision written
        // in SIZ.
        os.write(7); // BPC
        os.write(7); // C
        os.write(0); // Unk_C
        os.write(0); // IPR

        // write Contiguous Codestream box header

        os.write(intToBytes(0)); // LBox 0: box runs to the end of the file
        os.write(intToBytes(0x6a703263)); // TBox (jp2c)
    }

    /**
     * Splits value into four big-endian bytes: 30 gives 0, 0, 0, 30 and 0xFF4F gives 0, 0, 0xFF,
     * 0x4F. The unsigned shift keeps the top byte correct for negative inputs.
     */
    private static byte[] intToBytes(final int value) {
        return new byte[] {
            (byte) ((value) >>> 24),
            (byte) ((value) >>> 16),
            (byte) ((value) >>> 8),
            (byte) (value)
        };
    }

    /**
     * Sets the image quality of Encoded image
     *
     * @deprecated This method exists for backwards compatibility. Use the EncoderOptions instead.
     * @param percentage Level of quality; 100 is best
     */
    @Deprecated
    public void setQuality(final int percentage) {
        // Writes into the shared options object, so the new value applies to the next write and
        // shows through getEncoderOptions.
        jpeg2000EncoderOptions.setQuality(percentage);
    }

    /**
     * Returns the image quality of Encoded image
     *
     * @return Level of quality; 100 is best
     * @deprecated This method exists for backwards compatibility. Use the EncoderOptions instead.
     */
    @Deprecated
    public int getQuality() {
        return jpeg2000EncoderOptions.getQuality();
    }

    /**
     * The tile size equals the image size, so the codestream always holds exactly one tile.
     */
    private static Info generateInfo(final BufferedImage image, final int quality) {
        final Info info = new Info();
        final SIZ siz = new SIZ();
        final int nComp = image.getColorModel().getNumComponents();
        // A colour model with three or more components, including one with alpha, is encoded as
        // three components and alpha is not written; fewer than three become one component.
        siz.Csiz = nComp >= 3 ? 3 : 1;
        siz.Xsiz = image.getWidth();
        siz.Ysiz = image.getHeight();
        siz.XTsiz = image.getWidth();
        siz.YTsiz = image.getHeight();
        siz.precisionInfo = new int[siz.Csiz][3];
        for (int i=0; i<siz.Csiz; i++) {
            // Stores bit count minus one, so every component is 8-bit unsigned; componentTransform
            // also uses this value as its shift exponent.
            siz.precisionInfo[i][0] = 7;
            siz.precisionInfo[i][1] = 1;
            siz.precisionInfo[i][2] = 1;
        }
        info.siz = siz;

        final COD cod = new COD();
        cod.nLayers = 1;
        // The multiple-component transform flag is set exactly when there are three components,
        // matching componentTransform's choice of RCT or ICT.
        cod.multiCompTransform = (siz.Csiz == 3) ? 1 : 0;
        cod.nDecompLevel = 1;

        // Starting from one level, each pass halves both sizes and adds a level while both are
        // still above 8, up to 30. For 100x60: 50x30 gives 2, 25x15 gives 3, 12x7 gives 4, and the
        // loop stops because 7 is not above 8. An image 8 or smaller on either side keeps one
        // level.
        int iw = image.getWidth();
        int ih = image.getHeight();
        // add decomposition levels while the lowest resolution is larger than 8
        while (iw > 8 && ih > 8 && cod.nDecompLevel < 30) {
            iw >>= 1;   // divide by 2
            ih >>= 1;   // divide by 2
            cod.nDecompLevel++;
        }
        // Exponent 6 gives 64x64 code-blocks, which encodeTier2 assumes when it counts blocks per
        // band.
        cod.xcb = 6;
        cod.ycb = 6;

        // Only quality 100 selects the reversible transform (1), which quantize leaves
        // unquantised; every other value takes the irreversible path (0) with steps derived from
        // the quality.
        cod.transformation = (quality == 100) ? 1 : 0;
        info.cod = cod;

        info.qcd = getQCD(cod, quality);
        return info;
    }

    /**
     * Holds one entry for LL plus three per decomposition level, in the position order that
     * quantize walks the subband list.
     */
    private static QCD getQCD(final COD cod, final int quality) {
        final QCD qcd = new QCD();
        qcd.hasScalar = true;
        // The guard-bit count lands in the top three bits of the QCD style byte in initQCD.
        qcd.guardBits = 2;

        qcd.quantBits = 0;
        qcd.exponentB = new int[(cod.nDecompLevel * 3) + 1];
        qcd.mantissaB = new int[(cod.nDecompLevel * 3) + 1];

        final int NL = cod.nDecompLevel;
        int start = 8;

        int p = 0;
        if (cod.transformation == 0) {
            for (int r = 0; r <= NL; r++) {
                // Irreversible exponents are 8 for LL and 9 for every other band, because start is
                // raised once after the LL entry and never again.
                if (r == 0) {
                    qcd.exponentB[p++] = start;
                    start++;
                } else {
                    qcd.exponentB[p++] = start;
                    qcd.exponentB[p++] = start;
                    qcd.exponentB[p++] = start;
                }
            }

            p = 0;
            // Every band shares one mantissa that shrinks as quality rises: quality 75 gives 500,
            // 99 gives 20 and 0 gives 2000, all within the 11 bits initQCD packs them into.
            start = (100 - quality) * 20;

            qcd.mantissaB[0] = start;
            // p advances by three per level so that the three detail entries after LL are filled.
            for (int i = 0; i < NL; i++) {
                qcd.mantissaB[p + 1] = start;
                qcd.mantissaB[p + 2] = start;
                qcd.mantissaB[p + 3] = start;
                p += 3;
            }
        } else {
            // Reversible exponents are 8 for LL and 9, 9, 10 for each level's three bands; the
            // mantissas stay zero because the reversible QCD form carries exponents only.
            for (int r = 0; r <= NL; r++) {
                if (r == 0) {
                    qcd.exponentB[p++] = start;
                } else {
                    qcd.exponentB[p++] = start + 1;
                    qcd.exponentB[p++] = start + 1;
                    qcd.exponentB[p++] = start + 2;
                }
            }
        }
        return qcd;
    }

    /**
     * Lsiz counts everything after the marker, 38 fixed bytes plus 3 per component, so 47 for
     * three components; the array adds 2 for the marker.
     */
    private static byte[] initSIZ(final SIZ siz) {
        final int Lsiz = 38 + (3 * siz.Csiz);
        final byte[] temp = new byte[Lsiz + 2];
        final WriterByteBig buffer = new WriterByteBig(temp);

        buffer.putU16(0xFF51); // SIZ marker
        buffer.putU16(Lsiz);
        // Zero capabilities field.
        buffer.putU16(0);
        buffer.putU32(siz.Xsiz); // image width
        buffer.putU32(siz.Ysiz); // image height
        buffer.putU32(0); // image offset horizontal
        buffer.putU32(0); // image offset vertical
        buffer.putU32(siz.XTsiz); // tile width
        buffer.putU32(siz.YTsiz); // tile height
        buffer.putU32(0); // tile offset horizontal
        buffer.putU32(0); // tile offset vertical
        buffer.putU16(siz.Csiz); // component count
        for (int i = 0; i < siz.Csiz; i++) {
            /*
             * bit   7: 1 signed 0 unsigned
             * bit 0-6: number of bits minus 1
             */
            buffer.putU8(siz.precisionInfo[i][0]);
            // Horizontal and vertical separation of 1, so no component is subsampled.
            buffer.putU8(1);
            buffer.putU8(1); // 0 => 1 pitch
        }

        return temp;
    }

    /**
     * Lcod counts the length field plus ten parameter bytes; the array adds 2 for the marker. The
     * CPRL order written below matches packetOrdering, which finishes every resolution of one
     * component before starting the next.
     */
    private static byte[] initCOD(final COD cod) {
        final int Lcod = 12;
        final byte[] temp = new byte[Lcod + 2];
        final WriterByteBig buffer = new WriterByteBig(temp);

        buffer.putU16(0xFF52); // COD marker
        buffer.putU16(12); // Lcod
        // coding style for all components
        /*
         * 0	no precincts
         * bit 1: 1 precincts
         * 2	SOP marker segments can be used
         * 3	EPH marker symbols can be used
         */
        buffer.putU8(0);
        /*
         * progression order
         * 0		LRCP
         * 1 RLCP
         * 2 RPCL
         * 3 PCRL
         * 4 CPRL
         */
        buffer.putU8(4);
        // One layer, matching the all-zero layer tree in encodeTier2.
        buffer.putU16(cod.nLayers); // number of quality layers
        buffer.putU8(cod.multiCompTransform);
        buffer.putU8(cod.nDecompLevel);
        // The field stores the exponent minus 2, so 6 is written as 4.
        buffer.putU8(cod.xcb - 2); // xcb
        buffer.putU8(cod.ycb - 2); // ycb
        // Zero leaves every code-block style flag off.
        buffer.putU8(0); // cbs
        buffer.putU8(cod.transformation);
        return temp;
    }

    /**
     * Lengths exclude the marker: the expounded form has 3 bytes plus 2 per band, giving 5 + 6NL,
     * and the reversible form 3 plus 1 per band, giving 4 + 3NL; for NL 4 these are 29 and 16.
     */
    private static byte[] initQCD(final QCD qcd, final COD cod) {
        final byte[] temp;
        final WriterByteBig buffer;
        int Lqcd;
        if (cod.transformation == 0) { // scalar_expounded
            Lqcd = 5 + (6 * cod.nDecompLevel);
            temp = new byte[Lqcd + 2];
            buffer = new WriterByteBig(temp);

            buffer.putU16(0xFF5C); // QCD marker
            // 5+(6*NL)
            buffer.putU16(Lqcd);
            // With two guard bits the style byte is 0x42; each band then takes 16 bits, the
            // exponent in the top 5 and the mantissa in the low 11, so exponent 9 with mantissa
            // 500 gives 18932.
            buffer.putU8((qcd.guardBits << 5) | 2); // scalar_expounded: 2
            for (int i = 0; i < qcd.exponentB.length; i++) {
                buffer.putU16((qcd.exponentB[i] << 11) | qcd.mantissaB[i]);
            }
        } else { // reversible
            Lqcd = 4 + (3 * cod.nDecompLevel);
            temp = new byte[Lqcd + 2];
            buffer = new WriterByteBig(temp);

            buffer.putU16(0xFF5C); // QCD marker
            // 4+(3*NL)
            buffer.putU16(Lqcd);
            buffer.putU8(qcd.guardBits << 5);
            for (int i = 0; i < qcd.exponentB.length; i++) {
                // One byte per band with the exponent in the top 5 bits, so 10 becomes 80.
                buffer.putU8(qcd.exponentB[i] << 3);
            }
        }
        return temp;
    }

    /**
     * Tile-part header for tile 0 with Psot 0, part index 0 and one part in total. Psot 0 leaves
     * the tile-part length unstated so it runs to EOC, which lets the packets stream out without
     * being measured first.
     */
    private static byte[] initSOT() {
        final int Lsot = 10;
        final byte[] temp = new byte[Lsot + 2];
        final WriterByteBig buffer = new WriterByteBig(temp);
        buffer.putU16(0xFF90); // SOT marker
        buffer.putU16(Lsot);
        buffer.putU16(0);
        buffer.putU32(0);
        buffer.putU8(0);
        buffer.putU8(1);
        return temp;
    }

    /**
     * SOD and EOC are bare two-byte markers with no length field.
     */
    private static byte[] initSOD() {
        final byte[] temp = new byte[2];
        final WriterByteBig buffer = new WriterByteBig(temp);
        buffer.putU16(0xFF93); // SOD marker
        return temp;
    }

    private static byte[] initEOC() {
        final byte[] temp = new byte[2];
        final WriterByteBig buffer = new WriterByteBig(temp);
        buffer.putU16(0xFFD9); // EOC marker
        return temp;
    }

    /**
     * generateTileMap must run first, because updateTcTrTbCb reads tile 0 from the map it fills.
     */
    private static void writeTile(final BufferedImage image, final Info info, final OutputStream os) throws IOException {
        final int NL = info.cod.nDecompLevel;
        final int nComp = info.siz.Csiz;

        info.generateTileMap();

        // Update tile-component, -resolution, -band, and -CodeBlock
        updateTcTrTbCb(info);

        final Tile tile = info.tilesMap.get(0);

        final int dim = image.getWidth() * image.getHeight();
        final int[] pixels = new int[dim];
        // One packed int per pixel; the transforms read red from the low byte, green from the next
        // and blue from the third.
        Info.getComponentAsABGR(image, pixels);

        packetOrdering(pixels, info, tile, NL, nComp, os);
    }

    /**
     * Fills floats with component c of the level-shifted image. Without three components each
     * whole pixel value is lowered by 1 << sizBps, which is 128 for the 7 stored in SIZ, so 200
     * becomes 72.
     */
    private static void componentTransform(final int[] pixels, final float[] floats, final boolean reversible, final int sizBps, final int nComp, final int c) {
        if (nComp == 3) {
            if (reversible) {
                forwardShiftRCT(pixels, floats, sizBps, c);
            } else {
                forwardShiftICT(pixels, floats, sizBps, c);
            }
        } else {
            final int multi = 1 << sizBps;
            final int dim = pixels.length;
            for (int i = 0; i < dim; i++) {
                floats[i] = pixels[i] - multi;
            }
        }
    }

    /**
     * For each component it transforms the pixels, runs the forward wavelet, quantises, and hands
     * each subband's coefficients to the matching tile band by position. Then, for each
     * resolution, it encodes the code-blocks and writes one packet: header bits followed by the
     * code-block bytes.
     */
    private static void packetOrdering(final int[] pixels, final Info info, final Tile tile, final int NL, final int nComp, final OutputStream stream) throws IOException {
        // Declared outside the loops and reset to 0 after each component.
        int r = 0;

        final int iw = info.siz.Xsiz;
        final int ih = info.siz.Ysiz;
        final boolean reversible = info.cod.transformation == 1;

        // One buffer serves every component; componentTransform overwrites all of it each time.
        final float[] floats = new float[iw * ih];

        final int sizBps = info.siz.precisionInfo[0][0];  // WARNING: we assume there all components have same Bit per samples

        for (int c = 0; c < nComp; c++) {
            final TileComponent tc = tile.components.get(c);
            tc.floats = floats;

            // component transform here
            componentTransform(pixels, floats, reversible, sizBps, nComp, c);

            // The list has 3NL + 1 entries, which must line up by index with the tile bands built
            // in updateTcTrTbCb and with the QCD arrays.
            final List<Subband> coefs = Trns.getForward(tc.floats, iw, ih, NL, reversible);
            quantize(coefs, info.qcd, reversible);

            //start rebuild component
            int cc = 0;
            // Bands are walked in build order: LL at resolution 0, then the type 2, 1 and 3 bands
            // of each higher resolution.
            for (final TileResolution tcr : tc.resolutions) {
                for (final TileBand tb : tcr.tileBands) {
                    final Subband sb = coefs.get(cc);
                    tb.floats = sb.floats;
                    tb.eb = sb.eb;
                    tb.ub = sb.ub;
                    cc++;
                }
            }
            coefs.clear();
            tc.floats = null;
            //end rebuild component

            for (; r <= NL; r++) {
                final TileResolution tr = tc.resolutions.get(r);
                // Header bits gather here while code-block bytes collect in byteWriter, because
                // the whole header must precede the body.
                final JpxBitWriter bw = new JpxBitWriter();
                bw.putBit(1); // non-empty packet

                final ByteWriter byteWriter = new ByteWriter();

                for (final TileBand tb : tr.tileBands) {

                    for (final CodeBlock cb : tb.codeBlocks) {
                        // Tier-1 coding of every block in the band must finish before encodeTier2
                        // reads its pass count, zero bit-planes and data.
                        final Tier1Encoder tier1 = new Tier1Encoder(info, tb, cb);
                        tier1.encode();
                    }

                    encodeTier2(tb, bw, byteWriter);

                    // Releases this band's blocks and coefficients once its share of the packet is
                    // written.
                    tb.codeBlocks.clear();
                    tb.floats = null;
                }
                // Completes the header before its bp bytes are copied out, followed by the body
                // bytes.
                bw.end();
                stream.write(bw.data, 0, bw.bp);
                stream.write(byteWriter.data, 0, byteWriter.bp);
                tr.tileBands.clear();
            }
            tc.resolutions.clear();
            r = 0;
        }

        info.tilesMap.clear();
    }

    /**
     * Resolution r covers the component scaled down by 2^(NL-r) and rounded up, so for x1 100 and
     * NL 4, resolution 2 reaches 25.
     */
    private static void updateTcTrTbCb(final Info info) {
        final Tile tile = info.tilesMap.get(0);
        tile.qcd = info.qcd;
        tile.cod = info.cod;
        // update tile-component, -resolution, -band, and -CodeBlock
        final int NL = tile.cod.nDecompLevel;
        final int xcb = tile.cod.xcb;
        final int ycb = tile.cod.ycb;

        for (final TileComponent tc : tile.components) {
            for (int r = 0; r <= NL; r++) { // calculate for each tile-resolution
                //precinct define
                final int ppx = 15;
                final int ppy = 15;
                //codeblock define
                final int xcb_ = r == 0 ? Math.min(xcb, ppx) : Math.min(xcb, ppx - 1);
                final int ycb_ = r == 0 ? Math.min(ycb, ppy) : Math.min(ycb, ppy - 1);

                final TileResolution tr = new TileResolution();
                final int NL_R2 = 1 << (NL - r);
                tr.x0 = (int) Math.ceil((1d * tc.x0) / NL_R2);
                tr.x1 = (int) Math.ceil((1d * tc.x1) / NL_R2);
                tr.y0 = (int) Math.ceil((1d * tc.y0) / NL_R2);
                tr.y1 = (int) Math.ceil((1d * tc.y1) / NL_R2);

                // Reuses the decoder's precinct routine with these bounds and exponents.
                Jpeg2000Decoder.updatePrecinctInfo(tr, r, ppx, ppy);

                // Resolution 0 holds only LL, scaled by 2^NL; each higher resolution adds three
                // detail bands at level n = NL + 1 - r.
                if (r == 0) {
                    //update tile-band
                    final int powN = 1 << (NL);

                    TileBand tb = new TileBand((byte) 0);
                    tb.x1 = (int) Math.abs(Math.ceil((1d * tc.x1) / powN));
                    tb.y1 = (int) Math.abs(Math.ceil((1d * tc.y1) / powN));
                    tr.tileBands.add(tb);
                    //update Code-Block in tile-band
                    Info.updateCodeBlocks(tr, tb, xcb_, ycb_);
                } else {
                    // On an offset axis a band reaches ceil((x1 - 2^(n-1)) / 2^n), and on the
                    // other ceil(x1 / 2^n). With x1 100 at n 1 both give 50; with x1 101 they give
                    // 50 and 51.
                    final int n = NL + 1 - r;
                    final int powN = 1 << n;
                    final int powM = 1 << (n - 1);
                    // Type 2 is offset horizontally, type 1 vertically and type 3 on both axes,
                    // added in that order, which packetOrdering relies on.
                    TileBand tb = new TileBand((byte) 2);
                    tb.x1 = (int) Math.abs(Math.ceil((1d * tc.x1 - powM) / powN));
                    tb.y1 = (int) Math.abs(Math.ceil((1d * tc.y1) / powN));
                    tr.tileBands.add(tb);
                    Info.updateCodeBlocks(tr, tb, xcb_, ycb_);

                    tb = new TileBand((byte) 1);
                    tb.x1 = (int) Math.abs(Math.ceil((1d * tc.x1) / powN));
                    tb.y1 = (int) Math.abs(Math.ceil((1d * tc.y1 - powM) / powN));
                    tr.tileBands.add(tb);
                    Info.updateCodeBlocks(tr, tb, xcb_, ycb_);

                    tb = new TileBand((byte) 3);
                    tb.x1 = (int) Math.abs(Math.ceil((1d * tc.x1 - powM) / powN));
                    tb.y1 = (int) Math.abs(Math.ceil((1d * tc.y1 - powM) / powN));
                    tr.tileBands.add(tb);
                    Info.updateCodeBlocks(tr, tb, xcb_, ycb_);
                }
                tc.resolutions.add(tr);
            }
        }
    }

    //Forward irreversible component transformation
    private static void forwardShiftICT(final int[] pixels, final float[] floats, final int bps, final int c) {
        // Computes only output component c from the level-shifted channels, unpacking all three
        // per pixel on every call. Pure white shifts to 127 per channel, giving 127 for component
        // 0 and about 0 for the other two.
        final int len = pixels.length;
        // 1 << 7 is 128, which centres 8-bit samples on zero.
        final int multi = 1 << bps;
        for (int i = 0; i < len; i++) {
            final int v = pixels[i];
            final int r = v & 255; // Mask off high order bits
            final int g = (v >> 8) & 255;
            final int b = (v >> 16) & 255;

            final int i0 = r - multi;
            final int i1 = g - multi;
            final int i2 = b - multi;
            switch (c) {
                case 0:
                    floats[i] = 0.299f * i0 + 0.587f * i1 + 0.114f * i2;
                    break;
                case 1:
                    floats[i] = -0.16875f * i0 - 0.33126f * i1 + 0.5f * i2;
                    break;
                default:
                    floats[i] = 0.5f * i0 - 0.41869f * i1 - 0.08131f * i2;
                    break;
            }
        }
    }

    // Forward reversible component transformation
    private static void forwardShiftRCT(final int[] pixels, final float[] floats, final int bps, final int c) {
        // Component 0 is the floored (R + 2G + B) / 4, and components 1 and 2 are B - G and R - G.
        final int len = pixels.length;
        final int multi = 1 << bps;
        for (int i = 0; i < len; i++) {
            final int v = pixels[i];

            final int r = v & 255;
            final int g = (v >> 8) & 255;
            final int b = (v >> 16) & 255;

            final int i0 = r - multi;
            final int i1 = g - multi;
            final int i2 = b - multi;

            switch (c) {
                case 0:
                    // floorDiv rounds toward negative infinity: shifted (-128, -128, -127) sums to
                    // -511 and gives -128, where plain division would give -127.
                    floats[i] = Math.floorDiv(i0 + 2 * i1 + i2, 4);
                    break;
                case 1:
                    floats[i] = i2 - i1;
                    break;
                default:
                    floats[i] = i0 - i1;
                    break;
            }
        }
    }

    /**
     * Each subband takes its QCD exponent and mantissa by list position; on the reversible path
     * the coefficients are not changed.
     */
    private static void quantize(final List<Subband> coefs, final QCD qcd, final boolean reversible) {
        if (reversible) {
            int a = 0;
            for (final Subband coef : coefs) {
                coef.eb = qcd.exponentB[a];
                coef.ub = qcd.mantissaB[a];
                a++;
            }
        } else {
            int a = 0;
            for (final Subband coef : coefs) {
                coef.eb = qcd.exponentB[a];
                coef.ub = qcd.mantissaB[a];

                // scalar quantization with step size deltaB
                final int rb = 8 + getBandMultiplier(coef.type) - coef.eb;
                final float deltaB = (float) (Math.pow(2, rb) * (1 + (coef.ub / 2048f)));

                final int len = coef.floats.length;
                for (int i = 0; i < len; i++) {
                    float v = coef.floats[i];

                    // The magnitude is divided and truncated, then the sign restored, so -5 with
                    // step 2.488 becomes -2 and anything under one step becomes 0.
                    int sign = v < 0 ? -1 : 1;
                    v = v < 0 ? -v : v;

                    coef.floats[i] = sign * (int) (v / deltaB);
                }
                a++;
            }
        }
    }

    /**
     * Band gain as a power of two; any type other than 0 and 3 gets 1.
     */
    private static int getBandMultiplier(final int type) {
        switch (type) {
            case 0: // LL
                return 0;
            case 3: // HH
                return 2;
            default:
                return 1;
        }
    }

    // Writes the packet header for the band's code-blocks and appends their coded data
    private static void encodeTier2(final TileBand tb, final JpxBitWriter bw, final ByteWriter packetData) {
        // Band size over 64 gives the block grid, read from the list in row-major order, so the
        // list must hold numX * numY blocks in that order; a 100 by 50 band gives 2 by 1.
        final int tbw = tb.x1 - tb.x0;
        final int tbh = tb.y1 - tb.y0;
        final int numX = (int) Math.ceil(1d * tbw / 64);
        final int numY = (int) Math.ceil(1d * tbh / 64);
        final int cbDim = numX * numY;
        // All layer values stay zero, so every block joins the single layer; the zero tree codes
        // each block's count of missing bit-planes.
        final int[] layers = new int[cbDim];
        final int[] zeros = new int[cbDim];
        int pos = 0;
        for (int m = 0; m < numY; m++) {
            for (int n = 0; n < numX; n++) {
                final CodeBlock cb = tb.codeBlocks.get(pos);
                zeros[pos] = cb.zeroBitPlanes;
                pos++;
            }
        }
        pos = 0;
        final TagTree layerTree = new TagTree(numY, numX, layers);
        final TagTree zeroTree = new TagTree(numY, numX, zeros);
        for (int m = 0; m < numY; m++) {
            for (int n = 0; n < numX; n++) {
                final CodeBlock cb = tb.codeBlocks.get(pos);

                layerTree.encode(m, n, bw);
                zeroTree.encode(m, n, bw);
                // Per block the header carries inclusion, zero bit-planes, pass count and data
                // length, in that order.
                final int nPasses = cb.block.nCodingPass;

                writeCodingPasses(bw, nPasses);

                // nBP is the bit length of dataLen: 300 needs 9 and 0 needs 0.
                final int dataLen = cb.block.data.length;
                int nBP = 0;
                int t = dataLen;
                while (t > 0) {
                    nBP++;
                    t >>= 1;
                }

                // Lblock grows until Lblock + floor(log2 nPasses) bits can hold the length. For
                // 300 bytes over 10 passes, 3 + 3 is too small and Lblock reaches 6, so the header
                // gets three 1 bits, a 0, then 300 in 9 bits.
                int lblock = 3;
                for (; ; ) {
                    final int cPassLog2 = log2(nPasses);

                    // log2 rounds up, so this comparison turns it into floor(log2 nPasses): 3
                    // passes give 1 and 4 give 2.
                    final int lenBits = (nPasses < 1 << cPassLog2 ? cPassLog2 - 1 : cPassLog2) + lblock;

                    if (lenBits >= nBP) {
                        // Lblock increment indication
                        final int indication = lblock - 3;
                        int i = 0;
                        for (; i < indication; i++) {
                            bw.putBit(1);
                        }
                        bw.putBit(0);
                        // length of the coded data, written in lenBits bits
                        final int bal = lenBits - nBP;
                        // When lenBits exceeds nBP the gap is filled with leading zeros before the
                        // value.
                        for (i = 0; i < bal; i++) bw.putBit(0);
                        bw.putNBit(dataLen, nBP);
                        // Block bytes go to the body in the same order their lengths appear in the
                        // header.
                        packetData.write(cb.block.data);
                        break;
                    }
                    lblock++;
                }
                pos++;
            }
        }
    }

    /**
     * 1 pass is 0, 2 is 10, 3 to 5 are 1100 to 1110 as 0x9 + n in 4 bits, and 6 to 36 are 1111
     * followed by n - 6 in five bits.
     */
    private static void writeCodingPasses(final JpxBitWriter bw, final int nPasses) {
        switch (nPasses) {
            case 1:
                bw.putBit(0);
                break;
            case 2:
                bw.putBit(1);
                bw.putBit(0);
                break;
            case 3:
            case 4:
            case 5:
                bw.putNBit(0x9 + nPasses, 4);
                break;
            default:
                if (nPasses < 37) {
                    bw.putNBit(0x1E0 | (nPasses - 6), 9);
                } else {
                    bw.putNBit(0xFF80 | (nPasses - 37), 9);
                }
                break;
        }
    }

    /**
     * Returns the smallest i with 2^i at least x, so 5 gives 3 and any x up to 1 gives 0.
     */
    private static int log2(final int x) {
        int n = 1;
        int i = 0;
        while (x > n) {
            n <<= 1;
            i++;
        }
        return i;
    }
}
