/*
 * Base for converting an image between two color profiles; the constructor guarantees both
 * profiles are non-null for subclasses, which implement convertColorSpace.
 */
package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;

public abstract class ColorTransform {
    protected ColorProfile _sourceProfile;
    protected ColorProfile _destProfile;

    private static final String[] strings = { "", "" };
    
    public ColorTransform(ColorProfile sourceProfile, ColorProfile destProfile) {
        // The source is checked first, so when both are null the source error is reported.
        if (sourceProfile == null)
            throw new IllegalArgumentException(ColorTransform.strings[0]);
        if (destProfile == null)
            throw new IllegalArgumentException(ColorTransform.strings[1]);
        _sourceProfile = sourceProfile;
        _destProfile = destProfile;
    }

    public abstract AtalaImage convertColorSpace(AtalaImage colorImage, PixelFormat destPixelFormat);
}
