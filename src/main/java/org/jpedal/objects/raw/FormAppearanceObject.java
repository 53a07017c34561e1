package org.jpedal.objects.raw;

/**
 * the appearance of an XFA form field to be drawn as an image: its kind, size in page units and
 * border widths
 */
public class FormAppearanceObject {

    private final int subtype;
    private final float width;
    private final float height;
    /**
     * Defaults to no border on any side, so a field that never sets one is drawn without a frame.
     */
    private int[] matteBorderDetails = {0, 0, 0, 0};

    /** subtype: the kind of field (2: combo box, drawn with a drop-down arrow) */
    public FormAppearanceObject(final int subtype, final float width, final float height) {
        this.subtype = subtype;
        this.width = width;
        this.height = height;
    }

    public int getSubtype() {
        return subtype;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** border widths top, right, bottom, left */
    public void setMatteBorderDetails(final int[] matteBorderDetails) {
        // The array is kept as given, not copied, so later changes by the caller show through.
        this.matteBorderDetails = matteBorderDetails;
    }

    public int[] getMatteBorderDetails() {
        return matteBorderDetails;
    }
}
