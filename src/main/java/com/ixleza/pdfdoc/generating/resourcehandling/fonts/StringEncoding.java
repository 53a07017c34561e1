package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * The encoding of a PDF string a glyph name mapper converts text to or from.
 */
public enum StringEncoding {
}
