package org.jpedal.fonts;

/**
 * the font set-up under the one-letter name the page image exporter (renderToG2) calls
 */
public final class a {

    private a() {
    }

    /** FontMappings.setFontReplacements */
    public static void d() {
        FontMappings.setFontReplacements();
    }
}
