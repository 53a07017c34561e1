/*
 * Page reference that points at its page by a non-negative index; getReferenceType reports INDEXED
 * so callers can tell this kind apart from other PdfPageReference types.
 */
package com.ixleza.pdfdoc;

public class PdfIndexedPageReference extends PdfPageReference {

	@Override
	public PdfPageReferenceType getReferenceType() {
		return PdfPageReferenceType.INDEXED;
	}

    private int pageIndex;
   
    /**
     * Goes through setPageIndex, so the same check applies when constructing; for example -1
     * throws IllegalArgumentException.
     */
    public PdfIndexedPageReference(int pageIndex) {
        setPageIndex(pageIndex);
    }
    
    /**
     * Property: The index of the referenced page.
     */
    public final int getPageIndex() {
        return pageIndex;
    }
    
    public final void setPageIndex(int value) { 
        if (value < 0) {
            throw new IllegalArgumentException(strings);
        }
        pageIndex = value;
    }
    private final static String strings;
    
    static {
        // Built once when the class loads, before any setter can use it.
        strings = decode("");
    }

    // Decodes the string constant; the first character is processed before the length is checked.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            // The key cycles by position modulo 5, so position 7 uses the key 56.
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 24; break;
                case 2: key = 56; break;
                case 3: key = 49; break;
                default: key = 96; break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
