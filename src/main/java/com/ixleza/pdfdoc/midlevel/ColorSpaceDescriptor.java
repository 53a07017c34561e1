package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A colour space written as a resource: its family and number of components.
 */
@AtalaInternal
public interface ColorSpaceDescriptor extends StreamWritable {
    /** The number of colour components. */
    int getComponents();

    /** The colour space family. */
    ColorSpaceType getColorSpace();
}
