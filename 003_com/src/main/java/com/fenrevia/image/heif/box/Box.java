/*
 * Holds a box size and a packed four-character type, and toString renders the type as text.
 */
package com.fenrevia.image.heif.box;

class Box {
    public int size;
    public int type;

    @Override
    public String toString() {
        // Each byte of type becomes one char, highest byte first.
        char[] c = new char[4];
        c[0] = (char) (type >> 24);
        c[1] = (char) ((type >> 16) & 0xFF);
        c[2] = (char) ((type >> 8) & 0xFF);
        c[3] = (char) ((type) & 0xFF);
        return new String(c) + " - " + size;
    }
}
