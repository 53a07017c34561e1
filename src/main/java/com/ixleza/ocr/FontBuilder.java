package com.ixleza.ocr;

import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;

import java.util.EnumSet;

/**
 * Builds the fonts recognised text is written in.
 */
public interface FontBuilder {
    /**
     * The styles come as a set, so one font can be both bold and italic.
     */
    Font buildFont(FontFamily fontFamily, float fontSize, EnumSet<FontStyle> fontStyles) throws OcrException;

    void clear();
}
