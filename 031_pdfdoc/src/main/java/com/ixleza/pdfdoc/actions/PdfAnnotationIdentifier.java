package com.ixleza.pdfdoc.actions;

import com.ixleza.products.AtalaInternal;

/**
 * Identifies an annotation or form field within a PDF document.
 */
public class PdfAnnotationIdentifier
{
    private int pageIndex;
    private int annotationIndex;
    private String fieldIdentifier;

    private final static String message;

    static {
        // decode the obfuscated message
        char[] chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0: key = 31; break;
                case 1: key = 84; break;
                case 2: key = 82; break;
                case 3: key = 7; break;
                default: key = 10; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
    
    public PdfAnnotationIdentifier(String fieldIdent)
    {
        if(fieldIdent == null)
            throw new IllegalArgumentException(message);
        this.setFieldIdentifier(fieldIdent);
        this.setPageIndex(-1);
        this.setAnnotationIndex(-1);
    }
    
    public PdfAnnotationIdentifier(int pageIndex, int annotIndex)
    {
        this.setFieldIdentifier(null);
        this.setPageIndex(pageIndex);
        this.setAnnotationIndex(annotIndex);
    }
    /**
     * Gets the page index of the annotation.
     * @return Zero-based page index of annotation.
     */
    public final int getPageIndex()
    {
        return pageIndex;
    }

    private final void setPageIndex(int value)
    {
        pageIndex = value;
    }

    /**
     * Gets the annotation index of the annotation on the page.
     * @return Zero-based annotation index on page.
     */
    public final int getAnnotationIndex()
    {
        return annotationIndex;
    }

    private final void setAnnotationIndex(int value)
    {
        annotationIndex = value;
    }

    /**
     * Gets the identifier of the field.
     * @return the field identifier, or null when this identifies an annotation by index.
     */
    public final String getFieldIdentifier()
    {
        return fieldIdentifier;
    }

    private final void setFieldIdentifier(String value)
    {
        fieldIdentifier = value;
    }

    @AtalaInternal
    public final boolean isField()
    {
        return getFieldIdentifier() != null;
    }
}
