/*
 * Finds a named destination in the dictionary read from the file. A name tree is searched through
 * its Names pairs, then its Kids, depth first. A root with neither array is read as a plain
 * name-to-destination dictionary. initializeFromFilePdfDict must run first; until then lookUp
 * returns null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The named destinations of a document: the Dests dictionary of the catalog (name to
 * destination) or the Dests name tree of the names dictionary (Names pairs and Kids).
 */
@AtalaInternal
public class DestinationTree extends DictCodec {
    private PdfDocument2 document;

    @Override
    protected void initializeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, boolean rememberOriginal,
            XrefEntry parentEntry) {
        super.initializeFromFilePdfDict(doc, dict, rememberOriginal, parentEntry);
        document = doc;
        // Kept even when rememberOriginal is false, because lookUp searches it.
        setOriginal(dict);
    }

    /** @return the destination of a name, or null when there is none */
    public Destination lookUp(String name) {
        if (getOriginal() == null || document == null)
            return null;
        PdfObject found = find(getOriginal(), name, 0);
        return found == null ? null : new Destination(found, document, null);
    }

    private PdfObject find(PdfDictionary node, String name, int depth) {
        // Stops a cycle of Kids after 65 levels, returning null instead of overflowing the stack.
        if (depth > 64)
            return null;
        PdfObject names = document.dereferenceFileObjectIfNeeded(node.get("Names"));
        PdfObject kids = document.dereferenceFileObjectIfNeeded(node.get("Kids"));
        if (names instanceof PdfArray) {
            PdfArray a = (PdfArray) names;
            // Names alternates key and value, so i + 1 < length ignores an odd trailing key.
            for (int i = 0; i + 1 < a.length(); i += 2) {
                Object key = ObjectCodec.fromFilePdfObject(document, a.get(i), String.class, false, null);
                if (name.equals(key))
                    return a.get(i + 1);
            }
        }
        if (kids instanceof PdfArray) {
            PdfArray a = (PdfArray) kids;
            for (int i = 0; i < a.length(); i++) {
                PdfObject kid = document.dereferenceFileObjectIfNeeded(a.get(i));
                if (kid instanceof PdfDictionary) {
                    PdfObject r = find((PdfDictionary) kid, name, depth + 1);
                    if (r != null)
                        return r;
                }
            }
        }
        // Only the root falls back to a direct key lookup; a kid lacking both arrays yields null.
        if (!(names instanceof PdfArray) && !(kids instanceof PdfArray) && depth == 0)
            return node.get(name);
        return null;
    }
}
