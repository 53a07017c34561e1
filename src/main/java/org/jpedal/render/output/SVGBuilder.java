package org.jpedal.render.output;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.objects.GraphicsState;

/**
 * Collects a page's SVG body: paths (strokes that can share a style are merged into one path),
 * text and image elements in drawing order, and the clip paths they refer to.
 */
public class SVGBuilder {

    /** the SVGShape command value that writes a bare path, as used inside a clipPath */
    private static final int CLIP_PATH = 110;

    private final StringBuilder output = new StringBuilder();
    private final StringBuilder clips = new StringBuilder();
    /**
     * Clip content maps to its id, so identical clips share one clipPath definition.
     */
    private final Map<String, String> clipIds = new HashMap<>();
    private final float scaling;
    private final Rectangle2D cropBox;
    private final int pageRotation;
    private final int pageNumber;
    private final SVGShapeStyleStore svgShapeStyleStore;
    private SVGShape currentShape;

    SVGBuilder(final float scaling, final Rectangle2D cropBox, final int pageRotation, final int pageNumber,
               final SVGShapeStyleStore svgShapeStyleStore) {
        this.scaling = scaling;
        this.cropBox = cropBox;
        this.pageRotation = pageRotation;
        this.pageNumber = pageNumber;
        this.svgShapeStyleStore = svgShapeStyleStore;
    }

    void addShape(final Shape shape, final GraphicsState gs, final int cmd) {
        final String clipId = getClipId(gs);
        // A shape joins the open path only if canAppendShape accepts its style and clip. Otherwise
        // the open path is written first, so painting order is kept.
        if (currentShape != null && currentShape.canAppendShape(shape, gs, clipId, clipId != null)) {
            currentShape.appendShape(shape, gs);
            return;
        }
        flushShape();
        currentShape = new SVGShape(cmd, scaling, shape, gs, cropBox, pageRotation, pageNumber, svgShapeStyleStore, 1);
        currentShape.setClipPath(clipId, clipId != null);
    }

    /** the id of the clip path for gs's clip, defined once per page; null when there is no clip */
    private String getClipId(final GraphicsState gs) {
        final Shape clip = gs.getClippingShape();
        if (clip == null) {
            return null;
        }
        // The clip is rendered as a bare path, and its text is the key, so equal geometry always
        // gets the same id.
        final String content = new SVGShape(CLIP_PATH, scaling, clip, gs, cropBox, pageRotation, pageNumber, svgShapeStyleStore, 1).getContent();
        String id = clipIds.get(content);
        if (id == null) {
            // Ids run "c<page>_<n>": the third clip on page 3 is "c3_2". The page number keeps ids
            // on different pages apart.
            id = "c" + pageNumber + '_' + clipIds.size();
            clipIds.put(content, id);
            clips.append("<clipPath id=\"").append(id).append("\"><path ").append(content).append("</clipPath>\n");
        }
        return id;
    }

    private void flushShape() {
        // A path without drawing commands is dropped instead of being written empty.
        if (currentShape != null && currentShape.containsDrawCommands()) {
            output.append("<path ");
            if (currentShape.getClipPath() != null) {
                output.append("clip-path=\"url(#").append(currentShape.getClipPath()).append(")\" ");
            }
            output.append(currentShape.getContent()).append('\n');
        }
        currentShape = null;
    }

    public void drawText(final String textElement) {
        // SVG paints in document order, so the pending path must be written before the text that
        // comes after it.
        flushShape();
        output.append(textElement).append('\n');
    }

    public void drawImage(final String imageElement) {
        // Same reason as drawText: the pending path goes first.
        flushShape();
        output.append(imageElement).append('\n');
    }

    /** writes out the path still being built; call before reading the output */
    public void finishPage() {
        flushShape();
    }

    public StringBuilder getOutput() {
        return output;
    }

    /** the page's elements, as getOutput */
    @Override
    public String toString() {
        return output.toString();
    }

    public String getClips() {
        return clips.toString();
    }
}
