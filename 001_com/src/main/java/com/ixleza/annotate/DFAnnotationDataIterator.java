/*
 * Wraps one annotation or layer as an Iterable whose iterators are FlattenedAnnotationIterator
 * instances built over this wrapper, which read the stored data back through getAnnotationData. A
 * null argument is rejected with IllegalArgumentException.
 */
package com.ixleza.annotate;

import java.util.Iterator;

/**
 * Iterable over annotation data, starting from a layer or a single annotation.
 * 
 */
public class DFAnnotationDataIterator implements Iterable<AnnotationData> {
    private AnnotationData annotationData;
    
    public DFAnnotationDataIterator(AnnotationData data) {
        if (data == null)
            throw new IllegalArgumentException(nullArgMessage);

        // The LayerData check runs first, so a value that passes it is stored without the second
        // check; if neither check yields a value, annotationData stays null.
        LayerData layer = (LayerData) com.ixleza.internals.reflection.ReflectionUtils.as(data, LayerData.class);
        if (layer != null) {
            annotationData = layer;
            return;
        }
        AnnotationData single = (AnnotationData) com.ixleza.internals.reflection.ReflectionUtils.as(data, AnnotationData.class);
        if (single != null) {
            annotationData = single;
        }
    }
    
    @Override
    public Iterator<AnnotationData> iterator() {
        // Each call builds a new iterator over this wrapper.
        return new FlattenedAnnotationIterator(this);
    }

    static AnnotationData getAnnotationData(DFAnnotationDataIterator iterator) {
        return iterator.annotationData;
    }

    private static final String nullArgMessage;
    
    // XOR-decodes the stored message
    static {
        // nullArgMessage is built by XORing each char with key[j % 5], cycling through the five
        // key values.
        String t0 = "";
        char[] c = t0.toCharArray();
        int[] key = {45, 71, 75, 70, 6};
        for (int j=0; j<c.length; j++) {
            c[j] = (char) (c[j] ^ key[j % 5]);
        }
        nullArgMessage = new String(c).intern();
    }
}
