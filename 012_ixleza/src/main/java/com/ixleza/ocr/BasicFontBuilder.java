/*
 * Builds fonts on request and caches each one, returning the cached instance when family, size and
 * style all match. A new font gets a file path from the default font finder. A missing path, or an
 * IllegalArgumentException while finding the path or building the font, ends in an OcrException
 * whose message text comes from a static string table. clear empties the cache and getFonts
 * returns its current contents as an array. A static initializer fills that table by XOR-ing each
 * character with a key picked by its position modulo five.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontFinder;
import com.ixleza.ocr.fonts.FontStyle;

import java.util.ArrayList;
import java.util.EnumSet;

public class BasicFontBuilder implements FontBuilder {
   /**
    * Cache of every font built since the last clear; entries are appended only when no match
    * exists, so it holds no two fonts built from the same family, size and style request.
    */
   private ArrayList<Font> fonts = new ArrayList<Font>();

    /**
     * Constructs or retrieves an existing font.
     * @param fontFamily The family name of the font.
     * @param fontSize The size of the font in typographic points.
     * @param fontStyles The style of the font.
     * @return The requested font.
     * @throws OcrException if the method fails.
     */
    @Override
    public Font buildFont(FontFamily fontFamily, float fontSize, EnumSet<FontStyle> fontStyles) throws OcrException {
        // Look for an existing font matching the request.
        try {
            for (Font f : this.fonts) {
                boolean nameMatch = f.getFontFamily().equals(fontFamily);
                // Exact float comparison: 12.0f matches 12.0f, but 12.5f does not match 12.49f.
                boolean sizeMatch = f.getSize() == fontSize;
                // EnumSet equality compares membership only, so {BOLD, ITALIC} matches {ITALIC,
                // BOLD}.
                boolean styleMatch = f.getStyle().equals(fontStyles);
                if (nameMatch && sizeMatch && styleMatch) {
                    return f;
                }
            }
        } catch (IllegalArgumentException e) {
			throw e; 
		}
        // Otherwise, create a new font.
        Font font = null;
        try {
            // The clamp runs after the cache search, so the search compares the size exactly as
            // requested; a size of -3 or 0 builds a font of size 1.
            if (fontSize <= 0.0f) {
                fontSize = 1.0f;
            }

            String defaultPath = FontFinder.getDefaultFontFinder().findFont(fontFamily, fontStyles);
            try {
                if (defaultPath == null) {
                    // An OcrException here is not an IllegalArgumentException, so the catch blocks
                    // below let it reach the caller unchanged.
                    throw new OcrException(strings[1] + fontFamily.getName() + " " + fontStyles.toString());
                }
            } catch (IllegalArgumentException e) {
				throw e; 
			}

            try {
                font = new Font(fontFamily, fontSize, fontStyles, defaultPath);
            } catch (IllegalArgumentException e) {
				throw e; 
			}
        } catch (IllegalArgumentException e) {
			// Turns an IllegalArgumentException from the font finder or from Font construction
			// into an OcrException that names the family, size and style.
			throw new OcrException(strings[0] + fontFamily.toString() + strings[2] + fontSize
                + strings[3] + fontStyles.toString()); 
		}
        fonts.add(font);
        return font;
    }
	
	 /**
     * Removes all existing fonts from the builder.
     */
    @Override
    public void clear(){
        fonts.clear();

    }

    /**
     * Returns the fonts constructed by the builder.
     * @return An array containing zero or more fonts.
     */
    public final Font[] getFonts() {
        // Returns a new array, so callers can change it without touching the cache.
        return fonts.toArray(new Font[fonts.size()]);   
    }

   private static final String[] strings;

   // Decodes the string table, one character per pass.
   static {
      // Four slots, filled in the order 0, 1, 2, 3 as the state moves from -1 through 0, 1 and 2.
      String[] table = new String[4];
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
                  // The key repeats every five characters; position 7 uses the case 2 key.
                  switch (position % 5) {
                     case 0:
                        key = 73;
                        break;
                     case 1:
                        key = 64;
                        break;
                     case 2:
                        key = 91;
                        break;
                     case 3:
                        key = 9;
                        break;
                     default:
                        key = 37;
                        break;
                  }
                  // XOR with the same key undoes itself, so this step restores the character.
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
            // Once every character is processed, the buffer becomes one interned string.
            if (limit <= position) {
               String decoded = new String(buffer).intern();
               // The state in force when this string started decoding picks its slot, then sets
               // the slot, the state and the input for the next string.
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
