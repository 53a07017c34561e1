/*
 * Holds a single public item ID and has no methods.
 */
package com.fenrevia.image.heif.box;

class PITM {
    public int itemID;
}
