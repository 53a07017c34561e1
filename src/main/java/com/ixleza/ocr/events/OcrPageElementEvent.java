/*
 * Carries one collection change: the source, the element before and after, its location and the
 * kind of action. All values are fixed at construction.
 */
package com.ixleza.ocr.events;

import com.ixleza.ocr.OcrPageElementAction;

import java.util.EventObject;

/**
 * Reports a change to a collection of OCR page elements.
 */
public class OcrPageElementEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object oldValue;
    private final Object newValue;
    private final int location;
    private final OcrPageElementAction action;

    public OcrPageElementEvent(Object source, Object element, int location, OcrPageElementAction action) {
        // The shorter form stores the element as the new value and leaves the old value null.
        this(source, null, element, location, action);
    }

    public OcrPageElementEvent(Object source, Object oldValue, Object newValue, int location,
            OcrPageElementAction action) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.location = location;
        this.action = action;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public int getLocation() {
        return location;
    }

    public OcrPageElementAction getAction() {
        return action;
    }
}
