/*
 * Builds content-stream operators as text bytes in memory while recording each operator and its
 * operands in a display list, so the bytes and the list stay in step. Numeric operands pass
 * through num with a precision chosen by operator group, and a precision setter affects only
 * operators written after it. getDeferredStream copies the bytes written so far into the one
 * PdfStream the writer holds. clear empties both the bytes and the list, while internalToStream
 * and toByteArray read the bytes without clearing.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorValue;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageOutputStream;

/**
 * Builds the content stream of a page or form, operator by operator, and keeps the operators as
 * a display list; the document writer writes the content as the stream this writer stands for.
 */
@AtalaInternal
public class PdfGraphicsWriter {
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    /**
     * Returned by every getDeferredStream call, with its content replaced each time.
     */
    private final PdfStream deferredStream;
    private final DisplayList displayList = new DisplayList();
    /**
     * Decimal places kept for each group of operands: 5 for matrices, and 3 for line, font and
     * colour values.
     */
    private int matrixPrecision = 5;
    private int linePrecision = 3;
    private int fontPrecision = 3;
    private int colorPrecision = 3;

    public PdfGraphicsWriter() {
        this(new PdfStream());
    }

    public PdfGraphicsWriter(PdfStream deferredStream) {
        this.deferredStream = deferredStream;
    }

    /** The stream the content is written as (always the same object); it holds the content written so far. */
    public final PdfStream getDeferredStream() {
        // A snapshot: operators written after this call reach the stream only when it is called
        // again.
        deferredStream.setContent(content.toByteArray());
        return deferredStream;
    }

    /** The operators written so far, with their operands. */
    public final DisplayList getDisplayList() {
        return displayList;
    }

    public final void setMatrixPrecision(int value) { matrixPrecision = value; }
    public final void setLinePrecision(int value) { linePrecision = value; }
    public final void setFontPrecision(int value) { fontPrecision = value; }
    public final void setColorPrecision(int value) { colorPrecision = value; }

    private static String num(double v, int precision) {
        // Whole numbers print without a decimal point, so 2.0 becomes 2. Values at or beyond 1e15
        // go through BigDecimal instead.
        if (v == Math.rint(v) && Math.abs(v) < 1e15)
            return Long.toString((long) v);
        // Other values are rounded half up to the precision, and trailing zeros are dropped.
        // 1.23456 at precision 3 gives 1.235, and 0.1 gives 0.1 even though its exact binary value
        // is slightly larger. NaN or an infinity makes the BigDecimal constructor throw
        // NumberFormatException.
        String s = new BigDecimal(v).setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    /**
     * Writes the operands and then the operator, separated by spaces and ending with a newline, so
     * moveTo(10, 20.5) writes 10 20.5 m. The display list receives the operands boxed as Double,
     * integers included.
     */
    private void op(String operator, int precision, double... operands) {
        StringBuilder sb = new StringBuilder();
        for (double d : operands)
            sb.append(num(d, precision)).append(' ');
        sb.append(operator).append('\n');
        byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        content.write(b, 0, b.length);
        Object[] recorded = new Object[operands.length];
        for (int i = 0; i < operands.length; i++)
            recorded[i] = operands[i];
        displayList.add(operator, recorded);
    }

    /**
     * Writes bytes only; each caller adds its own display-list entry.
     */
    private void raw(String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        content.write(b, 0, b.length);
    }

    // graphics state
    public void gSave() { op("q", 0); }
    public void gRestore() { op("Q", 0); }
    public void transform(double a, double b, double c, double d, double e, double f) {
        // Operands go in PDF matrix order: a b c d e f.
        op("cm", matrixPrecision, a, b, c, d, e, f);
    }
    public void transform(com.ixleza.pdfdoc.geometry.PdfTransform matrix) {
        double[] m = matrix.getMatrix();
        transform(m[0], m[1], m[2], m[3], m[4], m[5]);
    }
    /**
     * Integer operands reach num as whole doubles, so the precision of 0 never applies.
     */
    public void setLineCap(int cap) { op("J", 0, cap); }
    public void setLineJoin(int join) { op("j", 0, join); }
    public void setMiterLimit(double limit) { op("M", linePrecision, limit); }
    public void setLineWidth(double width) { op("w", linePrecision, width); }
    public void setDashPattern(double[] dashes, int phase) {
        // Array syntax is built by hand. Dashes {3, 1.5} with phase 0 write [3 1.5] 0 d, and null
        // writes [] 0 d.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; dashes != null && i < dashes.length; i++)
            sb.append(i == 0 ? "" : " ").append(num(dashes[i], linePrecision));
        raw(sb.append("] ").append(phase).append(" d\n").toString());
        // The list gets a copy of the dashes, so later changes to the caller's array do not alter
        // it.
        displayList.add("d", dashes == null ? new double[0] : dashes.clone(), (double) phase);
    }

    // paths
    public void moveTo(double x, double y) { op("m", linePrecision, x, y); }
    public void lineTo(double x, double y) { op("l", linePrecision, x, y); }
    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        op("c", linePrecision, x1, y1, x2, y2, x3, y3);
    }
    public void closePath() { op("h", 0); }
    public void rectangle(double x, double y, double width, double height) { op("re", linePrecision, x, y, width, height); }
    public void stroke(boolean close) { op(close ? "s" : "S", 0); }
    public void fill(boolean evenOdd) { op(evenOdd ? "f*" : "f", 0); }
    public void fillStroke(boolean close, boolean evenOdd) {
        op(close ? (evenOdd ? "b*" : "b") : (evenOdd ? "B*" : "B"), 0);
    }
    public void clip(boolean evenOdd, boolean endPathWithNothing) {
        op(evenOdd ? "W*" : "W", 0);
        // PDF applies W or W* at the next path-painting operator. n ends the path without
        // painting, so the clip takes effect.
        if (endPathWithNothing)
            op("n", 0);
    }

    // colour
    public void setColorSpace(String resourceName, boolean stroke) {
        // The resource name is written through ObjectCodec.nameSyntax, followed by CS for stroking
        // or cs for filling.
        raw(ObjectCodec.nameSyntax(resourceName) + (stroke ? " CS\n" : " cs\n"));
        displayList.add(stroke ? "CS" : "cs", resourceName);
    }
    public void setColorSpace(ColorSpaceType colorSpace, boolean stroke) {
        setColorSpace(colorSpace.nameString(), stroke);
    }
    public void setColor(double gray) { op("g", colorPrecision, gray); }
    public void setColor(double r, double g, double b) { op("rg", colorPrecision, r, g, b); }
    public void setColor(double c, double m, double y, double k) { op("k", colorPrecision, c, m, y, k); }
    public void setColor1(double v) { op("sc", colorPrecision, v); }
    public void setColor3(double v1, double v2, double v3) { op("sc", colorPrecision, v1, v2, v3); }
    public void setColor4(double v1, double v2, double v3, double v4) { op("sc", colorPrecision, v1, v2, v3, v4); }
    /** Sets the fill colour: a gray, RGB or CMYK colour, or channels in a named colour space. */
    public void setColor(PdfColor color) {
        // A colour of none of these four classes writes nothing.
        if (color instanceof PdfGrayColor)
            setColor(((PdfGrayColor) color).getGray());
        else if (color instanceof PdfRgbColor)
            setColor(((PdfRgbColor) color).getR(), ((PdfRgbColor) color).getG(), ((PdfRgbColor) color).getB());
        else if (color instanceof PdfCmykColor)
            setColor(((PdfCmykColor) color).getC(), ((PdfCmykColor) color).getM(), ((PdfCmykColor) color).getY(),
                    ((PdfCmykColor) color).getK());
        else if (color instanceof PdfColorValue)
            setColorChannels((PdfColorValue) color, false);
    }
    /** Sets the stroke colour, as {@link #setColor(PdfColor)} the fill colour. */
    public void setStrokeColor(PdfColor color) {
        if (color instanceof PdfGrayColor)
            setStrokeColor(((PdfGrayColor) color).getGray());
        else if (color instanceof PdfRgbColor)
            setStrokeColor(((PdfRgbColor) color).getR(), ((PdfRgbColor) color).getG(), ((PdfRgbColor) color).getB());
        else if (color instanceof PdfCmykColor)
            setStrokeColor(((PdfCmykColor) color).getC(), ((PdfCmykColor) color).getM(), ((PdfCmykColor) color).getY(),
                    ((PdfCmykColor) color).getK());
        else if (color instanceof PdfColorValue)
            setColorChannels((PdfColorValue) color, true);
    }
    private void setColorChannels(PdfColorValue color, boolean stroke) {
        double[] c = color.getChannels();
        // With a colour space resource name, the space is set first and the channels are then
        // written with SC or sc.
        if (color.getColorSpaceResourceName() != null)
            setColorSpace(color.getColorSpaceResourceName(), stroke);
        // Without a name, the operator follows the channel count: 1 gives G or g, 3 gives RG or
        // rg, and any other count gives K or k. Fill channels {0.2, 0.4, 0.6} write 0.2 0.4 0.6
        // rg.
        op(color.getColorSpaceResourceName() != null ? (stroke ? "SC" : "sc")
                : c.length == 1 ? (stroke ? "G" : "g") : c.length == 3 ? (stroke ? "RG" : "rg") : (stroke ? "K" : "k"),
                colorPrecision, c);
    }
    public void setStrokeColor(double gray) { op("G", colorPrecision, gray); }
    public void setStrokeColor(double r, double g, double b) { op("RG", colorPrecision, r, g, b); }
    public void setStrokeColor(double c, double m, double y, double k) { op("K", colorPrecision, c, m, y, k); }
    public void setStrokeColor1(double v) { op("SC", colorPrecision, v); }
    public void setStrokeColor3(double v1, double v2, double v3) { op("SC", colorPrecision, v1, v2, v3); }
    public void setStrokeColor4(double v1, double v2, double v3, double v4) { op("SC", colorPrecision, v1, v2, v3, v4); }

    // external objects and marked content
    public void xObject(String resourceName) {
        raw(ObjectCodec.nameSyntax(resourceName) + " Do\n");
        displayList.add("Do", resourceName);
    }
    public void BMC(String tag) {
        // Opens marked content that EMC closes, and the two must pair up within the stream.
        raw(ObjectCodec.nameSyntax(tag) + " BMC\n");
        displayList.add("BMC", tag);
    }
    public void EMC() { op("EMC", 0); }

    // text
    public void beginText() { op("BT", 0); }
    public void endText() { op("ET", 0); }
    public void setFont(String resourceName, double size) {
        // The size is written with the font precision, but the list records it unrounded.
        raw(ObjectCodec.nameSyntax(resourceName) + " " + num(size, fontPrecision) + " Tf\n");
        displayList.add("Tf", resourceName, size);
    }
    public void setCharSpacing(double v) { op("Tc", fontPrecision, v); }
    public void setWordSpacing(double v) { op("Tw", fontPrecision, v); }
    public void setTextHorizontalScalePercentage(double v) { op("Tz", fontPrecision, v); }
    public void setTextLeading(double v) { op("TL", fontPrecision, v); }
    public void setTextRise(double v) { op("Ts", fontPrecision, v); }
    /**
     * Writes the enum's ordinal, so the order of the constants fixes the numbers written.
     */
    public void setTextRenderingMode(TextRenderMode mode) { op("Tr", 0, mode.ordinal()); }
    public void moveTextPosition(double tx, double ty) { op("Td", fontPrecision, tx, ty); }

    /** Shows a string, each character as one byte (its low 8 bits). */
    public void showText(String text) {
        // Each char is cast to a byte, keeping only its low 8 bits, so U+20AC becomes 0xAC.
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) text.charAt(i);
        raw(DestinationBytes.toPdfString(bytes, false) + " Tj\n");
        // The list keeps the original text, not the truncated bytes.
        displayList.add("Tj", text);
    }

    /** Writes the operators written so far. */
    public void internalToStream(ImageOutputStream out) throws IOException {
        // Leaves the bytes in place; call clear to discard them.
        out.write(content.toByteArray());
    }

    /** Forgets the operators written so far (after they were captured). */
    public void clear() {
        // The deferred stream keeps its last content until getDeferredStream is called again,
        // which then copies in only what was written since.
        content.reset();
        displayList.clear();
    }

    /** Bytes of the operators written so far. */
    public byte[] toByteArray() {
        // Returns a copy, so bytes written after the call are not in it.
        return content.toByteArray();
    }
}
