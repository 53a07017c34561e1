package com.ixleza.fonts;

/**
 * A source of fonts, such as the font files of some folders, with the provider that reads them.
 */
public interface FontAggregator {
    Iterable<String> directories();

    Iterable<FontInfo> fonts();

    /**
     * Reads the names of the fonts in these directories.
     */
    FontInfoProvider getFontInfoProvider();
}
