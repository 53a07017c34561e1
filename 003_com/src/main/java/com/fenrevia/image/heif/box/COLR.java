/*
 * Holds a single package-private integer field, color_tye, and no methods.
 */
package com.fenrevia.image.heif.box;

class COLR {
    int color_tye;

}
