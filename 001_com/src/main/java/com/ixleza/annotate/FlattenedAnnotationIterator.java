/*
 * Iterates the annotations held by a DFAnnotationDataIterator, flattening nested LayerData into
 * one sequence. The stack is filled lazily on the first hasNext or next call and never refilled,
 * so the iterator makes a single pass.
 */
package com.ixleza.annotate;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

class FlattenedAnnotationIterator implements Iterator<AnnotationData> {
    final DFAnnotationDataIterator source;
    Stack<AnnotationData> pending;

    FlattenedAnnotationIterator(DFAnnotationDataIterator source) {
        this.source = source;
        this.pending = null;
    }

    /**
     * Returns at once after the first call, so the source data is read only once.
     */
    private void fillStack() {
        if (pending != null) {
            return;
        } else {
            pending = new Stack<AnnotationData>();
        }

        //can be LayerData or AnnotationData
        LayerData layer = (LayerData) com.ixleza.internals.reflection.ReflectionUtil.as(DFAnnotationDataIterator.getData(source), LayerData.class);
        if (layer != null) {
            pushItems(layer);
            return;
        }

        AnnotationData annotation = (AnnotationData)com.ixleza.internals.reflection.ReflectionUtil.as(DFAnnotationDataIterator.getData(source), AnnotationData.class);
        if (annotation != null) {
            pending.push(annotation);
        }
    }

    /**
     * Pushes items from last to first and recurses into nested layers at their positions. For
     * example, items A, layer(B, C), D push D, C, B, A, and popping then yields A, B, C, D in
     * depth-first order.
     */
    private void pushItems(LayerData layer) {
        for (int i = layer.getItems().size() - 1; i >= 0; i--) {
            LayerData nested = (LayerData)com.ixleza.internals.reflection.ReflectionUtil.as(layer.getItems().get(i), LayerData.class);
            if (nested != null) {
                pushItems(nested);
            } else {
                // Items that are not layers are cast directly, so a non-AnnotationData item throws
                // ClassCastException.
                pending.push((AnnotationData) layer.getItems().get(i));
            }
        }
    }

    @Override
    public boolean hasNext() {
        fillStack();
        return !pending.empty();
    }

    @Override
    public AnnotationData next() {
        fillStack();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return pending.pop();
    }

    @Override
    public void remove() {
    }
}
