package com.fenrevia.image.wmf.data;

/**
 * An entry of the WMF object table: the record type that created the object and where that
 * record starts, so selecting the object can read its fields again.
 */
public class WmfObject {

    public final int type;
    public final int offset;

    /**
     * Both fields are final, so an entry never changes after it is made.
     */
    public WmfObject(final int type, final int offset) {
        this.type = type;
        this.offset = offset;
    }
}
