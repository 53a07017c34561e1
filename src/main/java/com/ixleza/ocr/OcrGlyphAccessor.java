/*
 * Exposes one recognised glyph: its text or single char, confidence and colour, and its bounds and
 * baseline, both settable. Its font name, family and styles are resolved through a FontMapper,
 * while its size and built Font take a Dpi.
 */
package com.ixleza.ocr;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Gives the text, font, place and colour of one recognised glyph.
 */
public interface OcrGlyphAccessor {
    Font getFont(Dpi dpi, FontMapper fontMapper, FontBuilder fontBuilder) throws OcrException;

    String getFontName(FontMapper fontMapper);

    FontFamily getFontFamily(FontMapper fontMapper);

    EnumSet<FontStyle> getFontStyle(FontMapper fontMapper);

    float getFontSize(Dpi dpi);

    OcrGlyph getGlyph();

    void setGlyph(OcrGlyph value);

    Rectangle getBounds();

    void setBounds(Rectangle value);

    int getBaseline();

    void setBaseline(int value);

    String getText();

    char getChar();

    boolean isSingleton();

    double getConfidence();

    Color getColor();

    void setColor(Color value);
}
