/*
 * Holds hSpacing and vSpacing as package-private integers and has no methods.
 */
package com.fenrevia.image.heif.box;

class PASP {
    int hSpacing;
    int vSpacing;

}
