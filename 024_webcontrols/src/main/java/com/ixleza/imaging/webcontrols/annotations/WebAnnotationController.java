/*
 * Renders an annotation into a 32-bit BGRA image whose pixel size is the annotation's bounds times
 * a scale factor. The public method finds the rendering engine registered for the annotation's
 * runtime class and hands off to the protected overload. That overload clones the annotation,
 * giving it a half-transparent brush when a flag property is set. It then moves a visible pen onto
 * a second copy shrunk by one device pixel. Both copies are drawn in turn through one anti-aliased
 * graphics context that is translated and scaled. Properties are reached reflectively by the names
 * held in the static string table.
 */
package com.ixleza.imaging.webcontrols.annotations;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.annotate.MirrorDirection;
import com.ixleza.annotate.renderer.AnnotationRenderingEngine;
import com.ixleza.annotate.renderer.BufferedImageRenderEnvironment;
import com.ixleza.annotate.renderer.RenderingEngineRegistrar;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

public class WebAnnotationController {
    /**
     * Multiplies the annotation bounds to get the output size in pixels; at 1 the image has one
     * pixel per bounds unit.
     */
    private double scale = 1;

    /**
     * Property names and message parts, looked up by index in the helpers below; filled once when
     * the class loads.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the repeating five-value XOR applied to the stored strings.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so position 7 gives 7 % 5 = 2 and key
            // 13.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal names from the table share one instance.
        return new String(chars).intern();
    }

    // Returns a clone; when the flag property is set, the brush of the clone is made half transparent and the flag cleared.
    private static AnnotationData prepareData( com.ixleza.annotate.AnnotationData data) {
        // Works on a clone so the caller's annotation is never changed; the flag is read from the
        // original and the brush from the clone.
        AnnotationData copy = (AnnotationData) data.clone();
        Class type = data.getClass();
        PropertyAccessor brushAccessor = PropertyAccessor.fromName(type, strings[0]);
        PropertyAccessor flagAccessor = PropertyAccessor.fromName(type, strings[1]);
        boolean flag = false;
        if (flagAccessor != null) {
            flag = (Boolean) flagAccessor.getValue(data);
        }

        if (flag && brushAccessor != null) {
            AnnotationBrush brush = (AnnotationBrush) brushAccessor.getValue(copy);
            Color color = brush.getColor();
            // The first argument is alpha, so 128 of 255 makes the brush about half transparent
            // while keeping its red, green and blue.
            Color halfTransparent = new Color(128, color.getR(), color.getG(), color.getB());
            brush.setColor(halfTransparent);
            // Clearing the flag on the clone and writing the brush back leaves the clone with the
            // new colour and no flag.
            flagAccessor.setValue(copy, Boolean.valueOf(false));
            brushAccessor.setValue(copy, brush);
        }

        return copy;
    }

    // Moves the pen onto a new, transparently filled copy shrunk by one device pixel at the given scale;
    // the given data keeps a transparent pen. Returns null when there is no visible pen or no room left.
    private static AnnotationData createInnerCopy( com.ixleza.annotate.AnnotationData data, float scaleX, float scaleY) {
        AnnotationData copy = null;
        Class type = data.getClass();
        PropertyAccessor penAccessor = PropertyAccessor.fromName(type, strings[5]);
        AnnotationPen pen = null;
        if (penAccessor != null) {
            pen = (AnnotationPen) penAccessor.getValue(data);
        }

        // Counts as empty only when width and height are both zero.
        boolean empty = data.getWidth() == 0.0D && data.getHeight() == 0.0D;
        if (pen != null && pen.getColor().getA() != 0 && !empty) {
            // Shrinks by floor(1/scale) units per axis: at scale 0.5 that is 2 units, at scale 1
            // it is 1 unit, and at scale 2 floor(0.5) is 0, so that axis is not shrunk.
            Point2D.Float innerSize = new Point2D.Float((float) (data.getWidth() - Math.floor(1.0F / scaleX)), (float) (data.getHeight() - (double) ((float) Math.floor(1.0F / scaleY))));
            // If either inner side is not positive, null is returned and the given data keeps its
            // original pen.
            if (innerSize.getX() > 0.0D && innerSize.getY() > 0.0D) {
                PropertyAccessor brushAccessor = PropertyAccessor.fromName(type, strings[8]);
                PropertyAccessor collectionAccessor = PropertyAccessor.fromName(type, strings[4]);
                PropertyAccessor valueAccessor = PropertyAccessor.fromName(type, strings[3]);
                PropertyAccessor secondValueAccessor = PropertyAccessor.fromName(type, strings[2]);
                AnnotationPen transparentPen = pen.clone();
                transparentPen.setColor(new Color(0, 0, 0, 0));
                // The given data now draws only its fill, because its outline moves to the inner
                // copy.
                penAccessor.setValue(data, transparentPen);

                try {
                    // Needs a public no-argument constructor; any failure is rethrown with the
                    // class name and the cause's message.
                    copy = (AnnotationData) type.getConstructor().newInstance();
                } catch (Throwable e) {
                    throw new InvalidOperationException(strings[7] + type.getName() + strings[6] + e.getMessage());
                }

                // Rotation, transform and mirroring are copied so the inner copy lines up with the
                // outer shape.
                copy.setRotation(data.getRotation());
                copy.setTransform(data.getTransform());
                if (data.isMirroredHorizontally()) {
                    copy.mirror(MirrorDirection.HORIZONTAL, true);
                }

                if (data.isMirroredVertically()) {
                    copy.mirror(MirrorDirection.VERTICAL, true);
                }

                if (collectionAccessor != null) {
                    ((Collection) collectionAccessor.getValue(copy)).addAll((Collection) collectionAccessor.getValue(data));
                }

                if (valueAccessor != null) {
                    valueAccessor.setValue(copy, valueAccessor.getValue(data));
                }

                if (secondValueAccessor != null) {
                    secondValueAccessor.setValue(copy, secondValueAccessor.getValue(data));
                }

                // Only the size shrinks; the location is shared, so the copy keeps the same
                // origin.
                copy.setWidth(innerSize.getX());
                copy.setHeight(innerSize.getY());
                copy.setLocation(data.getLocation());
                if (brushAccessor != null) {
                    // A transparent brush makes the inner copy draw only its outline.
                    brushAccessor.setValue(copy, new AnnotationBrush(new Color(0, 0, 0, 0)));
                }

                // The original pen object, not the transparent clone, goes onto the copy.
                penAccessor.setValue(copy, pen);
            }
        }

        return copy;
    }

    @AtalaInternal
    public AtalaImage createAnnotationImage( com.ixleza.annotate.AnnotationData data) throws IOException {
        RenderingEngineRegistrar registrar = RenderingEngineRegistrar.getInstance();
        AnnotationRenderingEngine engine = registrar.getRenderingEngine(data.getClass());
        return this.createAnnotationImage(data, engine);
    }

    protected AtalaImage createAnnotationImage( com.ixleza.annotate.AnnotationData data,  AnnotationRenderingEngine engine) throws IOException {
        // Sizes are rounded, so bounds of 100.4 by 50 at scale 1 give an image of 100 by 50.
        Dimension size = new Dimension((int) Math.round(data.getBounds().getWidth() * this.scale), (int) Math.round(data.getBounds().getHeight() * this.scale));
        // The per-axis factors use the rounded size, so 100 / 100.4 gives about 0.996 and the
        // drawing fills the image exactly.
        float scaleX = (float) (size.getWidth() / data.getBounds().getWidth());
        float scaleY = (float) (size.getHeight() / data.getBounds().getHeight());
        // The 64 by 64 fallback applies only when both sides round to zero.
        if (size.getWidth() == 0.0D && size.getHeight() == 0.0D) {
            size = new Dimension(64, 64);
        }

        // Order matters: createInnerCopy replaces the pen on the prepared clone, so preparation
        // must come first.
        com.ixleza.annotate.AnnotationData prepared = prepareData(data);
        com.ixleza.annotate.AnnotationData inner = createInnerCopy(prepared, scaleX, scaleY);
        AtalaImage image = new AtalaImage((int) size.getWidth(), (int) size.getHeight(), PixelFormat.PIXEL_32BPP_BGRA);
        java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
        transform.scale((double) scaleX, (double) scaleY);
        // Because the translation is appended after the scale, each point is first moved by minus
        // the bounds origin and then scaled.
        transform.translate(-prepared.getBounds().getX(), -prepared.getBounds().getY());
        BufferedImage bufferedImage = image.toBufferedImage();
        BufferedImageRenderEnvironment environment = new BufferedImageRenderEnvironment(bufferedImage);
        environment.getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        environment.getGraphics().transform(transform);
        // The prepared clone draws first and the inner copy draws over it, so the outline sits on
        // top of the fill.
        engine.renderAnnotation(prepared, environment);
        if (inner != null) {
            engine.renderAnnotation(inner, environment);
        }
        // The result is built from the buffer the engines drew into.
        return AtalaImage.fromBufferedImage(bufferedImage);
    }

}
