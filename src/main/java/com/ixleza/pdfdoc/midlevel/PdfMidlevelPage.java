package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.util.List;

/**
 * A page: the page dictionary of a document being written (media box, contents, resources,
 * rotation, annotations), or a page read from a file (its dictionary, resolved through the
 * document).
 */
@AtalaInternal
public class PdfMidlevelPage extends DictCodec implements ResourceSource {
    private final PdfDocument2 document;
    private final PdfDictionary dictionary;
    private PageTree parent;
    private double[] mediaBox;
    private Object contents;
    private ResourceDictionary resources = new ResourceDictionary();
    private int rotate;
    private final MLActionList<Object> annots = new MLActionList<Object>();

    /** A new page, to be written. */
    public PdfMidlevelPage() {
        // A null dictionary makes the resource lookups below use the resources field.
        this.document = null;
        this.dictionary = null;
    }

    /** A page read from a file. */
    public PdfMidlevelPage(PdfDocument2 document, PdfDictionary dictionary) {
        this.document = document;
        this.dictionary = dictionary;
        // Annots and each of its elements may be indirect; they are dereferenced once, here. A
        // missing or free element is added as null.
        PdfObject a = document.dereferenceFileObjectIfNeeded(dictionary.get("Annots"));
        if (a instanceof PdfArray)
            for (int i = 0; i < ((PdfArray) a).length(); i++)
                annots.add(document.dereferenceFileObjectIfNeeded(((PdfArray) a).get(i)));
    }

    @PdfProperty(flags = 8)
    public final PdfName2 getType() { return PdfName2.fromString("Page"); }

    @PdfProperty(flags = 2 | 8)
    public final PageTree getParent() { return parent; }
    public final void setParent(PageTree value) { parent = value; }

    @PdfProperty(flags = 8)
    public final double[] getMediaBox() { return mediaBox; }
    public final void setMediaBox(double[] value) { mediaBox = value; }

    /** The content stream (a stream, or a graphics writer whose content is written as one). */
    @PdfProperty(flags = 2 | 4)
    public final Object getContents() { return contents; }
    public final void setContents(Object value) { contents = value; }

    @PdfProperty(flags = 4)
    public final ResourceDictionary getResources() { return resources; }
    public final void setResources(ResourceDictionary value) { resources = value; }

    @PdfProperty(flags = 4)
    public final int getRotate() { return rotate; }
    public final void setRotate(int value) { rotate = value; }

    /** The annotations of the page. */
    @PdfProperty(flags = 4)
    public final List<Object> getAnnots() { return annots; }

    public static int defaultRotate() {
        return 0;
    }

    @Override
    protected boolean hasOptionalValue(String key, Object value, PropertyInfo pi) {
        // An empty annotation list is left out (this list, compared by identity).
        if (value == annots)
            return !annots.isEmpty();
        return super.hasOptionalValue(key, value, pi);
    }

    /** The resource dictionary of a page read from a file, inherited from the page tree when the page has none. */
    private PdfDictionary fileResources() {
        // Walks up the Parent chain until a dictionary with Resources is found.
        for (PdfDictionary d = dictionary; d != null;) {
            PdfObject r = document.dereferenceFileObjectIfNeeded(d.get("Resources"));
            if (r instanceof PdfDictionary)
                return (PdfDictionary) r;
            PdfObject p = document.dereferenceFileObjectIfNeeded(d.get("Parent"));
            // Comparing with d stops a dictionary that names itself as its Parent.
            d = p instanceof PdfDictionary && p != d ? (PdfDictionary) p : null;
        }
        return null;
    }

    @Override
    public Object getResourceClass(ResourceKind kind) {
        if (dictionary == null)
            return resources.getResourceClass(kind);
        PdfDictionary r = fileResources();
        return r == null ? null : document.dereferenceFileObjectIfNeeded(r.get(kind.getName()));
    }

    @Override
    public Object getResource(ResourceKind kind, String name) {
        if (dictionary == null)
            return resources.getResource(kind, name);
        Object c = getResourceClass(kind);
        // A resource class that is not a dictionary gives null.
        return c instanceof PdfDictionary ? document.dereferenceFileObjectIfNeeded(((PdfDictionary) c).get(name)) : null;
    }
}
