/*
 * Maps an annotation dictionary onto bean properties and overrides three hooks of the dictionary
 * codec base. When reading, an indirect P is kept as a page proxy instead of a realized object.
 * When writing, a Rectangle2D becomes a four-number array, and reading that array back builds a
 * rectangle with positive width and height. Type is fixed to Annot and has no field, while F
 * starts as an empty flag set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Base of the annotation dictionaries of a page: subtype, rectangle, contents and flags.
 */
@AtalaInternal
public class Annotation extends DictCodec {
    private AnnotationSubtype subtype;
    private Rectangle2D rect;
    private String contents;
    private AnnotationProxy p;
    /**
     * Starts empty rather than null, so a new annotation has a flag set to read or add to.
     */
    private EnumSet<AnnotationFlag> f = EnumSet.noneOf(AnnotationFlag.class);

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Annot"); }

    @PdfProperty(flags = 8)
    public final AnnotationSubtype getSubtype() { return subtype; }
    public final void setAnnotSubType(AnnotationSubtype value) { subtype = value; }

    @PdfProperty(flags = 8)
    public final Rectangle2D getRect() { return rect; }
    public final void setRect(Rectangle2D value) { rect = value; }

    @PdfProperty(flags = 4)
    public final String getContents() { return contents; }
    public final void setContents(String value) { contents = value; }

    /** The page the annotation is on (P), or null. */
    @PdfProperty(flags = 2 | 4, version = 1.3)
    public final AnnotationProxy getP() { return p; }
    public final void setP(AnnotationProxy value) { p = value; }

    /** The annotation flags (F). */
    @PdfProperty(flags = 4, version = 1.1, elementClass = AnnotationFlag.class)
    public final EnumSet<AnnotationFlag> getF() { return f; }
    public final void setF(EnumSet<AnnotationFlag> value) { f = value; }

    /** P is kept as the proxy of the page it refers to (the page is read when asked for). */
    @Override
    protected void initializeProperty(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi,
            PdfObject fileObj, boolean rememberOriginal, PdfDictionary parentDict, XrefEntry parentEntry) {
        // Only an indirect P with a document at hand becomes a proxy; a direct value, or a missing
        // document, goes through the base class's usual handling.
        if ("P".equals(key) && fileObj instanceof PdfIndirectRef && doc != null) {
            setP((AnnotationProxy) ObjectCodec.fromFilePdfObject(doc, fileObj, AnnotationProxy.class, false, parentEntry));
            return;
        }
        super.initializeProperty(doc, key, property, pi, fileObj, rememberOriginal, parentDict, parentEntry);
    }

    /** The rectangle is written as [left bottom right top]. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        if (value instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) value;
            ObjectCodec.writeName(key, entry, writer);
            // Written from the rectangle's minimum and maximum, so the array is always lower-left
            // then upper-right: a rectangle at x 10, y 20 with width 30 and height 40 writes [10
            // 20 40 60].
            ObjectCodec.writeArray(new double[] {r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY()}, entry, writer, pi);
            return true;
        }
        return super.writeCustomProperty(key, value, pi, written, entry, writer);
    }

    /** The rectangle is read from [x1 y1 x2 y2] in any corner order. */
    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument2 doc, String key, PropertyAccessor property,
            PropertyInfo pi, Object value) {
        if (property.getPropertyType() == Rectangle2D.class) {
            // Corners may come in any order: [100 50 20 10] gives x 20, y 10, width 80, height 40,
            // the same as [20 10 100 50].
            double[] v = ObjectCodec.doubleArrayFromArrayOfPdfNumber(value);
            if (v != null && v.length == 4)
                rect = new Rectangle2D.Double(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.abs(v[2] - v[0]),
                        Math.abs(v[3] - v[1]));
            // Any other array length leaves the rectangle as it was, yet true is still returned,
            // so the base class never handles a Rectangle2D property.
            return true;
        }
        return super.initializePropertyFromRealizedObject(doc, key, property, pi, value);
    }
}
