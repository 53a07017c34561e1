package com.ixleza.fonts;

/**
 * A source of fonts, such as the font files of some folders.
 */
public interface FontAggregator {
    Iterable<FontInfo> fonts();
}
