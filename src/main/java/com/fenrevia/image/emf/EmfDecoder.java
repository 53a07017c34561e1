/*
 * Plays an EMF file's records in order onto a Space that draws into an ARGB image sized from the
 * header bounds. parseHeader must run first, since it sets the bounds that size the image and
 * offset the matrix. parseRecords then reads each record's type and size, acts on the types it
 * knows, and jumps to the next record by size. Shape records add entries to the shared path list
 * and draw it at once, except inside a BEGINPATH bracket, where the path grows until a fill or
 * stroke path record. Pens, brushes and fonts are kept by handle and change the Space only when
 * selected.
 */
package com.fenrevia.image.emf;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.emf.data.DC;
import com.fenrevia.image.emf.data.FM;
import com.fenrevia.image.emf.data.ImageSpace;
import com.fenrevia.image.emf.data.Space;
import com.fenrevia.image.utility.DataByteLittle;
import com.fenrevia.image.utility.DataFileLittle;
import com.fenrevia.image.utility.DataReader;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws an EMF (enhanced metafile) onto an ARGB image the size of its header bounds. It plays the
 * drawing records in common use: lines, polygons, Bezier curves, rectangles, ellipses, paths, pens,
 * brushes, fonts, text and the window/viewport mapping.
 */
public class EmfDecoder extends JDeliImage implements Decoder {

    /**
     * EMF record type numbers, matched against the type word at the start of each record.
     */
    private static final int HEADER = 1;
    private static final int POLYBEZIER = 2;
    private static final int POLYGON = 3;
    private static final int POLYLINE = 4;
    private static final int POLYBEZIERTO = 5;
    private static final int POLYLINETO = 6;
    private static final int SETWINDOWEXTEX = 9;
    private static final int SETWINDOWORGEX = 10;
    private static final int SETVIEWPORTEXTEX = 11;
    private static final int SETVIEWPORTORGEX = 12;
    private static final int EOF = 14;
    private static final int SETMAPMODE = 17;
    private static final int SETTEXTCOLOR = 24;
    private static final int MOVETOEX = 27;
    private static final int SAVEDC = 33;
    private static final int RESTOREDC = 34;
    private static final int SELECTOBJECT = 37;
    private static final int CREATEPEN = 38;
    private static final int CREATEBRUSHINDIRECT = 39;
    private static final int DELETEOBJECT = 40;
    private static final int ELLIPSE = 42;
    private static final int RECTANGLE = 43;
    private static final int LINETO = 54;
    private static final int BEGINPATH = 59;
    private static final int ENDPATH = 60;
    private static final int CLOSEFIGURE = 61;
    private static final int FILLPATH = 62;
    private static final int STROKEANDFILLPATH = 63;
    private static final int STROKEPATH = 64;
    private static final int EXTCREATEFONTINDIRECTW = 82;
    private static final int EXTTEXTOUTW = 84;
    private static final int POLYBEZIER16 = 85;
    private static final int POLYGON16 = 86;
    private static final int POLYLINE16 = 87;
    private static final int POLYBEZIERTO16 = 88;
    private static final int POLYLINETO16 = 89;

    /**
     * High bit of a handle, marking a stock object rather than one created by the file.
     */
    private static final int STOCK = 0x80000000;
    /**
     * Map mode in which logical units are device units, so no window/viewport scaling applies.
     */
    private static final int MM_TEXT = 1;

    private int left, top, width, height;
    private int mapMode = MM_TEXT;
    /**
     * Window and viewport origins and extents, as combined by updateMatrix; the extents start at
     * 1, a one-to-one ratio.
     */
    private int wox, woy, wex = 1, wey = 1, vox, voy, vex = 1, vey = 1;
    /**
     * Current position: set by MOVETOEX, by LINETO and by the last point of each polyline or
     * Bezier record; the "to" records start from it.
     */
    private int curX, curY;
    /**
     * True between BEGINPATH and ENDPATH; while it is set, draw does nothing and the path keeps
     * growing.
     */
    private boolean inPath;
    /**
     * Flat entries: command 0 where a figure starts and 1 for each following point, each followed
     * by x and y, and a lone 4 where a figure closes.
     */
    private final List<Integer> path = new ArrayList<>();
    /**
     * Created pens, brushes and fonts by handle; each array starts with the creating record's
     * type, which selectObject switches on.
     */
    private final Map<Integer, Object[]> objects = new HashMap<>();
    private final ArrayDeque<DC> dcStack = new ArrayDeque<>();

    @Override
    public BufferedImage read(final File file) throws IOException {
        final DataReader emf = new DataFileLittle(file);
        try {
            // finally closes the file even when drawing throws.
            return draw(emf);
        } finally {
            emf.close();
        }
    }

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        return draw(new DataByteLittle(data));
    }

    @Override
    public Rectangle readDimension(final File file) throws IOException {
        final DataReader emf = new DataFileLittle(file);
        try {
            parseHeader(emf);
        } finally {
            emf.close();
        }
        return new Rectangle(width, height);
    }

    @Override
    public Rectangle readDimension(final byte[] data) throws IOException {
        parseHeader(new DataByteLittle(data));
        return new Rectangle(width, height);
    }

    private BufferedImage draw(final DataReader emf) throws IOException {
        // The header must come first, since it sets the image size and the left/top offset.
        // updateMatrix runs before any record so that this offset holds even in files with no
        // mapping records.
        parseHeader(emf);
        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Space g = new ImageSpace(result);
        updateMatrix(g);
        parseRecords(emf, g);
        g.close();
        return result;
    }

    /** The header record's bounds (inclusive, in device units) give the image size. */
    private void parseHeader(final DataReader emf) throws IOException {
        // Layout read: type, size, the four bounds, a 16-byte frame, then the signature field that
        // must match.
        emf.moveTo(0);
        final int type = emf.getU32();
        emf.getU32();
        left = emf.getU32();
        top = emf.getU32();
        final int right = emf.getU32();
        final int bottom = emf.getU32();
        emf.skip(16); // frame
        if (type != HEADER || emf.getU32() != 0x464D4520) {
            throw new IOException("Not a valid EMF file");
        }
        // Bounds are inclusive: left 0 and right 99 give a width of 100.
        width = right - left + 1;
        height = bottom - top + 1;
        // Inverted or empty bounds give a size below 1; sizes above 30000 per side are refused
        // before the image is allocated.
        if (width < 1 || height < 1 || width > 30000 || height > 30000) {
            throw new IOException("Invalid EMF bounds");
        }
    }

    private void parseRecords(final DataReader emf, final Space g) throws IOException {
        // Starts again at 0, so the header is walked as the first record and falls to the switch's
        // default.
        emf.moveTo(0);
        while (emf.getPosition() + 8 <= emf.getLength()) {
            final int start = emf.getPosition();
            final int type = emf.getU32();
            final int size = emf.getU32();
            // A size below 8 would move back to or before the record start and repeat it forever,
            // so it ends the walk as EOF does.
            if (size < 8 || type == EOF) {
                break;
            }
            switch (type) {
                case POLYGON:
                case POLYGON16:
                    // Polygons close the figure and are both stroked and filled; polylines and
                    // Bezier records are stroked only.
                    addPoints(emf, type == POLYGON16, true, false);
                    closeFigure();
                    draw(g, true, true);
                    break;
                case POLYLINE:
                case POLYLINE16:
                    addPoints(emf, type == POLYLINE16, true, false);
                    draw(g, true, false);
                    break;
                case POLYLINETO:
                // The "to" forms, with the third argument false, begin from the current position
                // instead of their first listed point.
                case POLYLINETO16:
                    addPoints(emf, type == POLYLINETO16, false, false);
                    draw(g, true, false);
                    break;
                case POLYBEZIER:
                case POLYBEZIER16:
                    addPoints(emf, type == POLYBEZIER16, true, true);
                    draw(g, true, false);
                    break;
                case POLYBEZIERTO:
                case POLYBEZIERTO16:
                    addPoints(emf, type == POLYBEZIERTO16, false, true);
                    draw(g, true, false);
                    break;
                case RECTANGLE:
                    // Corners go in as a move and three lines, then a close, so the outline runs
                    // l,t to r,t to r,b to l,b and back.
                    final int l = emf.getU32();
                    final int t = emf.getU32();
                    final int r = emf.getU32();
                    final int b = emf.getU32();
                    add(0, l, t);
                    add(1, r, t);
                    add(1, r, b);
                    add(1, l, b);
                    closeFigure();
                    draw(g, true, true);
                    break;
                case ELLIPSE:
                    // Drawn straight on the Space rather than through the path, so it appears even
                    // inside a path bracket; its size is right minus left, with no +1.
                    final int x0 = emf.getU32();
                    final int y0 = emf.getU32();
                    g.ellipse(x0, y0, emf.getU32() - x0, emf.getU32() - y0);
                    break;
                case MOVETOEX:
                    // Outside a path only the position changes; the next LINETO or "to" record
                    // starts its figure from it.
                    curX = emf.getU32();
                    curY = emf.getU32();
                    if (inPath) {
                        add(0, curX, curY);
                    }
                    break;
                case LINETO:
                    // Outside a path each LINETO is its own two-point figure from the current
                    // position, drawn at once; inside a path it extends the figure.
                    if (!inPath) {
                        add(0, curX, curY);
                    }
                    curX = emf.getU32();
                    curY = emf.getU32();
                    add(1, curX, curY);
                    draw(g, true, false);
                    break;
                case BEGINPATH:
                    path.clear();
                    inPath = true;
                    break;
                case ENDPATH:
                    inPath = false;
                    break;
                case CLOSEFIGURE:
                    closeFigure();
                    break;
                case FILLPATH:
                case STROKEPATH:
                case STROKEANDFILLPATH:
                    // FILLPATH fills only, STROKEPATH strokes only, and STROKEANDFILLPATH does
                    // both; draw ignores them while the bracket is open, so they act only after
                    // ENDPATH.
                    draw(g, type != FILLPATH, type != STROKEPATH);
                    break;
                case SETWINDOWEXTEX:
                    // Each window, viewport or map mode change rebuilds the matrix at once, so
                    // later records use the new mapping.
                    wex = emf.getU32();
                    wey = emf.getU32();
                    updateMatrix(g);
                    break;
                case SETWINDOWORGEX:
                    wox = emf.getU32();
                    woy = emf.getU32();
                    updateMatrix(g);
                    break;
                case SETVIEWPORTEXTEX:
                    vex = emf.getU32();
                    vey = emf.getU32();
                    updateMatrix(g);
                    break;
                case SETVIEWPORTORGEX:
                    vox = emf.getU32();
                    voy = emf.getU32();
                    updateMatrix(g);
                    break;
                case SETMAPMODE:
                    mapMode = emf.getU32();
                    updateMatrix(g);
                    break;
                case SETTEXTCOLOR:
                    g.setFontC(color(emf.getU32()));
                    break;
                case CREATEPEN:
                    // Layout: handle, style, width, one skipped word, then a COLORREF. The pen is
                    // only stored here; selectObject applies it.
                    final int pen = emf.getU32();
                    final int penStyle = emf.getU32();
                    final int penWidth = emf.getU32();
                    emf.getU32();
                    objects.put(pen, new Object[]{CREATEPEN, penStyle, penWidth, color(emf.getU32())});
                    break;
                case CREATEBRUSHINDIRECT:
                    final int brush = emf.getU32();
                    final int brushStyle = emf.getU32();
                    // Layout: handle, style, COLORREF.
                    objects.put(brush, new Object[]{CREATEBRUSHINDIRECT, brushStyle, color(emf.getU32())});
                    break;
                case EXTCREATEFONTINDIRECTW:
                    final int font = emf.getU32();
                    // Layout: handle, height, 12 skipped bytes, weight, 8 skipped bytes, then a
                    // 64-byte UTF-16 face name. The height is kept as its absolute value because
                    // it may be negative.
                    final int fontHeight = emf.getU32();
                    emf.skip(12);
                    final int weight = emf.getU32();
                    emf.skip(8);
                    final byte[] face = new byte[64];
                    emf.read(face);
                    objects.put(font, new Object[]{EXTCREATEFONTINDIRECTW, Math.abs(fontHeight), weight, utf16(face)});
                    break;
                case SELECTOBJECT:
                    selectObject(emf.getU32(), g);
                    break;
                case DELETEOBJECT:
                    // Selecting a removed handle later does nothing, since selectObject then finds
                    // no entry.
                    objects.remove(emf.getU32());
                    break;
                case SAVEDC:
                    // Snapshots the Space's fc (set by brushes), sc (set by pens), font colour,
                    // matrix, font name, size and design onto the stack.
                    final DC dc = new DC();
                    dc.fc = g.getFC();
                    dc.sc = g.getSC();
                    dc.fontC = g.getFontC();
                    dc.mm = g.getMatrix();
                    dc.fontName = g.getFontName();
                    dc.fontSize = g.getFontSize();
                    dc.design = g.getDesign();
                    dcStack.push(dc);
                    break;
                case RESTOREDC:
                    restoreDC(emf.getU32(), g);
                    break;
                case EXTTEXTOUTW:
                    emf.skip(16 + 4 + 8); // bounds, graphics mode, scales
                    final int x = emf.getU32();
                    final int y = emf.getU32();
                    final int chars = emf.getU32();
                    final int offString = emf.getU32();
                    final byte[] text = new byte[chars * 2];
                    // The string offset counts from the record start, so the reader jumps there;
                    // the moveTo after the switch brings it back to the next record.
                    emf.moveTo(start + offString);
                    emf.read(text);
                    g.text(x, y, utf16(text));
                    break;
                default:
                    break;
            }
            // Jumping by the declared size skips unread fields and unknown records, and undoes any
            // jump made inside the record.
            emf.moveTo(start + size);
        }
    }

    /**
     * A COLORREF holds red in the low byte and blue in the third; these swap into ARGB order with
     * full alpha, so 0x000000FF becomes 0xFFFF0000.
     */
    private static int color(final int colorRef) {
        return 0xff000000 | (colorRef & 0xff) << 16 | (colorRef & 0xff00) | (colorRef >> 16 & 0xff);
    }

    /**
     * Decodes little-endian UTF-16 and cuts at the first NUL, which ends the padding of fixed-size
     * fields such as the 64-byte face name.
     */
    private static String utf16(final byte[] data) {
        final String s = new String(data, StandardCharsets.UTF_16LE);
        final int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }

    /**
     * Logical to device units: in MM_TEXT they are the same; the other modes map the window onto
     * the viewport. Device units are then moved so the bounds start at 0.
     */
    private void updateMatrix(final Space g) {
        float[][] m = FM.getIdentity();
        // A zero extent would divide by zero, so in that case the mapping is skipped and only the
        // bounds offset remains.
        if (mapMode != MM_TEXT && wex != 0 && wey != 0) {
            // m's third row takes the negated window origin. scale holds the viewport-to-window
            // extent ratios on its diagonal and the viewport origin in its third row; for example,
            // vex 100 and wex 1000 give an x ratio of 0.1.
            m[2][0] = -wox;
            m[2][1] = -woy;
            final float[][] scale = FM.getIdentity();
            scale[0][0] = (float) vex / wex;
            scale[1][1] = (float) vey / wey;
            scale[2][0] = vox;
            scale[2][1] = voy;
            m = FM.multiply(m, scale);
        }
        // Applied in every mode, so the bounds' top-left corner lands at pixel 0,0; for example,
        // with left 50, x 50 moves to 0.
        m[2][0] -= left;
        m[2][1] -= top;
        g.setMatrix(m);
    }

    private void selectObject(final int handle, final Space g) {
        // Stock handles carry the high bit, and the rest is an index. Indices 0 to 4 give fills
        // from white through greys to black, 5 gives fill 0, and 6 to 8 give a one-pixel pen: 6
        // white, 7 black, 8 black with style 5. Higher indices change nothing; for example,
        // 0x80000004 gives a black fill.
        if ((handle & STOCK) != 0) {
            final int stock = handle & 0x7fffffff;
            final int[] gray = {0xffffffff, 0xffc0c0c0, 0xff808080, 0xff404040, 0xff000000};
            if (stock < 5) {
                g.setFC(gray[stock]);
            } else if (stock == 5) {
                g.setFC(0);
            } else if (stock <= 8) {
                g.sStyle(stock == 8 ? 5 : 0);
                g.setSW(1);
                g.setSC(stock == 6 ? 0xffffffff : 0xff000000);
            }
            return;
        }
        final Object[] obj = objects.get(handle);
        if (obj == null) {
            return;
        }
        // The default branch handles fonts, the only other type stored; a weight of 700 or more
        // gives design 1, anything lower gives 0.
        switch ((Integer) obj[0]) {
            case CREATEPEN:
                g.sStyle((Integer) obj[1]);
                g.setSW((Integer) obj[2]);
                g.setSC((Integer) obj[3]);
                break;
            case CREATEBRUSHINDIRECT:
                // Style 1 sets fill 0, the same value that stock index 5 sets.
                g.setFC((Integer) obj[1] == 1 ? 0 : (Integer) obj[2]);
                break;
            default:
                g.font((String) obj[3], (Integer) obj[1], (Integer) obj[2] >= 700 ? 1 : 0);
                break;
        }
    }

    /**
     * relative counts back from the top: -1 restores the latest save, while -2 pops two and
     * restores the older one. Zero or a positive value restores nothing, and a stack shorter than
     * asked restores its bottom entry.
     */
    private void restoreDC(final int relative, final Space g) {
        DC dc = null;
        for (int i = relative; i < 0 && !dcStack.isEmpty(); i++) {
            dc = dcStack.pop();
        }
        if (dc != null) {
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
     * Adds a record's points to the path: after its bounds, a count and the points (16-bit or
     * 32-bit). The "to" records start from the current position; Bezier points come in threes
     * after the start point and are flattened into lines.
     */
    private void addPoints(final DataReader emf, final boolean small, final boolean fromFirst, final boolean bezier) throws IOException {
        // Skips the 16-byte bounds; index 0 of xs and ys holds the current position so the "to"
        // records can start from it.
        emf.skip(16);
        final int count = emf.getU32();
        final int[] xs = new int[count + 1];
        final int[] ys = new int[count + 1];
        xs[0] = curX;
        ys[0] = curY;
        for (int i = 1; i <= count; i++) {
            // 16-bit coordinates are cast to short so negative values keep their sign.
            xs[i] = small ? (short) emf.getU16() : emf.getU32();
            ys[i] = small ? (short) emf.getU16() : emf.getU32();
        }
        // Other records start at their first listed point and always begin a new figure. "to"
        // records start at the current position and, inside a path, continue the figure without a
        // new start entry.
        final int first = fromFirst ? 1 : 0;
        if (!inPath || fromFirst) {
            add(0, xs[first], ys[first]);
        }
        for (int i = first + 1; i <= count; ) {
            // Each curve takes the previous point as its start, then two control points and an end
            // point, flattened into 8 lines at u = 1/8 to 1. For example, four points in
            // POLYBEZIER give one curve from point 1 to point 4. When fewer than three points are
            // left, they are drawn as straight lines.
            if (bezier && i + 2 <= count) {
                for (int s = 1; s <= 8; s++) {
                    final float u = s / 8f;
                    final float v = 1 - u;
                    add(1, Math.round(v * v * v * xs[i - 1] + 3 * v * v * u * xs[i] + 3 * v * u * u * xs[i + 1] + u * u * u * xs[i + 2]),
                            Math.round(v * v * v * ys[i - 1] + 3 * v * v * u * ys[i] + 3 * v * u * u * ys[i + 1] + u * u * u * ys[i + 2]));
                }
                i += 3;
            } else {
                add(1, xs[i], ys[i]);
                i++;
            }
        }
        // An empty record leaves the current position as it was.
        if (count > 0) {
            curX = xs[count];
            curY = ys[count];
        }
    }

    private void add(final int command, final int x, final int y) {
        path.add(command);
        path.add(x);
        path.add(y);
    }

    private void closeFigure() {
        // The close marker is a single entry with no coordinates and never the first entry.
        if (!path.isEmpty()) {
            path.add(4);
        }
    }

    /** Draws the gathered path, unless a path bracket is still open. */
    private void draw(final Space g, final boolean stroke, final boolean fill) {
        if (inPath || path.isEmpty()) {
            return;
        }
        // The path is copied out and cleared, so the next shape starts from an empty list.
        final int[] p = new int[path.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = path.get(i);
        }
        path.clear();
        if (stroke && fill) {
            g.sfPath(p);
        } else if (fill) {
            g.fPath(p);
        } else {
            g.sPath(p);
        }
    }
}
