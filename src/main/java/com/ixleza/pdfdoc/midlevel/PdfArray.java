package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;

/**
 * A PDF array. Its elements are PDF objects when read from a file, or any value the writer
 * knows (numbers, names, dictionaries) when set by the program.
 */
@AtalaInternal
public class PdfArray extends PdfObject {
    private final ArrayList<Object> items = new ArrayList<Object>();

    public PdfArray() {
    }

    public PdfArray(PdfObject[] objects) {
        // Elements keep their order, and a null in the source array becomes an element.
        for (PdfObject o : objects)
            items.add(o);
    }

    @Override
    public ObjectType getType() {
        return ObjectType.ARRAY;
    }

    public final int length() {
        return items.size();
    }

    public final int size() {
        return items.size();
    }

    /** @return the element at the index as a PDF object, or null when it is another value */
    public final PdfObject get(int index) {
        Object o = items.get(index);
        // A value set by the program that is not a PDF object reads as null here; getItem reaches
        // it.
        return o instanceof PdfObject ? (PdfObject) o : null;
    }

    public final Object getItem(int index) {
        return items.get(index);
    }

    public final void add(Object item) {
        items.add(item);
    }

    public final void clear() {
        items.clear();
    }
}
