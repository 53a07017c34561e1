package com.ixleza.ocr;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;

import java.awt.Rectangle;
import java.util.EnumSet;

/**
 * Represents a basic <see cref="OcrGlyphAccessor"/> holding a text string together with its font,
 * color, bounds, baseline and glyph.
 */
public class BasicOcrGlyphAccessor  implements OcrGlyphAccessor {

    private String text;
    private String fontName;
    private EnumSet<FontStyle> fontStyles;
    private float fontSize;
    private Color color;
    private OcrGlyph glyph;
    private Rectangle bounds;
    private int baseline;
    private double confidence = 1.0;

   /**
     * Initializes a new instance of the class.
     * @param character The character of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     */
    public BasicOcrGlyphAccessor(char character, String fontName, EnumSet<FontStyle> fontStyles, float fontSize){
        initialize(character, fontName, fontStyles, fontSize, Color.fromAwtColor(java.awt.Color.BLACK), 1);
    }

    /**
     * Initializes a new instance of the class.
     * @param character The character of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     * @param color The color of the glyph.
     */
    public BasicOcrGlyphAccessor(char character, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color) {
        initialize(character, fontName, fontStyles, fontSize, color, 1);
    }

    /**
     * Initializes a new instance of the class.
     * @param character The character of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     * @param color The color of the glyph.
     * @param confidence The confidence of the recognition, expressed as a value from 0 to 1.
     */
    public BasicOcrGlyphAccessor(char character, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color, double confidence) {
        initialize(character + "", fontName, fontStyles, fontSize, color, confidence);
    }

    /**
     * Initializes a new instance of the class.
     * @param text The text string of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> fontStyles, float fontSize) {
        initialize(text, fontName, fontStyles, fontSize, Color.fromAwtColor(java.awt.Color.BLACK), 1);
    }

    /**
     * Initializes a new instance of the class.
     * @param text The text string of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     * @param color The color of the glyph.
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color) {
        initialize(text, fontName, fontStyles, fontSize, color, 1);
    }

    /**
     * Initializes a new instance of the class.
     * @param text The text string of the glyph.
     * @param fontName The name of the font used to record the glyph geometry.
     * @param fontStyles The style of the font used to record the glyph geometry.
     * @param fontSize The size (in points) of the font used to record the glyph geometry.
     * @param color The color of the glyph.
     * @param confidence The confidence of the recognition, expressed as a value from 0 to 1.
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color, double confidence) {
        initialize(text, fontName, fontStyles, fontSize, color, confidence);
    }

    private void initialize(String text, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color, double confidence) {
        this.text = text;
        this.fontName = fontName;
        this.fontStyles = EnumSet.copyOf(fontStyles);
        this.fontSize = fontSize;
        this.color = color;
        this.confidence = confidence;
    }

    private void initialize(char character, String fontName, EnumSet<FontStyle> fontStyles, float fontSize, Color color, double confidence) {
        this.initialize(character + "", fontName, fontStyles, fontSize, color, 1);
    }

    /**
     * Gets the font used to record the geometry of the glyph.
     * @param dpi The dots-per-inch resolution of the image.
     * @param fontMapper An object used to map font-family names to fonts.
     * @param fontBuilder An object used to create fonts.
     * @return A font.
     * @throws OcrException if the method fails.
     */
   @Override
   public final Font getFont(Dpi dpi, FontMapper fontMapper, FontBuilder fontBuilder) throws OcrException {
      try {
         if (fontMapper == null) {
            throw new IllegalArgumentException(strings[2]);
         }
      } catch (OcrException e) {
      throw e;
   }
    
   try {
     if (fontBuilder == null) {
        throw new IllegalArgumentException(strings[3]);
     }
   } catch (OcrException e) {
      throw e;
   }
    
        FontFamily fontFamily = getFontFamily(fontMapper);
        EnumSet<FontStyle> fontStyle = fontMapper.remapStyle(fontFamily, fontStyles);
        return fontBuilder.buildFont(fontFamily, fontSize, fontStyle);
    }

    /**
     * Gets the name of the font used to record the geometry of the glyph.
     * @param fontMapper An object used to map font-family names to fonts.
     * @return The name of a font.
     */
   @Override
   public final String getFontName(FontMapper fontMapper) {
       try {
            if (fontMapper == null) {
                throw new IllegalArgumentException(strings[4]);
            }
        } catch (IllegalArgumentException e) {
			throw e; 
		}
        return fontMapper.mapToFontName(fontName);
    }

    /**
     * Gets the font family used to record the geometry of the glyph.
     * @param fontMapper An object used to map font-family names to fonts.
     * @return A font-family.
     */
   @Override
   public final FontFamily getFontFamily(FontMapper fontMapper) {
       try {
            if (fontMapper == null) {
                throw new IllegalArgumentException(strings[0]);
            }
        } catch (IllegalArgumentException e) {
			throw e; 
		}
        return fontMapper.mapToFontFamily(fontName);
    }

    /**
     * Gets the font style used to record the geometry of the glyph.
     * @param fontMapper An object used to map font-family names to fonts.
     * @return The style of a font.
     */
   @Override
   public final EnumSet<FontStyle> getFontStyle(FontMapper fontMapper) {
        try {
            if (fontMapper == null) {
                throw new IllegalArgumentException(strings[1]);
            }
        } catch (IllegalArgumentException e) {
			throw e; 
		}

        FontFamily fontFamily = getFontFamily(fontMapper);
        return fontMapper.remapStyle(fontFamily, fontStyles);
    }

    /**
     * Gets the font size used to record the geometry of the glyph.
     * @param dpi The resolution at which the image containing the text string was recorded.
     * @return The size of a font.
     */
   @Override
   public final float getFontSize(Dpi dpi) {
        return fontSize;
    }

    /**
     * Gets the glyph.
     * @return The glyph.
     */
   @Override
   public final OcrGlyph getGlyph() {
        return glyph;
    }

    /**
     * Sets the glyph.
     * @param value The glyph.
     */
    @Override
    public final void setGlyph(OcrGlyph value) {
        glyph = value;
    }

    /**
     * Gets the bounding rectangle of the glyph geometry in pixels.
     * @return The bounding rectangle.
     */
   @Override
   public final Rectangle getBounds() {
        return bounds;
    }

    /**
     * Sets the bounding rectangle of the glyph geometry in pixels.
     * @param value The bounding rectangle.
     */
    @Override
    public final void setBounds(Rectangle value) {
        bounds = value;
    }

    /**
     * Gets the baseline of the glyph in pixels.
     * @return The baseline.
     */
   @Override
   public final int getBaseline() {
        return baseline;
    }

    /**
     * Sets the baseline of the glyph in pixels.
     * @param value The baseline.
     */
    @Override
    public final void setBaseline(int value) {
        baseline = value;
    }

    /**
     * Gets the text.
     * @return The text.
     */
   @Override
   public final String getText() {
        return text;
    }

    /**
     * Gets the character.
     * @return The first character of the text string.
     */
   @Override
   public final char getChar() {
        return text.charAt(0);
    }

    /**
     * Gets a value indicating whether the instance represents a single glyph.
     * @return True if the instance represents a single glyph; otherwise, false.
     */
   @Override
   public final boolean isSingleton() {
        return true;
    }

    /**
     * Gets the confidence.
     * @return The confidence.
     */
   @Override
   public final double getConfidence() {
        return confidence;
    }

    /**
     * Gets the color of the glyph.
     * @return A color.
     */
   @Override
   public final Color getColor() {
        return color;
    }

    /**
     * Sets the color of the glyph.
     * @param value A color.
     */
    @Override
    public final void setColor(Color value) {
        color = value;
    }

    private static final String[] strings;

    // Decodes the string table, one character per pass.
    static {
        String[] table = new String[5];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int state = -1;
        decode: while (true) {
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 38;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 20;
                                break;
                            default:
                                key = 98;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (currentState) {
                        case 0:
                            target[index] = decoded;
                            target = table;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = table;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = table;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = table;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
        strings = table;
    }
}
