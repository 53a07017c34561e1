/*
 * Renders an annotation that carries an embedded image. The public renderAnnotation checks the
 * data type, stores the data in _data and defers to the base engine. The protected overrides draw
 * an optional offset shadow rectangle and draw the image at its location. They also report a
 * single value chosen from the image's pixel format.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EmbeddedImageData;
import com.ixleza.imaging.AtalaImage;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class EmbeddedImageRenderingEngine extends AnnotationRenderingEngine {
    protected EmbeddedImageData _data;

    @Override
    public void renderAnnotation(AnnotationData annotation, RenderEnvironment environment) throws IOException {
        try {
            _data = (EmbeddedImageData)annotation;
        }
        catch (ClassCastException e) {
            // Passing any other annotation type fails with IllegalArgumentException.
            throw new IllegalArgumentException(message);
        }
        super.renderAnnotation(annotation, environment);
    }

    @Override
    protected void renderShadow() {
        // The shadow needs both a fill and an offset. A location of (5, 8) with an offset of (2,
        // 2) and a 100 by 40 size gives a shadow rectangle at (7, 10) sized 100 by 40.
        if (this._data.getShadow() == null) {
            return;
        }
        if (this._data.getShadowOffset() == null) {
            return;
        }
        Rectangle2D.Double shadowRect = new Rectangle2D.Double();
        shadowRect.setFrame(_data.getLocation().x + _data.getShadowOffset().x, _data.getLocation().y + _data.getShadowOffset().y, _data.getWidth(), _data.getHeight());
        this.drawFill(shadowRect, _data.getShadow());
    }

    @Override
    protected void renderAnnotation() throws IOException {
        // The image is converted to a BufferedImage on each render and drawn at its location cut
        // to whole pixels, so (12.7, 3.2) is drawn at (12, 3).
        BufferedImage image = this._data.getImage().getImage().toBufferedImage();
        drawImage(image, (int)this._data.getLocation().getX(), (int)this._data.getLocation().getY());
    }

    @Override
    protected int[] getAnnotationClrs() {
        AtalaImage image = this._data.getImage().getImage();
        // PixelFormatMap.CASES turns the pixel format's ordinal into a case number. Case 1 yields
        // 12, cases 2 to 4 yield 10, cases 5 to 7 yield 5, and any other case falls through to 6.
        switch (PixelFormatMap.CASES[image.getPixelFormat().ordinal()]) {
            case 1: {
                return new int[]{12};
            }
            case 2: 
            case 3: 
            case 4: {
                return new int[]{10};
            }
            case 5: 
            case 6: 
            case 7: {
                return new int[]{5};
            }
        }
        return new int[]{6};
    }
    // Error message, kept encoded
    private static final String message = decode("");

    /**
     * Each character is XOR-ed with a mask that cycles through 13, 72, 15, 117 and 123 by index,
     * and the interned string is returned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
