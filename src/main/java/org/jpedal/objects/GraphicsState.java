package org.jpedal.objects;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

import org.jpedal.color.PdfPaint;

/**
 * the graphics state in force while a page's drawing operations are decoded: transformation
 * matrix, colours, alpha, line style, clip and fill type
 */
public class GraphicsState {

    /** fill types: shape stroked, filled, or both */
    public static final int STROKE = 1;
    public static final int FILL = 2;
    public static final int FILLSTROKE = 3;

    /** blend mode Normal (the int key of its name) */
    private static final int NORMAL = 1111314299;

    /** current transformation matrix {{a, b, 0}, {c, d, 0}, {e, f, 1}} */
    public float[][] CTM = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    /** position an image or form is drawn at */
    public float x, y;

    private PdfPaint strokeColor = new PdfPaint(0);
    private PdfPaint nonstrokeColor = new PdfPaint(0);
    private float strokeAlpha = 1f;
    private float fillAlpha = 1f;
    private int blendMode = NORMAL;
    private float lineWidth = 1f;
    /**
     * Kept apart from lineWidth: setLineWidth does not change the stroke.
     */
    private Stroke stroke = new BasicStroke(1f);
    private Area clip;
    private int fillType = FILL;
    private float[] arrayValues = new float[0];
    private int arrayOffset;

    public GraphicsState() {
    }

    /** alpha of strokes (type STROKE) or fills (type FILL) */
    public float getAlpha(final int type) {
        // Any type other than STROKE, FILLSTROKE included, reads the fill alpha.
        return type == STROKE ? strokeAlpha : fillAlpha;
    }

    public void setAlpha(final int type, final float alpha) {
        // Likewise, any type other than STROKE sets the fill alpha.
        if (type == STROKE) {
            strokeAlpha = alpha;
        } else {
            fillAlpha = alpha;
        }
    }

    public int getBMValue() {
        return blendMode;
    }

    public void setBMValue(final int blendMode) {
        this.blendMode = blendMode;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(final float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** line width scaled by the CTM into page units */
    public float getCTMAdjustedLineWidth() {
        // The square root of the determinant's size gives the mean scale. A CTM scaling x by 2 and
        // y by 8 has determinant 16, so a width of 1 becomes 4. A singular matrix keeps the
        // unscaled width.
        final float scale = (float) Math.sqrt(Math.abs(CTM[0][0] * CTM[1][1] - CTM[0][1] * CTM[1][0]));
        return scale == 0 ? lineWidth : lineWidth * scale;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(final Stroke stroke) {
        this.stroke = stroke;
    }

    public PdfPaint getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(final PdfPaint strokeColor) {
        this.strokeColor = strokeColor;
    }

    public PdfPaint getNonstrokeColor() {
        return nonstrokeColor;
    }

    public void setNonstrokeColor(final PdfPaint nonstrokeColor) {
        this.nonstrokeColor = nonstrokeColor;
    }

    /** clip in page units, or null where the whole page shows */
    public Area getClippingShape() {
        return clip;
    }

    public void setClippingShape(final Shape clip) {
        // Building a new Area means that changing the given shape afterwards does not alter the
        // clip. null clears the clip.
        this.clip = clip == null ? null : new Area(clip);
    }

    public int getFillType() {
        return fillType;
    }

    public void setFillType(final int fillType) {
        this.fillType = fillType;
    }

    /** colour or pattern operands of the last sc/scn operator and where they start */
    public void setArrayValues(final float[] values) {
        // The array is held as given, not copied.
        arrayValues = values;
    }

    public void setArrayOffset(final int offset) {
        arrayOffset = offset;
    }
}
