/*
 * Holds an image annotation's image, and passes it to any copy.
 */
package com.ixleza.annotate;

/**
 * An image annotation that holds its image.
 */
public class EmbeddedImageData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private AnnotationImage image;

    public EmbeddedImageData() {
    }

    @AtalaXmpProp
    public AnnotationImage getImage() {
        return image;
    }

    public void setImage(AnnotationImage value) {
        image = value;
    }

    @Override
    protected void cloneBaseData(AnnotationData dest) {
        super.cloneBaseData(dest);
        EmbeddedImageData d = (EmbeddedImageData) dest;
        // The copy shares the same AnnotationImage object; no new image is made.
        d.image = image;
    }
}
