package org.jpedal.parser;

import java.util.HashMap;
import java.util.Map;

import org.jpedal.fonts.PdfFont;

/**
 * fonts of a resource dictionary: read ones by name, and the references of those not read yet
 */
public class PdfObjectCache {

    /** font name to its reference ("12 0 R") not yet read */
    public final Map<String, byte[]> unresolvedFonts = new HashMap<>();

    /** font name to the font read */
    public final Map<String, PdfFont> resolvedFonts = new HashMap<>();
}
