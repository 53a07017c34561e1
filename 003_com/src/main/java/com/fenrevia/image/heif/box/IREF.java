/*
 * Holds a single package-private version number and nothing else.
 */
package com.fenrevia.image.heif.box;

class IREF {
    int version;
}
