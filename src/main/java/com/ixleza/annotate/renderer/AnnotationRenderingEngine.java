/*
 * Base of the engines that draw one kind of annotation. renderAnnotation stores the annotation,
 * environment and graphics in fields the subclasses read, widens the environment's colour space if
 * the annotation's colours need more, applies the annotation's transform, and then calls the
 * subclass's renderShadow and renderAnnotation in that order. The graphics transform is restored
 * afterwards even if drawing throws. The protected helpers draw fills, outlines, lines, images and
 * wrapped text on the stored graphics and skip a missing or fully transparent brush or pen.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationFont;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.imaging.Color;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws one kind of annotation. {@link #renderAnnotation(AnnotationData, RenderEnvironment)}
 * widens the environment's surface when the annotation's colours need it, turns the graphics by
 * the annotation's rotation, mirroring and transform, and lets the subclass draw the shadow and
 * then the annotation with the drawing helpers here.
 */
public abstract class AnnotationRenderingEngine {
    /**
     * Set by each renderAnnotation call and read by the helpers, so a helper called before any
     * rendering has no graphics to use.
     */
    protected Graphics2D _gfx;
    protected RenderEnvironment _environment;
    protected AnnotationData _annotation;

    protected AnnotationRenderingEngine() {
    }

    public void renderAnnotation(AnnotationData data, RenderEnvironment environment) throws IOException {
        if (data == null || environment == null)
            throw new IllegalArgumentException();
        _annotation = data;
        _environment = environment;
        // Example: colours needing TYPE_BYTE_GRAY and TYPE_3BYTE_BGR give TYPE_3BYTE_BGR; on a
        // TYPE_BYTE_BINARY surface, rank 2 beats 0 and the surface is widened.
        int needed = widestType(getAnnotationClrs());
        // Ranks are compared rather than the type codes, whose values do not follow colour
        // capacity; the space is only ever widened, never narrowed.
        if (rank(needed) > rank(environment.getRenderColorSpace()))
            environment.setRenderColorSpace(needed);
        // The graphics are read only after any widening.
        _gfx = environment.getGraphics();
        // Saved so the annotation's rotation and mirroring do not carry over to whatever is drawn
        // next on the same graphics.
        AffineTransform saved = _gfx.getTransform();
        try {
            _gfx.transform(annotationTransform(data));
            renderShadow();
            renderAnnotation();
        } finally {
            _gfx.setTransform(saved);
        }
    }

    protected abstract void renderShadow();

    protected abstract void renderAnnotation() throws IOException;

    /** The Java image types (see {@link #getColorIndex(Color)}) the annotation's colours need. */
    protected abstract int[] getAnnotationClrs();

    /** The rotation about the centre, the mirroring and the transform of the annotation. */
    private static AffineTransform annotationTransform(AnnotationData data) {
        // A point is moved so the bounds' centre is at the origin, mirrored, rotated, moved back,
        // and then put through the annotation's own transform. Example: bounds (0,0,100,50)
        // mirrored horizontally send (0,25) to (-50,0), then (50,0), then (100,25).
        Rectangle2D bounds = data.getBounds();
        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();
        AffineTransform t = new AffineTransform(data.getTransform());
        t.translate(cx, cy);
        t.rotate(Math.toRadians(data.getRotation()));
        t.scale(data.isMirroredHorizontally() ? -1 : 1, data.isMirroredVertically() ? -1 : 1);
        t.translate(-cx, -cy);
        return t;
    }

    /**
     * The Java image type a surface needs to show the colour: TYPE_BYTE_BINARY for black or white,
     * TYPE_BYTE_GRAY for other grays, TYPE_3BYTE_BGR for opaque colours, TYPE_4BYTE_ABGR for colours
     * that are not opaque.
     */
    protected int getColorIndex(Color color) {
        // Checked in order: a null or partly transparent colour needs alpha; then an equal-channel
        // gray; then any opaque colour. Examples: (0,0,0,255) binary, (128,128,128,255) gray,
        // (255,0,0,255) 3-byte BGR, alpha 200 4-byte ABGR.
        if (color == null || color.getA() < 255)
            return BufferedImage.TYPE_4BYTE_ABGR;
        if (color.getR() == color.getG() && color.getG() == color.getB())
            return color.getR() == 0 || color.getR() == 255 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY;
        return BufferedImage.TYPE_3BYTE_BGR;
    }

    /**
     * Orders types by how much colour they hold: bilevel, gray, colour, then any other type (such
     * as TYPE_4BYTE_ABGR), which counts as widest.
     */
    private static int rank(int imageType) {
        switch (imageType) {
        case BufferedImage.TYPE_BYTE_BINARY:
            return 0;
        case BufferedImage.TYPE_BYTE_GRAY:
        case BufferedImage.TYPE_USHORT_GRAY:
            return 1;
        case BufferedImage.TYPE_3BYTE_BGR:
        case BufferedImage.TYPE_INT_RGB:
        case BufferedImage.TYPE_INT_BGR:
        case BufferedImage.TYPE_USHORT_565_RGB:
        case BufferedImage.TYPE_USHORT_555_RGB:
        case BufferedImage.TYPE_BYTE_INDEXED:
            return 2;
        default:
            return 3;
        }
    }

    private static int widestType(int[] types) {
        // Starting from the narrowest type means an empty array gives TYPE_BYTE_BINARY, which
        // never widens a surface; on equal ranks the earlier type is kept.
        int widest = BufferedImage.TYPE_BYTE_BINARY;
        for (int t : types) {
            if (rank(t) > rank(widest))
                widest = t;
        }
        return widest;
    }

    protected java.awt.Color getColor(Color color) {
        return color.toAwtColor();
    }

    protected void drawFill(Shape shape, AnnotationBrush brush) {
        // A null brush, null colour or alpha of 0 draws nothing, since it would not show.
        if (brush == null || brush.getColor() == null || brush.getColor().getA() == 0)
            return;
        _gfx.setColor(getColor(brush.getColor()));
        _gfx.fill(shape);
    }

    protected void drawOutline(Shape shape, AnnotationPen pen) {
        // A pen of width 0 or less is skipped along with transparent ones; the stroke it sets
        // stays on the graphics afterwards.
        if (pen == null || pen.getColor() == null || pen.getColor().getA() == 0 || pen.getWidth() <= 0)
            return;
        _gfx.setColor(getColor(pen.getColor()));
        _gfx.setStroke(new BasicStroke(pen.getWidth()));
        _gfx.draw(shape);
    }

    protected void drawLine(AnnotationPen pen, Point2D.Double start, Point2D.Double end) {
        drawOutline(new Line2D.Double(start, end), pen);
    }

    protected void drawLines(AnnotationPen pen, List<Point2D.Double> points) {
        // Fewer than two points make no segment, so nothing is drawn; the path is left open, not
        // closed back to the first point.
        if (points == null || points.size() < 2)
            return;
        Path2D.Double path = new Path2D.Double();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++)
            path.lineTo(points.get(i).x, points.get(i).y);
        drawOutline(path, pen);
    }

    protected void drawImage(BufferedImage image, int x, int y) {
        _gfx.drawImage(image, x, y, null);
    }

    /** Draws the text in the bounds, inside the outline, wrapped at spaces, line under line from the top. */
    protected void drawText(String text, AnnotationFont font, AnnotationBrush brush, Rectangle2D bounds,
            Point2D location, float outlineWidth) {
        if (text == null || text.isEmpty() || brush == null || font == null)
            return;
        int style = (font.getBold() ? Font.BOLD : 0) | (font.getItalic() ? Font.ITALIC : 0);
        // The font is made at size 1 and then derived to the annotation's size, which lets the
        // size be fractional.
        _gfx.setFont(new Font(font.getName(), style, 1).deriveFont(font.getSize()));
        _gfx.setColor(getColor(brush.getColor()));
        FontMetrics metrics = _gfx.getFontMetrics();
        // The text area is the bounds inset by the outline width on each side, so the outline is
        // not drawn over.
        double left = bounds.getX() + outlineWidth;
        double width = bounds.getWidth() - 2 * outlineWidth;
        // y is a baseline: the first sits one ascent below the inset top. Example: top 10, outline
        // 2, ascent 12 and height 15 give baselines 24, 39, 54.
        double y = bounds.getY() + outlineWidth + metrics.getAscent();
        for (String line : wrap(text, metrics, width)) {
            // Lines stop once a line's top falls below the bounds; a line whose top is inside may
            // still run past the bottom.
            if (y - metrics.getAscent() > bounds.getMaxY())
                break;
            _gfx.drawString(line, (float) left, (float) y);
            y += metrics.getHeight();
        }
    }

    private static List<String> wrap(String text, FontMetrics metrics, double width) {
        List<String> lines = new ArrayList<String>();
        // The -1 limit keeps trailing empty paragraphs, so text ending in a newline gives a final
        // blank line.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                // A word is moved to a new line only if the line already holds text; a single word
                // wider than the area stays on a line of its own. Example: with width 50 and words
                // 30 wide, "ab cd" gives "ab" and "cd".
                if (line.length() > 0 && metrics.stringWidth(candidate) > width) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
