/*
 * Holds a single package-private angle value and has no methods.
 */
package com.fenrevia.image.heif.box;

class IROT {
    int angle;
}
