/*
 * Wraps a single AnnotationData root so that a for-each loop can walk it through
 * FlattenedAnnotationIterator, which reads the root back through the package-level getData. The
 * constructor rejects a null root with an IllegalArgumentException whose text is built into
 * message at class load. Every call to iterator builds a new FlattenedAnnotationIterator over the
 * same wrapper, so one instance can be iterated more than once.
 */
package com.ixleza.annotate;

import java.util.Iterator;

/**
 * Iterable that traverses an annotation data hierarchy depth-first.
 */
public class DFAnnotationDataIterator implements Iterable<AnnotationData> {
    /**
     * The root handed to the iterator; it stays null if neither ReflectionUtil.as call in the
     * constructor returns a value.
     */
    private AnnotationData data;

    /**
     * Construct an iterable rooted at the given annotation data
     */
    public DFAnnotationDataIterator(AnnotationData data) {
        if (data == null) {
            throw new IllegalArgumentException(message);
        }
        // LayerData is tried first, and only if that returns null is the AnnotationData view
        // tried; both branches store into the same field.
        LayerData layer = (LayerData) com.ixleza.internals.reflection.ReflectionUtil.as(data, LayerData.class);
        if (layer != null) {
            this.data = layer;
        } else {
            AnnotationData annotationData =((AnnotationData)com.ixleza.internals.reflection.ReflectionUtil.as(data, AnnotationData.class));
            if (annotationData != null) {
                this.data = annotationData;
            }
        }
    }

    /**
     * Get the iterator for the object
     */
    @Override
    public Iterator<AnnotationData> iterator() {
        // The iterator receives this wrapper rather than the root and reads the root through
        // getData.
        return new FlattenedAnnotationIterator(this);
    }

    /**
     * Text of the IllegalArgumentException thrown for a null root, assigned once by the static
     * block below.
     */
    private static final String message;

    // decodes the XOR-encoded exception message at class load
    static {
        // Each character is XORed with a key chosen by index % 5 from 53, 35, 7, 117 and 15, and
        // the buffer is then interned into message.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int position = index;
                while (true) {
                    char c = work[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 53;
                            break;
                        case 1:
                            key = 35;
                            break;
                        case 2:
                            key = 7;
                            break;
                        case 3:
                            key = 117;
                            break;
                        default:
                            key = 15;
                            break;
                    }
                    work[position] = (char) (c ^ key);
                    index++;
                    if ((limit = limit) != 0) {
                        break;
                    }
                    work = buffer;
                    position = limit;
                }
                state = 1;
                continue;
            }
            if ((limit = limit) <= index) {
                String value = new String(buffer).intern();
                int end = limit;
                message = value;
                break;
            }
            state = 0;
        }
    }

    /**
     * Package-level static accessor that lets FlattenedAnnotationIterator read the root without a
     * public getter.
     */
    static AnnotationData getData(DFAnnotationDataIterator itr) {
        return itr.data;
    }
}
