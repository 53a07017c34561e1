/*
 * Holds one TIFF tag as an unchangeable triple of tag number, field type and data; the data is
 * kept as the given Object and is not checked against the type.
 */
package com.ixleza.imaging.metadata;

/**
 * One TIFF tag: its number, field type and data.
 */
public class TiffTag {
    private final int id;
    private final TiffTagDataType type;
    private final Object data;

    public TiffTag(int id, TiffTagDataType type, Object data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getID() {
        return id;
    }

    public TiffTagDataType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
