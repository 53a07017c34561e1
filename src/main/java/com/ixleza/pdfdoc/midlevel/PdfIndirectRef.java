package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An indirect object of a file: a reference "id gen R", or a definition "id gen obj ... endobj"
 * that holds its object.
 */
@AtalaInternal
public class PdfIndirectRef extends PdfObject {
    private final int id;
    private final int generation;
    private PdfObject object;

    public PdfIndirectRef(int id, int generation) {
        this.id = id;
        this.generation = generation;
    }

    public PdfIndirectRef(int id, int generation, PdfObject object) {
        this(id, generation);
        this.object = object;
    }

    @Override
    public ObjectType getType() {
        // A reference and a definition both report OBJECT_DEF.
        return ObjectType.OBJECT_DEF;
    }

    public final int getId() {
        return id;
    }

    public final int getGeneration() {
        return generation;
    }

    /**
     * The object: the one the definition holds, else the one the document holds under this number.
     * @param doc the document to look the object up in, or null
     */
    public PdfObject getObject(PdfDocument2 doc) {
        // A held object always wins. Only without one, and with a document, is it looked up, and
        // the result is not stored. With neither, null is returned.
        if (object == null && doc != null)
            return doc.dereferenceFileObjectIfNeeded(this);
        return object;
    }

    public final void setObject(PdfObject value) {
        object = value;
    }

    @Override
    public String toString() {
        // Prints the reference form even for a definition.
        return id + " " + generation + " R";
    }
}
