/*
 * Paints a shading fill over the current clip. It looks up the shading dictionary in the object
 * store's cache, trying one key and then a second. It takes the clip from the graphics state, or
 * the whole page rectangle from the viewport when there is none. It then builds the colour space
 * and a ShadedPaint from that dictionary and draws the clip with the paint. Exceptions are
 * swallowed and logged only when debugging.
 */
package org.jpedal.parser.shape;

import com.fenrevia.pdf.color.shading.ShadedPaint;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

import org.jpedal.color.ColorFactory;
import org.jpedal.color.ColorSpace;
import org.jpedal.color.PaintType;
import org.jpedal.io.ResourceStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.Viewport;
import org.jpedal.objects.raw.PdfDictionary;
import org.jpedal.parser.ObjectStore;
import org.jpedal.render.RenderEngine;
import org.jpedal.render.RenderMode;
import org.jpedal.utils.DebugUtils;

/**
 * Shading command paints shaded area to current clip
 */
public class ShadingPainter {

    private static final String MESSAGE;

    static {
        // message is stored masked and unmasked once when the class is loaded
        final char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int mask;
            switch (pos % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        MESSAGE = new String(chars).intern();
    }

    public static void paintShading(final String JPDFGroupingObject, final ObjectStore objectStore,
                                    final GraphicsState gs, final boolean isPrinting, final Map DefaultColorspaceObjects,
                                    final int pageNum, final ResourceStore resources, final Viewport viewport,
                                    final RenderEngine renderEngine) {

        PdfDictionary dictionary;
        Shape raw_clip;
        ColorSpace cs;
        PaintType shading;

        // The second cache key is tried only when the first lookup returns null.
        dictionary = (PdfDictionary) objectStore.getCachedObject(5, JPDFGroupingObject);
        if (dictionary == null) {
            dictionary = (PdfDictionary) objectStore.getCachedObject(4, JPDFGroupingObject);
        }

        raw_clip = null;
        if (raw_clip == null) {
            // The current clip in the graphics state bounds the painted area.
            raw_clip = gs.getClippingShape();
        }

        //no clip so use the whole page area
        if (raw_clip == null) {
            // With no clip, the viewport's bounds for pageNum are filled instead.
            raw_clip = new Rectangle(viewport.getX(pageNum), viewport.getY(pageNum), viewport.getWidth(pageNum), viewport.getHeight(pageNum));
        }

        // The background clip is drawn only for engines that fill backgrounds and only when no
        // object is pending; this happens before the try, so it stays drawn even if the shading
        // later fails.
        if ((renderEngine.fillsBackground()) && (objectStore.pendingObject == null)) {
            renderEngine.drawClipShape(raw_clip, gs, 7, true);
        }

        try {
            // If both cache lookups returned null, this call throws a NullPointerException, which
            // the catch below absorbs, so no shading is drawn.
            cs = ColorFactory.getColorSpace(resources, dictionary.getDictionary(2087749783), DefaultColorspaceObjects);

            cs.setPrinting(isPrinting);
            shading = new ShadedPaint(dictionary, isPrinting, cs, resources,
                    gs.matrix, false, gs.matrix, true);

            // Applies only in SMASK mode when the matrix swaps axes with both off-diagonal terms
            // positive, e.g. {{0,1},{1,0}}.
            if ((gs.matrix[0][0] == 0) && (gs.matrix[0][1] > 0) && (gs.matrix[1][0] > 0) && (gs.matrix[1][1] == 0) && (renderEngine.getMode().equals(RenderMode.SMASK))) {
                shading.setRenderingType(8);
            }

            gs.setFillType(2);

            gs.setPaint(shading);
            // Records the colour space ID in the store under key 1.
            objectStore.storeValue(1, cs.getID(), "");

            // The clip shape is drawn filled with the shading paint set on gs just above.
            renderEngine.drawShape(raw_clip, gs, 70);

        } catch (final Exception e) {

            if (DebugUtils.isDebugging()) {
                DebugUtils.log(MESSAGE + e.getMessage());
            }
        }

    }
}
