package com.ixleza.imaging;

/**
 * Units of an image resolution.
 */
public enum ResolutionUnit {
    UNDEFINED,
    DOTS_PER_INCH,
    DOTS_PER_CENTIMETERS
}
