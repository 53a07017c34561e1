package com.ixleza.fonts;

/**
 * Reads the names of the font in a font file.
 */
public interface FontInfoProvider {
    /** The font in the file, or null when the file holds no font this provider reads. */
    FontInfo getInfo(String fileName);
}
