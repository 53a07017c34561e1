/*
 * Renders a text annotation. The entry method casts the data to TextData, rejecting any other type
 * with IllegalArgumentException, and builds a bounds rectangle before delegating to the base
 * engine. The overridden hooks then read those fields to pick colours, fill, outline and draw the
 * text.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.TextData;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class TextRenderingEngine extends AnnotationRenderingEngine {
    TextData textData;
    Rectangle2D bounds;

    @Override
    public void renderAnnotation(AnnotationData data, RenderEnvironment env) throws IOException {
        try {
            textData = (TextData) data;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException(message);
        }
        // Position comes from the data's bounds, but width and height come from its own getters.
        bounds = new Rectangle2D.Double(textData.getBounds().getX(),
                                        textData.getBounds().getY(),
                                        textData.getWidth(),
                                        textData.getHeight());
        // Both fields must be set before delegating, since every hook reads them.
        super.renderAnnotation(data, env);
    }

    @Override
    protected int[] getAnnotationClrs() {
        // Colours are listed in order: font brush, fill, outline.
        int[] colors = {
                        getColorIndex(textData.getFontBrush().getColor()),
                getColorIndex(textData.getFill().getColor()),
                getColorIndex(textData.getOutline().getColor())};

        return colors;
    }

    /**
     * Text annotations draw no shadow.
     */
    @Override
    protected void renderShadow() {
    }

    @Override
    protected void renderAnnotation() throws IOException {

        drawFill(bounds, textData.getFill());
        drawOutline(bounds, textData.getOutline());
        drawText(textData.getText(), textData.getFont(), textData.getFontBrush(), textData.getBounds(), textData.getLocation(),
                 textData.getOutline().getWidth());
    }

    private static final String message = "".intern();
}
