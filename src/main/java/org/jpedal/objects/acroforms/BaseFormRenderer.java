package org.jpedal.objects.acroforms;

import java.util.List;

import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.layers.PdfLayerList;
import org.jpedal.objects.raw.FormObject;

/**
 * Base of the form renderers that put each field's component over the page (Swing or JavaFX):
 * where the pages are on screen and which fields each page has. The subclass places the
 * components in its own container.
 */
public abstract class BaseFormRenderer {

    /**
     * The boxes and rotation that the component positions are worked out from.
     */
    protected PdfPageData pageData;
    /** optional content: a field on a hidden layer is hidden too */
    protected PdfLayerList layers;
    /** the components made for the document's fields */
    protected GUIData formData;
    /** the fields of each page, by page number */
    protected List<FormObject>[] formsByPage;

    /** the page offsets in a multi-page view, by page number */
    protected int[] xOffsets, yOffsets, pageYOffsets;
    protected int displayMode;
    protected int pageRotation;
    protected int indent;
    protected int insetX, insetY;
    protected int visibleWidth, visibleHeight;
    protected int startPage, endPage;
    /**
     * PDF units are 1/72 inch, so at the default 72 dpi one unit is one pixel.
     */
    protected int dpi = 72;

    /** the values of the last rescale, to redo it when the components need refreshing */
    protected float lastScale;
    /**
     * Kept together with lastScale so a later refresh can repeat the same rescale.
     */
    protected int lastRotation, lastStart;
    protected boolean needsRefresh;

    /**
     * Empties the container before the components are placed again.
     */
    protected abstract void removeAllComponents();

    /** the container the components go in */
    public abstract void setContainer(Object container);

    /** names and places the component made for a field */
    public abstract void setupComponent(FormObject formObject, Object component);

    public abstract void rescaleComponents(float scale, int rotation, int start);

    /**
     * Places one component again after the scale, rotation or page offsets change.
     */
    protected abstract void repositionComponent(FormObject formObject, Object component);
}
