/*
 * Holds a major and a minor value plus an array of compatible brands.
 */
package com.fenrevia.image.heif.box;

class FTYP {
    public int major;
    public int minor;
    public int[] compatibleBrands;
}
