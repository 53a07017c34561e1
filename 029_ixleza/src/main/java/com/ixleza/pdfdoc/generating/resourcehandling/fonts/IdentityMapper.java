/*
 * Maps codes 0..255 straight to the same Unicode values and back, with no table in between. Whole
 * strings pass through unchanged in both directions. Glyph-name lookups are not supported: both
 * directions throw a PdfException whose message comes from the string table.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.PdfException;

public class IdentityMapper extends EncodingMapper {
 private static final String[] strings;

 // Decodes the class's string table.
 static {
  String[] decoded = new String[2];
  String[] target = decoded;
  int index = 0;
  String encoded = "";
  int stage = -1;
  outer: while (true) {
   int currentStage = stage;
   char[] chars = encoded.toCharArray();
   int length = chars.length;
   int position = 0;
   int remaining = length;
   char[] buffer = chars;
   int mode;
   if (length <= 1) {
    mode = 0;
   } else {
    mode = 1;
   }
   while (true) {
    if (mode == 0) {
     char[] work = buffer;
     int offset = position;
     while (true) {
      char ch = work[offset];
      int key;
      switch (position % 5) {
       case 0:
        key = 83;
        break;
       case 1:
        key = 51;
        break;
       case 2:
        key = 102;
        break;
       case 3:
        key = 40;
        break;
       default:
        key = 51;
        break;
      }
      work[offset] = (char) (ch ^ key);
      position++;
      if (remaining != 0) {
       break;
      }
      work = buffer;
      offset = remaining;
     }
     mode = 1;
     continue;
    }
    if (remaining <= position) {
     String value = new String(buffer).intern();
     switch (currentStage) {
      case 0:
       target[index] = value;
       strings = decoded;
       break outer;
      default:
       target[index] = value;
       target = decoded;
       index = 1;
       encoded = "";
       stage = 0;
       continue outer;
     }
    }
    mode = 0;
   }
  }
 }

 public IdentityMapper(String encodingName) { super(encodingName); }

 @Override
 public int getFirstChar() { return 0; }

 @Override
 public int getLastChar() { return 255; }

 @Override
 public String mapPdfCharToGlyphName(char ch) { throw new PdfException(strings[0]); }

 @Override
 public int mapGlyphNameToPdfChar(String glyphName) { throw new PdfException(strings[1]); }

 @Override
 public int mapPdfCharToUnicode(char ch) { return ch; }

 @Override
 public String mapPdfStringToUnicode(String pdfString, PdfObjectType type) { return pdfString; }

 @Override
 public int mapUnicodeToPdfChar(char ch) { return ch; }

 @Override
 public String mapUnicodeToPdfString(String unicodeString, PdfObjectType type) { return unicodeString; }
}
