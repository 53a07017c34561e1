/*
 * Holds the file name of the image an image annotation shows, and copies it on clone.
 */
package com.ixleza.annotate;

/**
 * An image annotation that shows the image in a file.
 */
public class ReferencedImageData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private String fileName;

    public ReferencedImageData() {
    }

    @AtalaXmpProp
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        fileName = value;
    }

    @Override
    protected void cloneBaseData(AnnotationData dest) {
        super.cloneBaseData(dest);
        ReferencedImageData d = (ReferencedImageData) dest;
        // Strings are immutable, so sharing the name leaves the two annotations independent.
        d.fileName = fileName;
    }
}
