package org.jpedal.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import org.jpedal.objects.GraphicsState;

/**
 * receives a page's drawing operations as the engine decodes them (page units, origin at the
 * bottom left of the media box); the output writers and on-screen renderers implement it
 */
public interface DynamicVectorRenderer {

    /** called once before the page's operations, with the page size in page units */
    void init(int width, int height, Color background);

    /** a path filled and/or stroked as gs.getFillType() says; cmd is the operator's code */
    void drawShape(Shape currentShape, GraphicsState gs, int cmd);

    /** the clip changed to gs.getClippingShape() (null: whole page) */
    void drawClip(GraphicsState gs, Shape defaultClip, boolean canBeCached);

    /** an image placed by gs.CTM (unit square to page); returns its number on the page */
    int drawImage(int pageNumber, BufferedImage image, GraphicsState gs, boolean alreadyCached, String name, int previousUse);

    /** text drawn at x, y (page units) with the text rendering matrix Trm */
    void drawText(float[][] Trm, String currentString, GraphicsState currentGraphicsState, float x, float y, Font javaFont);

    /** alpha for fills or strokes (type 2 or 1) and blend mode key for what follows */
    void setGraphicsState(int fillType, float value, int blendMode);

    /** the page's operations are all sent */
    void flagDecodingFinished();
}
