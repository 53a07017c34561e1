package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;

/**
 * A form XObject: a content stream with its own resources, bounding box and matrix.
 */
@AtalaInternal
public class MLPdfForm extends PdfStream {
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
    public final double[] getBBox() {
        return bbox == null ? null
                : new double[] {bbox.getMinX(), bbox.getMinY(), bbox.getMaxX(), bbox.getMaxY()};
    }
    public final void setBBox(Rectangle2D value) { bbox = value; }

    @PdfProperty(flags = 4)
    public final double[] getMatrix() { return matrix; }
    public final void setMatrix(double[] value) { matrix = value; }

    @PdfProperty(flags = 4, version = 1.4)
    public final MLPdfGroupAttributes getGroup() { return group; }
    public final void setGroup(MLPdfGroupAttributes value) { group = value; }
}
