package com.ixleza.ocr;

import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.ocr.fonts.GenericFontFamilies;

import java.util.EnumSet;
import java.util.Hashtable;

/**
 * Defines a basic font mapper that maps font family names to members of the <see cref="GenericFontFamilies"/> enumerated type.
 */

public class BasicFontMapper implements FontMapper {

    private Hashtable<String, FontFamily> fontFamilies = new Hashtable<String, FontFamily>();
    private FontFamily monospaceFamily;
    private FontFamily serifFamily;
    private FontFamily sansSerifFamily;

    /**
     * Initializes a new instance of the class.
     */
    public BasicFontMapper() {
        monospaceFamily = new FontFamily(GenericFontFamilies.MONOSPACE);
        serifFamily = new FontFamily(GenericFontFamilies.SERIF);
        sansSerifFamily = new FontFamily(GenericFontFamilies.SANS_SERIF);
    }

    /**
     * Maps a font-family name to an appropriate font name.
     * @param fontFamilyName The name of the font to map.
     * @return A platform-specific font name.
     */
    @Override
    public String mapToFontName(String fontFamilyName) {
        try {
            if (fontFamilies.containsKey(fontFamilyName)) {
                return fontFamilyName;
            }
        } catch (java.lang.Exception e) {
			throw e; 
		}

        try {
            FontFamily fontFamily = new FontFamily(fontFamilyName);
            fontFamily.dispose();
            return fontFamilyName;
        } catch (java.lang.Exception e) {
            return strings[1];
        }
    }

    /**
     * Maps a font-family name to a <see cref="FontFamily"/> object.
     * @param fontFamilyName The name of the font-family to map.
     * @return A <see cref="FontFamily"/> object.
     */
    @Override
    public FontFamily mapToFontFamily(String fontFamilyName) {
        try {
            if (fontFamilies.containsKey(fontFamilyName)) {
                return fontFamilies.get(fontFamilyName);
            }
        } catch (java.lang.Exception e) {
			throw e; 
		}

        FontFamily fontFamily = null;
        try {
            fontFamily = new FontFamily(fontFamilyName);
        } catch (java.lang.Exception e) {
            fontFamily = new FontFamily(strings[2]);
        }
        fontFamilies.put(fontFamilyName, fontFamily);
        return fontFamily;
    }

    /**
     * Maps a generic font-family name to a <see cref="FontFamily"/> object.
     * @param genericFamily The generic family name to map.
     * @return A <see cref="FontFamily"/> object.
     */
    @Override
    public FontFamily mapToFontFamily(GenericFontFamilies genericFamily) {
        if (genericFamily == GenericFontFamilies.MONOSPACE) {
            return monospaceFamily;
        } else {
            if (genericFamily == GenericFontFamilies.SERIF) {
                return serifFamily;
            } else {
                return sansSerifFamily;
            }
        }
    }

    // For one specific family, a style without italic is replaced by italic alone.
    @Override
    public EnumSet<FontStyle> remapStyle(FontFamily family, EnumSet<FontStyle> originalStyle) {
        if (family.getName().equals(strings[0])) {
            if (!originalStyle.contains(FontStyle.ITALIC)) {
                return EnumSet.of(FontStyle.ITALIC);
            }
        }

        return originalStyle;
    }
	
   private static final String[] strings;

   // Decodes the string table, one character per pass.
   static {
      String[] table = new String[3];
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
                        key = 111;
                        break;
                     case 1:
                        key = 11;
                        break;
                     case 2:
                        key = 56;
                        break;
                     case 3:
                        key = 102;
                        break;
                     default:
                        key = 38;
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
