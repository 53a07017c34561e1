/*
 * Holds an offset and a length as public integers, with no methods.
 */
package com.fenrevia.image.heif.box;

public class MDAT {
    public int offset;
    public int length;
}
