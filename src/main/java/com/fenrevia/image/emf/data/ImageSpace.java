/*
 * Paints the Space drawing calls onto a BufferedImage through one Graphics2D, which the
 * constructor creates and close() releases. Before each shape is painted, the current Space state
 * is copied into that Graphics2D: the matrix becomes its transform, and the colour, stroke and
 * font are set. A setter called on Space therefore takes effect from the next shape on.
 */
package com.fenrevia.image.emf.data;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Draws onto a BufferedImage through Java2D.
 */
public class ImageSpace extends Space {

    private final Graphics2D g2;

    public ImageSpace(final BufferedImage image) {
        g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Row-vector cells map (x, y) to (x*[0][0] + y*[1][0] + [2][0], x*[0][1] + y*[1][1] + [2][1]),
     * which is AffineTransform's scaleX, shearY, shearX, scaleY, translateX, translateY order. The
     * transform is replaced, not concatenated, on every draw.
     */
    private void applyMatrix() {
        g2.setTransform(new AffineTransform(matrix[0][0], matrix[0][1], matrix[1][0], matrix[1][1], matrix[2][0], matrix[2][1]));
    }

    /**
     * A MOVE or LINE must be followed by two coordinates. Any other command value closes the
     * subpath and takes one slot. For example, {0,10,20,1,30,20,4} gives moveTo(10,20),
     * lineTo(30,20), closePath.
     */
    private static Path2D toShape(final int[] path) {
        final Path2D.Float shape = new Path2D.Float();
        for (int i = 0; i < path.length; ) {
            switch (path[i]) {
                case MOVE:
                    shape.moveTo(path[i + 1], path[i + 2]);
                    i += 3;
                    break;
                case LINE:
                    shape.lineTo(path[i + 1], path[i + 2]);
                    i += 3;
                    break;
                default:
                    shape.closePath();
                    i++;
                    break;
            }
        }
        return shape;
    }

    private void fill(final Shape shape) {
        applyMatrix();
        // The true flag keeps the top byte as alpha, so an fc of 0x00ffffff fills fully
        // transparent.
        g2.setColor(new Color(fc, true));
        g2.fill(shape);
    }

    private void stroke(final Shape shape) {
        if (strokes()) {
            applyMatrix();
            g2.setColor(new Color(sc, true));
            // A width of 0 still paints a 1-unit line, and because the width is in user space, the
            // transform scales it.
            g2.setStroke(new BasicStroke(Math.max(1, sw)));
            g2.draw(shape);
        }
    }

    @Override
    public void fPath(final int[] path) {
        fill(toShape(path));
    }

    @Override
    public void sPath(final int[] path) {
        stroke(toShape(path));
    }

    @Override
    public void ellipse(final int x, final int y, final int w, final int h) {
        final Ellipse2D.Float e = new Ellipse2D.Float(x, y, w, h);
        fill(e);
        stroke(e);
    }

    @Override
    public void text(final int x, final int y, final String text) {
        applyMatrix();
        g2.setColor(new Color(fontC, true));
        // Only style 1 is bold, and sizes below 1 become 1.
        g2.setFont(new Font(fontName, fontStyle == 1 ? Font.BOLD : Font.PLAIN, Math.max(1, fontSize)));
        g2.drawString(text, x, y);
    }

    @Override
    public void bmpImage(final int x, final int y, final byte[] bmp) {
        try {
            final BufferedImage img = ImageIO.read(new ByteArrayInputStream(bmp));
            // ImageIO.read gives null when no installed reader recognises the bytes, and such
            // bitmaps are skipped.
            if (img != null) {
                applyMatrix();
                g2.drawImage(img, x, y, null);
            }
        } catch (final IOException ex) {
            // an unreadable bitmap leaves the drawing without it
        }
    }

    @Override
    public void close() {
        g2.dispose();
    }
}
