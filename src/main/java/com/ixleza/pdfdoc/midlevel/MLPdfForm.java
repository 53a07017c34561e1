/*
 * Models a form XObject stream: fixed Type and Subtype names, plus resources, bounding box, matrix
 * and group set by the caller. When written, writeCustomProperty turns any Rectangle2D value into
 * a four-number array and passes every other value to the base stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/**
 * A form XObject: a content stream with its own resources, bounding box and matrix.
 */
@AtalaInternal
public class MLPdfForm extends PdfStream {
    /**
     * Starts as a new empty dictionary, so getResources returns a value unless null is set.
     */
    private ResourceDictionary resources = new ResourceDictionary();
    private Rectangle2D bbox;
    private double[] matrix;
    private MLPdfGroupAttributes group;

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("XObject"); }

    @PdfProperty(flags = 8)
    public final PdfName2 getSubtype() { return PdfName2.fromString("Form"); }

    @PdfProperty(flags = 4)
    public final ResourceDictionary getResources() { return resources; }
    public final void setResources(ResourceDictionary value) { resources = value; }

    @PdfProperty(flags = 8)
    public final Rectangle2D getBBox() { return bbox; }
    public final void setBBox(Rectangle2D value) { bbox = value; }

    @PdfProperty(flags = 4)
    public final double[] getMatrix() { return matrix; }
    public final void setMatrix(double[] value) { matrix = value; }

    @PdfProperty(flags = 4, version = 1.4)
    public final MLPdfGroupAttributes getGroup() { return group; }
    public final void setGroup(MLPdfGroupAttributes value) { group = value; }

    /** The bounding box is written as [left bottom right top]. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // The match is on the value's type, not its key. Among this class's getters, only BBox
        // returns a Rectangle2D.
        if (value instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) value;
            ObjectCodec.writeName(key, entry, writer);
            // A Rectangle2D.Double(10, 20, 100, 50) is written as [10 20 110 70], because the max
            // values are x + width and y + height.
            ObjectCodec.writeArray(new double[] {r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY()}, entry, writer, pi);
            return true;
        }
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }
}
