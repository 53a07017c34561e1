package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The page tree root (the Pages entry of the catalog): the pages, each by its proxy, and their count.
 */
@AtalaInternal
public class PageTree extends DictCodec {
    private final MLActionList<AnnotationProxy> kids = new MLActionList<AnnotationProxy>();
    private int count;

    @PdfProperty(flags = 8)
    public final PdfName2 getType() { return PdfName2.fromString("Pages"); }

    @PdfProperty(flags = 8)
    public final MLActionList<AnnotationProxy> getKids() { return kids; }

    @PdfProperty(flags = 8)
    public final int getCount() { return count; }
    public final void setCount(int value) { count = value; }

    /** Adds a new page at the end of the tree. */
    public void addPage(PdfMidlevelPage page) {
        // The parent is set first, so the page is tied to this tree before it is listed among the
        // kids.
        page.setParent(this);
        kids.add(new AnnotationProxy(page));
        // addPage is the only place here that raises count. Kids read from a file leave it
        // unchanged.
        count++;
    }

    /** The kids read from a file become proxies of their pages. */
    @Override
    protected void initializeProperty(PdfDocument2 doc, String key, PropertyAccessor property, PropertyInfo pi,
            PdfObject fileObj, boolean rememberOriginal, PdfDictionary parentDict, XrefEntry parentEntry) {
        // Without a document nothing can be dereferenced, so Kids falls through to the default
        // handling.
        if (key.equals("Kids") && doc != null) {
            PdfObject list = doc.dereferenceFileObjectIfNeeded(fileObj);
            if (list instanceof PdfArray) {
                PdfArray a = (PdfArray) list;
                for (int i = 0; i < a.length(); i++) {
                    AtomicReference<XrefEntry> ref = new AtomicReference<XrefEntry>();
                    doc.dereferenceFileObjectIfNeeded(a.get(i), ref);
                    // An element for which no xref entry is found is skipped and gets no proxy.
                    if (ref.get() != null)
                        kids.add(doc.getProxyCache().getProxy(ref.get()));
                }
            }
            // Kids is fully handled above, so the default handling must not set the property as
            // well.
            return;
        }
        super.initializeProperty(doc, key, property, pi, fileObj, rememberOriginal, parentDict, parentEntry);
    }
}
