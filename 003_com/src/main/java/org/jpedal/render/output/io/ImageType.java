/*
 * Kinds of rendered image; ZipIO's writeImage picks an image file type from each.
 */
package org.jpedal.render.output.io;

public enum ImageType {
    BACKGROUND, THUMBNAIL, SVG, SVG_ALPHA_NOT_REQUIRED, FORM, SHADE
}
