package com.fenrevia.image.webp.data;

/**
 * Holds the data for a WebP lossless transform.
 */
class WTransform {
    /**
     * Fields are filled outside the transforms; the inverse transforms read only xsize_, bits_ and
     * data_.
     */
    int type_;
    int bits_;
    int xsize_;
    int ysize_;
    int[] data_;
}
