/*
 * Renders an ellipse annotation. renderAnnotation(data, resources) checks that the data is an
 * EllipseData and stores it, together with an Ellipse2D built from it, in fields before deferring
 * to the base engine. The protected overrides read those fields to draw the offset shadow and the
 * filled and outlined ellipse, and to report the fill and outline color indices. They therefore
 * rely on that public method having run first.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EllipseData;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

public class EllipseRenderingEngine extends AnnotationRenderingEngine {
    protected EllipseData _data;
    protected Shape _shape;

    @Override
    public void renderAnnotation(AnnotationData data, RenderEnvironment resources) throws IOException {
        try {
            // A wrong annotation type is reported as IllegalArgumentException rather than
            // ClassCastException.
            _data = (EllipseData)data;
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException(message);
        }
        // The ellipse is inscribed in the rectangle whose top-left corner is the bounds origin and
        // whose size is the data's width and height, not the size of the bounds.
        _shape = new Ellipse2D.Double(_data.getBounds().x, _data.getBounds().y, _data.getWidth(), _data.getHeight());
        super.renderAnnotation(data, resources);
    }

    @Override
    protected void renderShadow() {
        Ellipse2D.Double shadowShape;
        shadowShape = new Ellipse2D.Double(_data.getBounds().x, _data.getBounds().y, _data.getWidth(), _data.getHeight());
        if (_data.getShadow() == null) {
            return;
        }
        // A shadow is drawn only when both a shadow fill and an offset are set. Bounds at (10, 20)
        // with an offset of (3, 4) put the shadow ellipse at (13, 24), with the same size as the
        // annotation.
        if (_data.getShadowOffset() != null) {
            shadowShape.setFrame(_data.getBounds().x + _data.getShadowOffset().x, _data.getBounds().y + _data.getShadowOffset().y, _data.getWidth(), _data.getHeight());
            this.drawFill(shadowShape, _data.getShadow());
            shadowShape.setFrame(_data.getBounds().x, _data.getBounds().y, _data.getWidth(), _data.getHeight());
        }
    }

    @Override
    protected void renderAnnotation() {
        // The fill is drawn before the outline, so the outline is painted over it.
        drawFill(_shape, _data.getFill());
        this.drawOutline(_shape, _data.getOutline());
    }

    @Override
    protected int[] getAnnotationClrs() {
        // Index 0 holds the index of the fill color and index 1 the index of the outline color.
        int[] colors = new int[2];
        colors[0] = getColorIndex(_data.getFill().getColor());
        colors[1] = this.getColorIndex(_data.getOutline().getColor());
        return colors;
    }
    // Error message, kept encoded
    private static final String message = decode("");

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
