/*
 * Wraps one AnnotationData so it can be used in a for-each loop, handing out an
 * AnnotationDataCursor built over this wrapper. The constructor rejects null and stores the input
 * when SafeCast.as returns non-null for it as LayerData or, failing that, as AnnotationData.
 * getData gives the cursor package-level access to the stored value.
 */
package com.ixleza.annotate;

import com.ixleza.internals.reflection.SafeCast;

import java.util.Iterator;

public class DFAnnotationDataIterator implements Iterable<AnnotationData> {
    private final static String message = unmask("");
    private AnnotationData data;

    public DFAnnotationDataIterator(final AnnotationData image) {
        // A null input throws IllegalArgumentException before either cast is tried.
        if (image == null)
        {
            throw new IllegalArgumentException(DFAnnotationDataIterator.message);
        }
        // LayerData is tried first; a non-null result is stored and the constructor returns at
        // once.
        LayerData res0 = (LayerData)SafeCast.as(image, LayerData.class);
        try {	
        	if (res0 != null) {
        		this.data = (AnnotationData)res0;
        		return;
        	}
        } catch (IllegalArgumentException e) {
        	throw e;
        }
        AnnotationData res1 = (AnnotationData)SafeCast.as(image, AnnotationData.class);
        try {
        	if (res1 != null) {
        		// If both casts yield null, data stays null.
        		this.data = res1;
        	}
        } catch (IllegalArgumentException e) {
        	throw e;
        }
    }

    /** Restores a stored string by XOR with a fixed five-value key. */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Iterator<AnnotationData> iterator() {
        // Each call makes a new cursor over this same wrapper.
        return new AnnotationDataCursor(this);
    }
    
    static AnnotationData getData(DFAnnotationDataIterator a) {
    	return a.data;    }
}
