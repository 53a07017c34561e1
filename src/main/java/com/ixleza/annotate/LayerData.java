/*
 * Groups annotations into a named layer whose items can themselves be layers, and copies the whole
 * tree on clone.
 */
package com.ixleza.annotate;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of annotations; its items may be layers themselves.
 */
public class LayerData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private List<AnnotationData> items = new ArrayList<AnnotationData>();
    private String name;

    public LayerData() {
    }

    /**
     * Returns the live list; adding or removing through it changes this layer directly.
     */
    public List<AnnotationData> getItems() {
        return items;
    }

    @AtalaXmpProp
    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    @Override
    protected void cloneBaseData(AnnotationData dest) {
        super.cloneBaseData(dest);
        LayerData d = (LayerData) dest;
        d.name = name;
        d.items = new ArrayList<AnnotationData>();
        // Each item is cloned through its own clone(), so nested layers are copied deeply in turn;
        // an empty layer gives an empty new list.
        for (AnnotationData item : items)
            d.items.add((AnnotationData) item.clone());
    }
}
