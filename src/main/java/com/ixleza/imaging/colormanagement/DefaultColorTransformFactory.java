package com.ixleza.imaging.colormanagement;

/**
 * The colour transform factory the toolkit starts with: transforms through the Java runtime's
 * colour management between the ICC profiles.
 */
class DefaultColorTransformFactory extends ColorTransformFactory {

    @Override
    public ColorTransform make(ColorProfile source, ColorProfile dest) {
        // Every pair of profiles is accepted here; they are matched to the pixel formats only when
        // converting.
        return new IccColorTransform(source, dest);
    }
}
