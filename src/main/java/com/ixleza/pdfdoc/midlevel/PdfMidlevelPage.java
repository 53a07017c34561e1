package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a document read from a file: its dictionary, resolved through the document.
 */
@AtalaInternal
public class PdfMidlevelPage implements ResourceSource {
    private final PdfDocument2 document;
    private final PdfDictionary dictionary;
    private final List<Object> annots = new ArrayList<Object>();

    public PdfMidlevelPage(PdfDocument2 document, PdfDictionary dictionary) {
        this.document = document;
        this.dictionary = dictionary;
        PdfObject a = document.dereferenceFileObjectIfNeeded(dictionary.get("Annots"));
        if (a instanceof PdfArray)
            for (int i = 0; i < ((PdfArray) a).length(); i++)
                annots.add(document.dereferenceFileObjectIfNeeded(((PdfArray) a).get(i)));
    }

    /** The annotations of the page. */
    public final List<Object> getAnnots() {
        return annots;
    }

    /** The resource dictionary of the page, inherited from the page tree when the page has none. */
    private PdfDictionary resources() {
        for (PdfDictionary d = dictionary; d != null;) {
            PdfObject r = document.dereferenceFileObjectIfNeeded(d.get("Resources"));
            if (r instanceof PdfDictionary)
                return (PdfDictionary) r;
            PdfObject parent = document.dereferenceFileObjectIfNeeded(d.get("Parent"));
            d = parent instanceof PdfDictionary && parent != d ? (PdfDictionary) parent : null;
        }
        return null;
    }

    @Override
    public Object getResourceClass(ResourceKind kind) {
        PdfDictionary r = resources();
        return r == null ? null : document.dereferenceFileObjectIfNeeded(r.get(kind.getName()));
    }

    @Override
    public Object getResource(ResourceKind kind, String name) {
        Object c = getResourceClass(kind);
        return c instanceof PdfDictionary ? document.dereferenceFileObjectIfNeeded(((PdfDictionary) c).get(name)) : null;
    }
}
