package com.ixleza.products;

import java.util.HashMap;
import java.util.Map;

/**
 * Labelled values kept per product and token.
 */
@AtalaInternal
public final class ProductMetadata {
    private static final Map<String, String> data = new HashMap<String, String>();

    private ProductMetadata() {
    }

    private static String keyOf(ProductToken key, Identity id, String label) {
        if (key == null || id == null || label == null)
            throw new IllegalArgumentException();
        return System.identityHashCode(key) + "\u0000" + key.getClass().getName() + "\u0000"
                + id.getClass().getName() + "\u0000" + label;
    }

    public static void setData(ProductToken key, Identity id, String label, String value) {
        synchronized (data) {
            data.put(keyOf(key, id, label), value);
        }
    }

    public static String getData(ProductToken key, Identity id, String label) {
        synchronized (data) {
            return data.get(keyOf(key, id, label));
        }
    }
}
