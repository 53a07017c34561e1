package com.fenrevia.image.jpeg2000.options;

/**
 * File layout written by the JPEG 2000 encoder: a JP2 file, or the bare J2K codestream.
 */
public enum Jpeg2000OutputSubtype {
    /**
     * JP2 wraps the codestream in file boxes, and J2K is the codestream alone.
     */
    JP2, J2K
}
