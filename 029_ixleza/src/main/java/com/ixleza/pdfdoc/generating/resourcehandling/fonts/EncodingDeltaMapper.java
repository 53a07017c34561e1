/*
 * Describes a font encoding as a set of code point to glyph name overrides layered over a fallback
 * mapper. Lookups try the override tables held by the base class first and fall back to the other
 * mapper only when no override exists. Glyph names that begin with certain prefixes from the
 * string table are treated as unmapped. The code range reported is the union of both mappers'
 * ranges. The override arrays can also be written out as a differences list in which runs of
 * consecutive codes share one starting number.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
import com.ixleza.pdfdoc.midlevel.PdfName2;
import com.ixleza.products.AtalaInternal;

public class EncodingDeltaMapper extends CodePointGlyphNameMapper {
 /**
  * Answers every lookup that the override tables cannot; it must be non-null, since each range and
  * lookup method dereferences it.
  */
 private EncodingMapper fallbackMapper;
 /**
  * Kept alongside glyphNames as parallel arrays of equal length; getDifferences expects the codes
  * in ascending order.
  */
 private int[] codePoints;
 private String[] glyphNames;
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
        key = 123;
        break;
       case 1:
        key = 35;
        break;
       case 2:
        key = 27;
        break;
       case 3:
        key = 61;
        break;
       default:
        key = 125;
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

 public EncodingDeltaMapper(String encodingName, EncodingMapper fallbackMapper, int[] codePoints, String[] glyphNames) {
  super(encodingName, codePoints, glyphNames);
  this.fallbackMapper = fallbackMapper;
  this.codePoints = codePoints; this.glyphNames = glyphNames;
 }

 @Override
 public int getFirstChar() { return Math.min(super.getFirstChar(), this.fallbackMapper.getFirstChar()); }

 @Override
 public int getLastChar() { return Math.max(super.getLastChar(), this.fallbackMapper.getLastChar()); }

 @Override
 public String getBaseEncoding() { return this.getEncodingName() == null?this.fallbackMapper.getBaseEncoding():null; }

 @Override
 public String mapPdfCharToGlyphName(char ch) {
  String name = super.mapPdfCharToGlyphName(ch);
  // A name with the prefix from the string table counts as no glyph and is not handed to the
  // fallback.
  if(name != null && name.startsWith(strings[1])) { return null; } else { name = super.mapPdfCharToGlyphName(ch);
  // Only a code with no override, where the base lookup returns null, is passed to the fallback
  // mapper.
  return name != null?name:this.fallbackMapper.mapPdfCharToGlyphName(ch); }
 }

 @Override
 public int mapGlyphNameToPdfChar(String glyphName) {
  // Names with this prefix map to no code, signalled by -1, and are not looked up in either table.
  if(glyphName.startsWith(strings[0])) { return -1; } else { int ch = super.mapGlyphNameToPdfChar(glyphName);
  // Negative results from the override tables mean the name has no override, so the fallback
  // mapper is asked instead.
  return ch >= 0?ch:this.fallbackMapper.mapGlyphNameToPdfChar(glyphName); }
 }

 /**
  * Builds a differences list: a code number starts each run, followed by the glyph names for that
  * run.
  */
 @AtalaInternal FlateDecodeFilter getDifferences() {
  FlateDecodeFilter differences = new FlateDecodeFilter();

  for(int ix = 0; ix < this.codePoints.length; ++ix) {
   // A number is emitted only for the first entry or after a gap. For example, codes {65,66,70}
   // with names {A,B,F} give [65, /A, /B, 70, /F], because 66 continues the run that starts at 65.
   if(ix == 0 || this.codePoints[ix] - this.codePoints[ix - 1] > 1) { differences.add(Integer.valueOf(this.codePoints[ix])); }
   differences.add(PdfName2.fromString(this.glyphNames[ix]));
  }

  return differences;
 }
}
