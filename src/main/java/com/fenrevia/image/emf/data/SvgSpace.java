/*
 * Writes the Space drawing calls as SVG text into a StringBuilder that the caller supplies. The
 * constructor appends the opening svg tag and close() the closing one, so the buffer holds a whole
 * document only after close(). Each element carries the current matrix as its own transform and
 * states its own fill and stroke.
 */
package com.fenrevia.image.emf.data;

import java.util.Base64;
import java.util.Locale;

/**
 * Writes the drawing as SVG elements into a StringBuilder; each element carries the current
 * transform, and close() ends the document.
 */
public class SvgSpace extends Space {

    private final StringBuilder sb;

    public SvgSpace(final StringBuilder sb) {
        this.sb = sb;
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
    }

    /**
     * SVG's matrix(a b c d e f) maps (x, y) to (a*x + c*y + e, b*x + d*y + f), matching the
     * row-vector layout, so the identity prints as matrix(1 0 0 1 0 0).
     */
    private String transform() {
        return String.format(Locale.ROOT, " transform=\"matrix(%s %s %s %s %s %s)\"",
                num(matrix[0][0]), num(matrix[0][1]), num(matrix[1][0]), num(matrix[1][1]), num(matrix[2][0]), num(matrix[2][1]));
    }

    /**
     * Whole values print without a decimal part: 2.0f gives 2 and 2.5f gives 2.5.
     */
    private static String num(final float f) {
        return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
    }

    private static String color(final int argb) {
        return String.format("#%06x", argb & 0xffffff);
    }

    /**
     * Turns alpha 0-255 into an opacity with two decimals. For example, 128 / 2.55 is 50.2, which
     * rounds to 50 and gives 0.5, while 255 gives 1.
     */
    private static String alpha(final int argb) {
        return num(Math.round((argb >>> 24) / 2.55f) / 100f);
    }

    private String fillAttr() {
        // Zero alpha writes fill none rather than an opacity of 0.
        return (fc >>> 24) == 0 ? " fill=\"none\"" : " fill=\"" + color(fc) + "\" fill-opacity=\"" + alpha(fc) + '"';
    }

    private String strokeAttr() {
        return strokes() ? " stroke=\"" + color(sc) + "\" stroke-width=\"" + Math.max(1, sw) + '"' : " stroke=\"none\"";
    }

    /**
     * {0,10,20,1,30,20,4} gives M10 20 L30 20 Z, with the trailing space trimmed.
     */
    private static String d(final int[] path) {
        final StringBuilder d = new StringBuilder();
        for (int i = 0; i < path.length; ) {
            if (path[i] == MOVE || path[i] == LINE) {
                d.append(path[i] == MOVE ? 'M' : 'L').append(path[i + 1]).append(' ').append(path[i + 2]).append(' ');
                i += 3;
            } else {
                d.append("Z ");
                i++;
            }
        }
        return d.toString().trim();
    }

    @Override
    public void fPath(final int[] path) {
        sb.append("<path d=\"").append(d(path)).append('"').append(fillAttr()).append(" stroke=\"none\"").append(transform()).append("/>\n");
    }

    @Override
    public void sPath(final int[] path) {
        if (strokes()) {
            // The fill="none" attribute is needed because SVG fills a path black when no fill is
            // given.
            sb.append("<path d=\"").append(d(path)).append("\" fill=\"none\"").append(strokeAttr()).append(transform()).append("/>\n");
        }
    }

    @Override
    public void sfPath(final int[] path) {
        // Writes one element carrying both fill and stroke instead of the base fPath-then-sPath
        // pair.
        sb.append("<path d=\"").append(d(path)).append('"').append(fillAttr()).append(strokeAttr()).append(transform()).append("/>\n");
    }

    @Override
    public void ellipse(final int x, final int y, final int w, final int h) {
        // The box becomes a centre and radii: x=10 with w=5 gives cx 12.5 and rx 2.5.
        sb.append(String.format(Locale.ROOT, "<ellipse cx=\"%s\" cy=\"%s\" rx=\"%s\" ry=\"%s\"", num(x + w / 2f), num(y + h / 2f), num(w / 2f), num(h / 2f)))
                .append(fillAttr()).append(strokeAttr()).append(transform()).append("/>\n");
    }

    @Override
    public void text(final int x, final int y, final String text) {
        sb.append("<text x=\"").append(x).append("\" y=\"").append(y).append("\" font-family=\"").append(escape(fontName))
                .append("\" font-size=\"").append(fontSize).append('"').append(fontStyle == 1 ? " font-weight=\"bold\"" : "")
                .append(" fill=\"").append(color(fontC)).append('"').append(transform()).append('>').append(escape(text)).append("</text>\n");
    }

    @Override
    public void bmpImage(final int x, final int y, final byte[] bmp) {
        sb.append("<image x=\"").append(x).append("\" y=\"").append(y).append("\" xlink:href=\"data:image/bmp;base64,")
                .append(Base64.getEncoder().encodeToString(bmp)).append('"').append(transform()).append("/>\n");
    }

    private static String escape(final String s) {
        // The ampersand is replaced first. Otherwise the ampersands of the entities made by the
        // later replacements would be escaped again, and a less-than sign would end up as
        // &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void close() {
        sb.append("</svg>\n");
    }
}
