/*
 * Decodes a Windows Metafile record stream and replays a subset of its drawing records onto a
 * Space, which either renders into an ARGB BufferedImage or builds SVG text. parseHeader must run
 * first: it sets the output size and the origin, and it sizes the object table. parseRecords then
 * walks the records in order. Object-creating records only store their type and offset in that
 * table. Selecting an object seeks back to those parameters and applies them to the Space. Shape
 * records build int path arrays in a shared buffer before handing them to the Space, and
 * SAVEDC/RESTOREDC keep drawing state on a stack.
 */
package com.fenrevia.image.wmf;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.emf.data.DC;
import com.fenrevia.image.emf.data.FM;
import com.fenrevia.image.emf.data.ImageSpace;
import com.fenrevia.image.emf.data.Space;
import com.fenrevia.image.emf.data.SvgSpace;
import com.fenrevia.image.utility.DataByteLittle;
import com.fenrevia.image.utility.DataFileLittle;
import com.fenrevia.image.utility.DataReader;
import com.fenrevia.image.utility.DataWriter;
import com.fenrevia.image.utility.WriterByteLittle;
import com.fenrevia.image.utility.WriterFileBig;
import com.fenrevia.image.wmf.data.WmfObject;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Keeps per-decode state (object table, path buffer, DC stack, window origin, size), so each
 * instance should serve one decode at a time; toSVG creates a fresh instance for this reason.
 */
public class WmfDecoder extends JDeliImage implements Decoder {
    private static final int EOF = 0x0;
    private static final int REALIZEPALETTE = 0x35;
    private static final int SETPALENTRIES = 0x37;

    private static final int SETBKMODE = 0x0102;
    private static final int SETMAPMODE = 0x0103;
    private static final int SETROP2 = 0x0104;
    private static final int SETRELABS = 0x0105;
    private static final int SETPOLYFILLMODE = 0x0106;
    private static final int SETSTRETCHBLTMODE = 0x0107;
    private static final int SETTEXTCHAREXTRA = 0x0108;
    private static final int RESTOREDC = 0x0127;
    private static final int RESIZEPALETTE = 0x0139;
    private static final int DIBCREATEPATTERNBRUSH = 0x0142;
    private static final int SETLAYOUT = 0x0149;
    private static final int SETBKCOLOR = 0x0201;
    private static final int SETTEXTCOLOR = 0x0209;
    private static final int OFFSETVIEWPORTORG = 0x0211;
    private static final int LINETO = 0x0213;
    private static final int MOVETO = 0x0214;
    private static final int OFFSETCLIPRGN = 0x0220;
    private static final int FILLREGION = 0x0228;
    private static final int SETMAPPERFLAGS = 0x0231;
    private static final int SELECTPALETTE = 0x0234;
    private static final int POLYGON = 0x0324;
    private static final int POLYLINE = 0x0325;
    private static final int SETTEXTJUSTIFICATION = 0x020A;
    private static final int SETWINDOWORG = 0x020B;
    private static final int SETWINDOWEXT = 0x020C;
    private static final int SETVIEWPORTORG = 0x020D;
    private static final int SETVIEWPORTEXT = 0x020E;
    private static final int OFFSETWINDOWORG = 0x020F;
    private static final int SCALEWINDOWEXT = 0x0410;
    private static final int SCALEVIEWPORTEXT = 0x0412;
    private static final int EXCLUDECLIPRECT = 0x0415;
    private static final int INTERSECTCLIPRECT = 0x0416;
    private static final int ELLIPSE = 0x0418;
    private static final int FLOODFILL = 0x0419;
    private static final int FRAMEREGION = 0x0429;
    private static final int ANIMATEPALETTE = 0x0436;
    private static final int TEXTOUT = 0x0521;
    private static final int POLYPOLYGON = 0x0538;
    private static final int EXTFLOODFILL = 0x0548;
    private static final int RECTANGLE = 0x041B;
    private static final int SETPIXEL = 0x041F;
    private static final int ROUNDRECT = 0x061C;
    private static final int PATBLT = 0x061D;
    private static final int SAVEDC = 0x001E;
    private static final int PIE = 0x081A;
    private static final int STRETCHBLT = 0x0B23;
    private static final int ESCAPE = 0x0626;
    private static final int INVERTREGION = 0x012A;
    private static final int PAINTREGION = 0x012B;
    private static final int SELECTCLIPREGION = 0x012C;
    private static final int SELECTOBJECT = 0x012D;
    private static final int SETTEXTALIGN = 0x012E;
    private static final int ARC = 0x0817;
    private static final int CHORD = 0x0830;
    private static final int BITBLT = 0x0922;
    private static final int EXTTEXTOUT = 0x0A32;
    private static final int SETDIBTODEV = 0x0D33;
    private static final int DIBBITBLT = 0x0940;
    private static final int DIBSTRETCHBLT = 0x0B41;
    private static final int STRETCHDIB = 0x0F43;
    private static final int DELETEOBJECT = 0x01F0;
    private static final int CREATEPALETTE = 0x00F7;
    private static final int CREATEPATTERNBRUSH = 0x01F9;
    private static final int CREATEPENINDIRECT = 0x02FA;
    private static final int CREATEFONTINDIRECT = 0x02FB;
    private static final int CREATEBRUSHINDIRECT = 0x02FC;
    private static final int CREATEREGION = 0x06FF;

    /**
     * Object table indexed by the record's object index; the header's object count replaces this
     * default 1000-slot array.
     */
    private WmfObject[] objects = new WmfObject[1000];

    // path commands: 0 = move, 1 = line, 4 = close, each move/line followed by x and y
    private final int[] pCmds = new int[32768];
    /**
     * Last path handed to the Space, copied out of pCmds at exactly pc ints so the Space never
     * sees unused buffer slots.
     */
    private int[] path;
    /**
     * Count of ints queued in pCmds; moveTo and lineTo leave it non-zero, so their commands are
     * drawn as part of the next shape that copies the buffer.
     */
    private int pc;

    /**
     * Snapshots pushed by SAVEDC and popped by RESTOREDC; an empty stack makes RESTOREDC do
     * nothing.
     */
    private final ArrayDeque<DC> dcStack = new ArrayDeque<>();

    /**
     * Defaults used when the header has no bounds block; read() creates its image at this size.
     */
    private int width = 1000;
    private int height = 1000;
    /**
     * Left and top of the header bounds, or 0 when there is no bounds block.
     */
    private int x, y;

    float[][] lbb = FM.getIdentity();

    /**
     * Window origin from SETWINDOWORG; it only affects drawing through the next SETWINDOWEXT, so
     * the origin record must come first to be applied.
     */
    private int wox, woy;

    /**
     * Convert from a WMF file to a BufferedImage
     * @param file WMF as File
     * @return BufferedImage
     * @throws IOException
     */
    @Override
    public BufferedImage read(final File file) throws IOException {
        // The header must be parsed before the image is created, because it sets width and height.
        final DataReader wmf = new DataFileLittle(file);
        parseHeader(wmf);

        // ARGB starts fully transparent, so areas no record paints stay transparent.
        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Space g = new ImageSpace(result);

        parseRecords(wmf, g);
        wmf.close();

        return result;
    }

    /**
     * Convert from a WMF byte[] to a BufferedImage
     * @param data byte[]
     * @return BufferedImage
     * @throws Exception
     */
    @Override
    public BufferedImage read(final byte[] data) throws Exception {
        final DataReader wmf = new DataByteLittle(data);
        parseHeader(wmf);

        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Space g = new ImageSpace(result);
        // Row 2 of the matrix holds the translation, as in setwindowext, so the header's left and
        // top are placed there before any record is replayed.
        float[][] ctm = g.getMatrix();
        ctm[2][0] = x;
        ctm[2][1] = y;

        parseRecords(wmf, g);
        wmf.close();
        return result;
    }

    /**
     * Read dimensions of a WMF
     * @param wmf WMF as File
     * @return Dimensions as Rectangle
     * @throws Exception
     */
    @Override
    public Rectangle readDimension(final File wmf) throws Exception {
        // Only the header is read, so record data is never touched for a size query.
        final DataReader data = new DataFileLittle(wmf);
        parseHeader(data);
        data.close();
        return new Rectangle(width, height);
    }

    /**
     * Read dimensions of a WMF
     * @param wmf WMF as byte[]
     * @return Dimensions as Rectangle
     * @throws Exception
     */
    @Override
    public Rectangle readDimension(final byte[] wmf) throws Exception {
        // Same header-only parse as the File variant, on an in-memory buffer.
        final DataReader data = new DataByteLittle(wmf);
        parseHeader(data);
        return new Rectangle(width, height);
    }

    /**
     * Convert a WMF to SVG
     * @param emf Input WMF File
     * @param svg Output SVG File
     * @throws IOException
     */
    public static void toSVG(final File emf, final File svg) throws IOException {
        // The SVG text builds up in the StringBuilder while records replay, and is written only
        // after g.close().
        final DataReader wmf = new DataFileLittle(emf);
        final StringBuilder sb = new StringBuilder();
        final Space g = new SvgSpace(sb);

        WmfDecoder emfDecoder = new WmfDecoder();
        emfDecoder.parseHeader(wmf);
        emfDecoder.parseRecords(wmf, g);
        g.close();
        final WriterFileBig fw = new WriterFileBig(svg);
        // getBytes() encodes with the platform default charset.
        fw.write(sb.toString().getBytes());
        fw.close();
    }

    /**
     * Convert a WMF to SVG
     * @param srcInputStream WMF as FileInputStream
     * @param svg SVG as FileOutputStream
     * @throws IOException
     */
    public static void toSVG(final FileInputStream srcInputStream, final FileOutputStream svg) throws IOException {
        // The stream is copied into a temporary file so the file-based reader can seek freely, and
        // that file is deleted after conversion.
        final File emf = File.createTempFile("idr", "wmf");
        try (final BufferedInputStream is = new BufferedInputStream(srcInputStream);
             final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(emf))) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] b = new byte[srcInputStream.available()];
            is.read(b);
            os.write(b);
        }

        final DataReader wmf = new DataFileLittle(emf);
        final StringBuilder sb = new StringBuilder();
        final Space g = new SvgSpace(sb);
        final WmfDecoder emfDecoder = new WmfDecoder();
        emfDecoder.parseHeader(wmf);
        emfDecoder.parseRecords(wmf, g);
        g.close();
        final WriterFileBig fw = new WriterFileBig(svg);
        fw.write(sb.toString().getBytes());
        fw.close();
        emf.delete();
    }

    /**
     * Parse the WMF dimensions and number of objects
     *
     * @param wmf
     * @throws java.io.IOException
     */
    private void parseHeader(final DataReader wmf) throws IOException {
        // Both branches leave the reader just past the first four bytes of the following header:
        // in the matched branch the two trailing getU16 calls consume them, otherwise dw already
        // did.
        int dw = wmf.getU32();
        if (dw == 0x9ac6cdd7) {
            wmf.getU16();
            // Bounds are signed 16-bit values, so the cast keeps negative coordinates; for example
            // left -100 and right 900 give width 1000.
            x = (short) wmf.getU16();
            y = (short) wmf.getU16();
            int x2 = (short) wmf.getU16();
            int y2 = (short) wmf.getU16();
            wmf.getU16();
            width = x2 - x;
            height = y2 - y;
            wmf.skip(6);
            wmf.getU16();
            wmf.getU16();
        }
        // Skips two bytes, reads a 32-bit value, then reads the object count, leaving the reader 6
        // bytes before the first record.
        wmf.skip(2);
        wmf.getU32();
        int n = wmf.getU16();
        // A count of 0 gives an empty table, and every later create and select record is then
        // ignored.
        objects = new WmfObject[n];
        wmf.skip(6);
    }

    /**
     * Read through the byte code, parse and draw the records using the Space g
     *
     * @param wmf
     * @param g
     * @throws IOException
     */
    private void parseRecords(final DataReader wmf, final Space g) throws IOException {

        int n, s;

        boolean canRead = true;

        // Stops on an EOF record or when the position reaches the end of the data.
        while (canRead && wmf.getPosition() < wmf.getLength()) {
            n = wmf.getPosition();
            // The size field counts 16-bit words, so the left shift turns it into bytes; a size of
            // 3 gives s = 6, which covers exactly the size and function fields.
            s = wmf.getU32() << 1;
            int c = wmf.getU16();

            switch (c) {
                case EOF:
                    canRead = false;
                    break;
                case CREATEPALETTE:
                case CREATEBRUSHINDIRECT:
                case CREATEFONTINDIRECT:
                case CREATEPATTERNBRUSH:
                case CREATEPENINDIRECT:
                case CREATEREGION:
                    // Only the record's type and start offset are stored; parameters are read
                    // later, when the object is selected.
                    createObject(c, n);
                    break;
                case SELECTCLIPREGION:
                case SELECTPALETTE:
                case SELECTOBJECT:
                    // SELECTCLIPREGION and SELECTPALETTE share this path, which resolves each
                    // index through the same object table.
                    selectObject(wmf, g);
                    break;
                case RESTOREDC:
                    restoreDC(wmf, g);
                    break;
                case DELETEOBJECT:
                    deleteObject(wmf);
                    break;
                case SAVEDC:
                    saveDC(g);
                    break;
                case SETWINDOWEXT:
                    setwindowext(wmf, g);
                    break;
                case SETWINDOWORG:
                    setwindoworg(wmf, g);
                    break;
                case LINETO:
                    lineTo(wmf);
                    break;
                case MOVETO:
                    moveTO(wmf);
                    break;
                case POLYLINE:
                    polyline(wmf, g);
                    break;
                case POLYGON:
                    polygon(wmf, g);
                    break;
                case POLYPOLYGON:
                    polyPolygon(wmf, g);
                    break;
                case ELLIPSE:
                    ellipse(wmf, g);
                    break;
                case ROUNDRECT:
                    roundRectangle(wmf, g);
                    break;
                case RECTANGLE:
                    rectangle(wmf, g);
                    break;
                case SETPIXEL:
                    setpixel(wmf, g);
                    break;
                case EXTTEXTOUT:
                    exttextout(wmf, g);
                    break;
                case SETTEXTCOLOR:
                    setTextColor(wmf, g);
                    break;
                case TEXTOUT:
                    textout(wmf, g);
                    break;
                case STRETCHDIB:
                    stretchdib(wmf, g);
                    break;
                // Unlisted record types are skipped without effect, because the reposition below
                // jumps over their parameters.
                default:
                    break;

            }

            // A zero or negative size would never advance the reader, so it ends the loop; a
            // doubled size that overflows to zero or a negative value ends it too.
            if (s <= 0) {
                break;
            }
            // Repositioning from the record start makes parsing independent of how many bytes a
            // handler consumed, or of whether selectObject moved the reader elsewhere.
            wmf.moveTo(n + s);
        }

    }

    /**
     * Uses the lowest free slot, so an index freed by deleteObject is the next one reused; when
     * all slots are full the new object is dropped.
     */
    private void createObject(int type, int offset) {
        int op = 0;
        while (op < objects.length && objects[op] != null) {
            op++;
        }
        if (op >= objects.length) {
            return;
        }
        objects[op] = new WmfObject(type, offset);
    }

    private void deleteObject(DataReader wmf) throws IOException {
        // Indices past the table are ignored, and deleting an empty slot is harmless.
        int pos = wmf.getU16();
        if (pos < objects.length) {
            objects[pos] = null;
        }
    }

    /**
     * Out-of-range or empty indices are ignored, which leaves the current drawing state unchanged.
     */
    private void selectObject(final DataReader wmf, final Space g) throws IOException {
        final int cp = wmf.getU16();
        if (cp >= objects.length) {
            return;
        }
        final WmfObject obj = objects[cp];
        if (obj == null) {
            return;
        }

        // Adding 6 skips the stored record's 4-byte size and 2-byte function fields, so reading
        // starts at its parameters.
        wmf.moveTo(obj.offset + 6);

        int pStyle, pWidth;
        switch (obj.type) {
            case CREATEBRUSHINDIRECT:
                int brushStyle, brushColor;
                brushStyle = wmf.getU16();
                // The first colour byte goes to bits 16–23, the second to bits 8–15 and the third
                // to bits 0–7, with alpha forced opaque.
                brushColor = 0xff000000 | wmf.getU8() << 16 | wmf.getU8() << 8 | wmf.getU8();
                wmf.getU8(); // reserved
                wmf.getU16(); // hatch style
                // Only styles 0 and 1 change the fill; style 1 sets a fully transparent fill
                // colour, and other styles keep the previous fill.
                switch (brushStyle) {
                    case 0: //Solid
                        g.setFC(brushColor);
                        break;
                    case 1: //null
                        g.setFC(0x00000000);
                        break;
                    default:
                        break;

                }
                break;
            case CREATEPATTERNBRUSH:
                break;
            case CREATEFONTINDIRECT:
                // The height is read as a signed short and made positive, so -12 and 12 both give
                // size 12.
                int fontSize = Math.abs((short) wmf.getU16());
                wmf.getU16(); // width
                wmf.getU16(); // escapement
                wmf.getU16(); // orientation
                int weight = wmf.getU16();
                wmf.getU8(); // italic
                wmf.getU8(); // underline
                wmf.getU8(); // strike out
                wmf.getU8(); // charset
                wmf.skip(4);

                // Only a weight of exactly 700 counts as bold; 600 or 800 render as regular.
                boolean bold = (weight == 700);

                final StringBuilder sb = new StringBuilder();
                // The face name is read for at most 32 bytes or up to the first zero byte, with
                // each byte widened directly to a char.
                for (int i = 0; i < 32; i++) {
                    int c = wmf.getU8();
                    if (c == 0) {
                        break;
                    }
                    sb.append((char) c);
                }

                final String fontName = sb.toString();

                // An empty name leaves the current font untouched.
                if (!fontName.isEmpty()) {
                    g.font(fontName, Math.abs(fontSize), bold ? 1 : 0);
                }
                break;
            case CREATEPALETTE:
                break;
            case CREATEPENINDIRECT:
                // Style and width are applied before the colour is read; the two bytes skipped sit
                // between the width and the colour.
                pStyle = wmf.getU16();
                pWidth = wmf.getU16();
                wmf.skip(2);
                g.sStyle(pStyle);
                g.setSW(pWidth);
                int penColor = 0xff000000 | wmf.getU8() << 16 | wmf.getU8() << 8 | wmf.getU8();
                wmf.getU8(); // reserved
                g.setSC(penColor);
                break;
            case CREATEREGION:
                break;
            default:
                break;
        }
    }

    /**
     * Captures fill, stroke and text colours, matrix, font name, size and design so RESTOREDC can
     * reinstate them together.
     */
    private void saveDC(final Space g) {
        DC dc = new DC();
        dc.fc = g.getFC();
        dc.sc = g.getSC();
        dc.fontC = g.getFontC();
        dc.mm = g.getMatrix();
        dc.fontName = g.getFontName();
        dc.fontSize = g.getFontSize();
        dc.design = g.getDesign();
        dcStack.push(dc);
    }

    /**
     * The saved-state index is read only when the stack is non-empty, which is fine because
     * parseRecords repositions by record size afterwards.
     */
    private void restoreDC(DataReader wmf, Space g) throws IOException {
        if (!dcStack.isEmpty()) {
            // negative values restore relative to the current state
            int loc = (short) wmf.getU16();
            DC dc = dcStack.pop();

            // Each step past -1 pops one more entry: -3 pops three snapshots in total and restores
            // the oldest, while 0, positive values and -1 restore the most recent one.
            while (loc < -1 && !dcStack.isEmpty()) {
                dc = dcStack.pop();
                loc++;
            }

            g.setFC(dc.fc);
            g.setSC(dc.sc);
            g.setFontC(dc.fontC);
            g.setMatrix(dc.mm);
            g.setFontName(dc.fontName);
            g.setFontSize(dc.fontSize);
            g.setDesign(dc.design);
        }
    }

    /**
     * Parameters arrive y then x; the segment is only queued and is drawn by whichever shape next
     * flushes the buffer.
     */
    private void lineTo(final DataReader wmf) throws IOException {
        int y = (short) wmf.getU16();
        int x = (short) wmf.getU16();
        // Checking before writing keeps pc within the 32768-int buffer; an overflow raises
        // IOException and aborts the decode.
        checkPathSpace(3);

        pCmds[pc++] = 1;
        pCmds[pc++] = x;
        pCmds[pc++] = y;
    }

    /**
     * Queues a move command with the same y-then-x parameter order as lineTo.
     */
    private void moveTO(final DataReader wmf) throws IOException {
        int y = (short) wmf.getU16();
        int x = (short) wmf.getU16();
        checkPathSpace(3);

        pCmds[pc++] = 0;
        pCmds[pc++] = x;
        pCmds[pc++] = y;
    }

    /**
     * Parameters arrive bottom, right, top, left; the path runs (r,b) to (r,t) to (l,t) to (l,b)
     * and closes, 13 ints in all. For example b=10, r=20, t=0, l=5 gives 0,20,10, 1,20,0, 1,5,0,
     * 1,5,10, 4.
     */
    private void rectangle(DataReader wmf, Space g) throws IOException {
        int b = (short) wmf.getU16();
        int r = (short) wmf.getU16();
        int t = (short) wmf.getU16();
        int l = (short) wmf.getU16();
        checkPathSpace(13);

        pCmds[pc++] = 0;
        pCmds[pc++] = r;
        pCmds[pc++] = b;

        pCmds[pc++] = 1;
        pCmds[pc++] = r;
        pCmds[pc++] = t;

        pCmds[pc++] = 1;
        pCmds[pc++] = l;
        pCmds[pc++] = t;

        pCmds[pc++] = 1;
        pCmds[pc++] = l;
        pCmds[pc++] = b;

        pCmds[pc++] = 4;

        // Copies from index 0, so any moveTo or lineTo commands queued earlier are filled and
        // stroked along with the rectangle.
        path = new int[pc];
        System.arraycopy(pCmds, 0, path, 0, pc);
        pc = 0;

        // Filling first and stroking second keeps the outline on top of the fill.
        g.fPath(path);
        g.sPath(path);
    }

    private void setpixel(final DataReader wmf, final Space g) throws IOException {
        // Unlike the shape records, x is read before y.
        final int x = (short) wmf.getU16();
        final int y = (short) wmf.getU16();
        final int r = x + 1;
        final int t = y + 1;

        // Paints a 1×1 square in the record's colour, filled but not stroked; the fill colour is
        // saved here and restored afterwards so the pixel does not change later fills.
        final int oldColor = g.getFC();
        final int color = 0xff000000 | wmf.getU8() << 16 | wmf.getU8() << 8 | wmf.getU8();
        g.setFC(color);
        checkPathSpace(13);
        pCmds[pc++] = 0;
        pCmds[pc++] = x;
        pCmds[pc++] = y;

        pCmds[pc++] = 1;
        pCmds[pc++] = r;
        pCmds[pc++] = y;

        pCmds[pc++] = 1;
        pCmds[pc++] = r;
        pCmds[pc++] = t;

        pCmds[pc++] = 1;
        pCmds[pc++] = x;
        pCmds[pc++] = t;

        pCmds[pc++] = 4;

        path = new int[pc];
        System.arraycopy(pCmds, 0, path, 0, pc);
        pc = 0;
        g.fPath(path);
        g.setFC(oldColor);
    }

    /**
     * Corners are normalised so the box is valid in any order: x1=30 and x2=10 give x=10 and w=20.
     */
    private static void ellipse(final DataReader wmf, final Space g) throws IOException {
        final int y1 = (short) wmf.getU16();
        final int x1 = (short) wmf.getU16();
        final int y2 = (short) wmf.getU16();
        final int x2 = (short) wmf.getU16();

        final int w = Math.abs(x2 - x1);
        final int h = Math.abs(y2 - y1);

        final int x = Math.min(x1, x2);
        final int y = Math.min(y2, y1);

        g.ellipse(x, y, w, h);
    }

    /**
     * Builds the same four-corner closed path as rectangle from the bottom, right, top, left
     * parameters, then fills and strokes it.
     */
    private void roundRectangle(final DataReader wmf, final Space g) throws IOException {
        final int b = (short) wmf.getU16();
        final int r = (short) wmf.getU16();
        final int t = (short) wmf.getU16();
        final int l = (short) wmf.getU16();
        checkPathSpace(13);

        pCmds[pc++] = 0;
        pCmds[pc++] = r;
        pCmds[pc++] = b;

        pCmds[pc++] = 1;
        pCmds[pc++] = r;
        pCmds[pc++] = t;

        pCmds[pc++] = 1;
        pCmds[pc++] = l;
        pCmds[pc++] = t;

        pCmds[pc++] = 1;
        pCmds[pc++] = l;
        pCmds[pc++] = b;

        pCmds[pc++] = 4;

        path = new int[pc];
        System.arraycopy(pCmds, 0, path, 0, pc);
        pc = 0;

        g.fPath(path);
        g.sPath(path);
    }

    /**
     * Only strokes the path, so the current fill colour has no effect on a polyline.
     */
    private void polyline(final DataReader wmf, final Space g) throws IOException {
        final int pLineCount = (int) wmf.getU16();
        // The count is unsigned, so up to 65535 points are possible; anything over 10922 would
        // exceed the 32768-int buffer and raises IOException.
        checkPathSpace(pLineCount * 3);

        for (int i = 0; i < pLineCount; i++) {
            final int x = (short) wmf.getU16();
            final int y = (short) wmf.getU16();
            // The first point becomes a move and each later point a line, which keeps the polyline
            // separate from anything already in the path.
            pCmds[pc++] = i == 0 ? 0 : 1;
            pCmds[pc++] = x;
            pCmds[pc++] = y;
        }

        strokePath(g);
    }

    private void polygon(final DataReader wmf, final Space g) throws IOException {
        final int pCount = (int) wmf.getU16();
        // The extra slot is for the close command added by closeFigure.
        checkPathSpace(pCount * 3 + 1);

        for (int i = 0; i < pCount; i++) {
            final int x = (short) wmf.getU16();
            final int y = (short) wmf.getU16();
            pCmds[pc++] = i == 0 ? 0 : 1;
            pCmds[pc++] = x;
            pCmds[pc++] = y;
        }

        // closeFigure only adds the close command when at least one point was written.
        closeFigure();
        strokeFillPath(g);
    }

    /**
     * All point counts come before any coordinates, so they are read into ppCount first and the
     * coordinate data is consumed afterwards.
     */
    private void polyPolygon(final DataReader wmf, final Space g) throws IOException {
        final int nPolygons = (int) wmf.getU16();

        int[] ppCount = new int[nPolygons];

        for (int p = 0; p < nPolygons; p++) {
            ppCount[p] = (int) wmf.getU16();
        }
        for (int p = 0; p < nPolygons; p++) {
            int c = 0;
            // The space check runs per polygon, because each polygon is flushed and pc is reset
            // before the next one.
            checkPathSpace(ppCount[p] * 3 + 1);
            for (int i = 0; i < ppCount[p]; i++) {
                final int x = (short) wmf.getU16();
                final int y = (short) wmf.getU16();

                pCmds[pc++] = c == 0 ? 0 : 1;
                pCmds[pc++] = x;
                pCmds[pc++] = y;
                c++;
            }

            // Each polygon is closed and drawn on its own, so the rings are filled as separate
            // shapes rather than as one path with holes.
            closeFigure();
            strokeFillPath(g);
        }
    }

    private void closeFigure() {
        // pc > 2 means at least one three-int command is queued; an empty path gets no close
        // command.
        if (pc > 2) {
            pCmds[pc++] = 4;
        }
    }

    private void checkPathSpace(final int needed) throws IOException {
        // A negative need, such as from an int overflow, is rejected as well as a need too large
        // for the buffer.
        if (needed < 0 || pc + needed > pCmds.length) {
            throw new IOException("Path data exceeds buffer size");
        }
    }

    /**
     * Draws an embedded device-independent bitmap by scaling the current matrix, wrapping the
     * bitmap in a file header for g.bmpImage, and then restoring the matrix.
     */
    private static void stretchdib(final DataReader wmf, final Space g) throws IOException {
        wmf.getU32(); // ternaryRasterOperation;
        wmf.getU16(); // usage
        wmf.getU16(); // source height
        wmf.getU16(); // source width
        // Coordinates come y before x, and the destination and source sizes are skipped.
        int ysrc = (short) wmf.getU16();
        int xsrc = (short) wmf.getU16();
        wmf.getU16(); // destination height
        wmf.getU16(); // destination width
        int y0 = (short) wmf.getU16();
        int x0 = (short) wmf.getU16();

        float[][] cm = g.getMatrix();
        float[][] im = FM.getIdentity();
        // A zero offset leaves that axis at scale 1; for example x0=100 and xsrc=50 give an x
        // scale of 2.0.
        if (x0 != 0) {
            im[0][0] = ((float) x0 * 1.0f) / xsrc;
        }
        if (y0 != 0) {
            im[1][1] = ((float) y0 * 1.0f) / ysrc;
        }
        g.setMatrix(FM.concatenate(cm, im));

        // read the sizes from the DIB header, then rewind to its start
        int hsize = wmf.getU32();
        // Between the two sizes the code reads 4+4+2+2+4 bytes, then skips 16 more, so 40 bytes
        // are consumed in total and the rewind lands back at the start of the bitmap header.
        wmf.getU32();
        wmf.getU32();
        wmf.getU16();
        wmf.getU16();
        wmf.getU32();
        int imgSize = wmf.getU32();
        wmf.skip(4 * 4);
        wmf.moveTo(wmf.getPosition() - 40);

        // Widening to long keeps hsize + imgSize from overflowing before it is compared against
        // the bytes that remain.
        final long remaining = wmf.getLength() - wmf.getPosition();
        if (hsize < 0 || imgSize < 0 || (long) hsize + (long) imgSize > remaining) {
            throw new IOException("DIB size exceeds available data");
        }

        // The whole header of hsize bytes is read, followed by imgSize bytes of pixel data that
        // are assumed to follow it directly.
        final byte[] bHeader = new byte[hsize];
        wmf.read(bHeader);

        final byte[] bData = new byte[imgSize];
        wmf.read(bData);

        // wrap the DIB in a BMP file header
        int totalSize = 14 + bData.length + bHeader.length;
        // The 14-byte file header is a 2-byte signature, the 4-byte total size, 4 zero bytes and
        // the 4-byte pixel offset; hsize 40 with imgSize 1000 gives a total of 1054 and an offset
        // of 54.
        final byte[] output = new byte[totalSize];
        final DataWriter bmpH = new WriterByteLittle(output);
        bmpH.putU16(0x4d42);
        bmpH.putU32(totalSize);
        bmpH.putU32(0);
        bmpH.putU32(14 + bHeader.length);
        bmpH.write(bHeader);
        bmpH.write(bData);
        // The bitmap is drawn at (x0, y0) under the scaled matrix set above.
        g.bmpImage(x0, y0, output);

        // Putting back the matrix fetched before scaling keeps the scaling from affecting later
        // records.
        g.setMatrix(cm);
    }

    /**
     * Copies the queued commands and resets pc, so the next shape starts from an empty buffer.
     */
    private void strokePath(final Space g) {
        path = new int[pc];
        System.arraycopy(pCmds, 0, path, 0, pc);

        pc = 0;

        g.sPath(path);
    }

    /**
     * Same flush as strokePath, but the Space fills and strokes the path.
     */
    private void strokeFillPath(final Space g) {
        path = new int[pc];
        System.arraycopy(pCmds, 0, path, 0, pc);
        pc = 0;
        g.sfPath(path);
    }

    private static void setTextColor(final DataReader wmf, final Space g) throws IOException {
        int fillColor;
        // Byte order matches the brush and pen colours, and the fourth byte is skipped.
        fillColor = 0xff000000 | wmf.getU8() << 16 | wmf.getU8() << 8 | wmf.getU8();
        wmf.skip(1);
        g.setFontC(fillColor);
    }

    /**
     * Reads y, x, the byte length of the string and an options word before the text bytes.
     */
    private static void exttextout(DataReader wmf, Space g) throws IOException {
        int y = (short) wmf.getU16();
        int x = (short) wmf.getU16();
        int size = wmf.getU16();
        int mode = wmf.getU16();

        // Because of operator precedence this tests mode & 6, so an eight-byte block is skipped
        // when either of those two option bits is set.
        if ((mode & 2 + 4) > 0) {
            wmf.skip(8);
        }
        byte[] str = new byte[size];
        wmf.read(str);
        // Bytes are decoded with the platform default charset, and any spacing values after the
        // string are not read.
        g.text(x, y, new String(str));
    }

    /**
     * Here the string comes before its coordinates, so the length must be read first to find y and
     * x.
     */
    private static void textout(DataReader wmf, Space g) throws IOException {
        int len = wmf.getU16();
        byte[] str = new byte[len];
        wmf.read(str);
        int y = (short) wmf.getU16();
        int x = (short) wmf.getU16();
        g.text(x, y, new String(str));
    }

    /**
     * Only stores the origin; it has no visible effect until the next SETWINDOWEXT builds the
     * matrix.
     */
    private void setwindoworg(DataReader wmf, Space g) throws IOException {
        woy = (short) wmf.getU16();
        wox = (short) wmf.getU16();
    }

    /**
     * Replaces the Space matrix with a translation or flip by the window origin followed by a
     * scale that maps the window extent onto the header size.
     */
    private void setwindowext(DataReader wmf, Space g) throws IOException {
        int wey = (short) wmf.getU16();
        int wex = (short) wmf.getU16();
        // The origin cancels out, so w0 is simply |wex| and h0 is |wey|.
        float w0 = Math.abs(wox + wex - wox);
        float h0 = Math.abs(woy + wey - woy);
        // For a width of 800 and wex=1600, sx = 0.5, so 1600 logical units fill the 800-pixel
        // output.
        float sx = (float) width / w0;
        float sy = (float) height / h0;
        float[][] tm = FM.getIdentity();
        // A negative extent mirrors the axis and translates by +wox instead of -wox.
        if (wex < 0) {
            tm[0][0] = -1.0f;
            tm[2][0] = wox;
        } else {
            tm[0][0] = 1.0f;
            tm[2][0] = -wox;
        }
        if (wey < 0) {
            tm[1][1] = -1.0f;
            tm[2][1] = woy;
        } else {
            tm[1][1] = 1.0f;
            tm[2][1] = -woy;
        }
        // The scale is multiplied in only when it differs from 1, so a window that already matches
        // the output is only translated.
        if (sx != 1.0f || sy != 1.0f) {
            float[][] w2 = FM.getIdentity();
            w2[0][0] = sx;
            w2[1][1] = sy;
            tm = FM.multiply(tm, w2);
        }
        // This replaces any matrix set earlier, including the translation applied in read(byte[])
        // and matrices restored by RESTOREDC.
        g.setMatrix(tm);
    }

}
