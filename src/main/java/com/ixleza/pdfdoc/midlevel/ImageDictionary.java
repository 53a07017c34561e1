/*
 * Models an image stream whose dictionary entries come from the annotated getters. Type and
 * Subtype are fixed names, and the other entries are fields set by the caller. On writing,
 * writeCustomProperty puts the array form of the colour space under the ColorSpace key when one is
 * set. In every other case it leaves the key to the base stream's handling.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/**
 * An image XObject: the image data with its size, components and colour space.
 */
@AtalaInternal
public class ImageDictionary extends PdfStream {
    private int width;
    private int height;
    /**
     * Starts at 8, so an image whose depth is never set is written with 8 bits per component.
     */
    private int bitsPerComponent = 8;
    private ColorSpaceType colorSpace;
    /**
     * Setting this does not clear colorSpace, and setting colorSpace does not clear this. When
     * both are set, writeCustomProperty writes the array.
     */
    private MLActionList<Object> colorSpaceArray;
    private ImageDictionary mask;
    private ImageDictionary sMask;

    public ImageDictionary() {
    }

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("XObject"); }

    @PdfProperty(flags = 8)
    public final PdfName2 getSubtype() { return PdfName2.fromString("Image"); }

    @PdfProperty(flags = 8)
    public final int getWidth() { return width; }
    public final void setWidth(int value) { width = value; }

    @PdfProperty(flags = 8)
    public final int getHeight() { return height; }
    public final void setHeight(int value) { height = value; }

    @PdfProperty(flags = 4)
    public final int getBitsPerComponent() { return bitsPerComponent; }
    public final void setBitsPerComponent(int value) { bitsPerComponent = value; }

    /** The colour space when it is a family name. */
    @PdfProperty(flags = 4)
    public final ColorSpaceType getColorSpace() { return colorSpace; }
    public final void setColorSpace(ColorSpaceType value) { colorSpace = value; }

    /** The colour space when it is an array (family and parameters); written under ColorSpace. */
    public final MLActionList<Object> getColorSpaceArray() { return colorSpaceArray; }
    public final void setColorSpaceArray(MLActionList<Object> value) { colorSpaceArray = value; }

    @PdfProperty(flags = 2 | 4)
    public final ImageDictionary getMask() { return mask; }
    public final void setMask(ImageDictionary value) { mask = value; }

    @PdfProperty(flags = 2 | 4, version = 1.4)
    public final ImageDictionary getSMask() { return sMask; }
    public final void setSMask(ImageDictionary value) { sMask = value; }

    /** A colour space array takes the place of the family name. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // Only the ColorSpace key is taken over, and only when an array is set. For example, with
        // colorSpace set to a family name and colorSpaceArray holding a family plus its
        // parameters, the array is written and the family name is dropped.
        if (key.equals("ColorSpace") && colorSpaceArray != null) {
            ObjectCodec.writeName(key, entry, writer);
            // The array is written with a fresh PropertyInfo rather than pi, which belongs to the
            // family-name getter.
            ObjectCodec.writeObject(colorSpaceArray, entry, writer, new PropertyInfo());
            return true;
        }
        // Other keys, and ColorSpace with no array, go to the base stream's handling.
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }
}
