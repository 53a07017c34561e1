package com.ixleza.annotate;

/**
 * The axis an annotation is mirrored across.
 */
public enum MirrorDirection {
    HORIZONTAL,
    /**
     * AnnotationData.mirror treats anything other than HORIZONTAL as vertical.
     */
    VERTICAL
}
