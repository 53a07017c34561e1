/*
 * Declares how OCR font names are resolved: a reported family name to a font name or family, a
 * generic family to a family, and styles adjusted for a family.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.ocr.fonts.GenericFontFamilies;

import java.util.EnumSet;

/**
 * Maps the font names OCR reports to font families.
 */
public interface FontMapper {
    String mapToFontName(String fontFamilyName);

    FontFamily mapToFontFamily(String fontFamilyName);

    FontFamily mapToFontFamily(GenericFontFamilies genericFamily);

    EnumSet<FontStyle> remapStyle(FontFamily family, EnumSet<FontStyle> originalStyle);
}
