package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.ClonePhase;
import com.ixleza.pdfdoc.PdfIndexedPageReference;
import com.ixleza.pdfdoc.PdfPageReference;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

/**
 * The document catalog, the root of the object graph of a document.
 */
@AtalaInternal
public class Catalog extends DictCodec implements ClonePhase {
    private PageTree pages;
    private DocumentPermissions perms;
    private MLActionList<OutputIntent> outputIntents;
    private PdfStream metadata;
    private DestinationTree dests;
    private NameDictionary names;
    private AcroForm acroForm;
    private final MLActionList<Object> toDo = new MLActionList<Object>();

    @PdfProperty(flags = 8)
    public final DictType getType() { return DictType.CATALOG; }

    @PdfProperty(flags = 2 | 8)
    public final PageTree getPages() { return pages; }
    public final void setPages(PageTree value) { pages = value; }

    @PdfProperty(flags = 2 | 4, version = 1.1)
    public final DestinationTree getDests() { return dests; }
    public final void setDests(DestinationTree value) { dests = value; }

    @PdfProperty(flags = 4, version = 1.2)
    public final NameDictionary getNames() { return names; }
    public final void setNames(NameDictionary value) { names = value; }

    /** The proxy of a page the reference gives by its index, or null. */
    @Override
    public AnnotationProxy get(PdfPageReference original) {
        if (pages == null || !(original instanceof PdfIndexedPageReference))
            return null;
        int index = ((PdfIndexedPageReference) original).getPageIndex();
        return index >= 0 && index < pages.getKids().size() ? pages.getKids().get(index) : null;
    }

    /** @return the index of a page proxy among the pages, or -1 */
    public int getPageIndexFromProxy(AnnotationProxy proxy) {
        if (pages == null || proxy == null)
            return -1;
        for (int i = 0; i < pages.getKids().size(); i++) {
            AnnotationProxy p = pages.getKids().get(i);
            if (p == proxy || (p.getXrefEntry() != null && p.getXrefEntry() == proxy.getXrefEntry()))
                return i;
        }
        return -1;
    }

    /** Work held for when the catalog is complete (for example destinations waiting for their page). */
    public final MLActionList<Object> getToDo() { return toDo; }

    @PdfProperty(flags = 4)
    public final DocumentPermissions getPerms() { return perms; }
    public final void setPerms(DocumentPermissions value) { perms = value; }

    @PdfProperty(flags = 4, version = 1.4)
    public final MLActionList<OutputIntent> getOutputIntents() { return outputIntents; }
    public final void setOutputIntents(MLActionList<OutputIntent> value) { outputIntents = value; }

    @PdfProperty(flags = 4, version = 1.2)
    public final AcroForm getAcroForm() { return acroForm; }
    public final void setAcroForm(AcroForm value) { acroForm = value; }

    @PdfProperty(flags = 2 | 4, version = 1.4)
    public final PdfStream getMetadata() { return metadata; }
    public final void setMetadata(PdfStream value) { metadata = value; }
}
