/*
 * Scans SAX parse events for a processing instruction whose target equals a fixed constant and
 * whose data contains a caller-supplied marker. A hit is recorded in an AtomicBoolean shared with
 * the caller. The handler only ever sets the flag and never clears it, so a caller reusing the
 * flag must reset it between parses.
 */
package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ProcessingInstructionMarkerHandler extends DefaultHandler {
   private static final String TARGET = decode("".toCharArray());

   final String marker;
   /**
    * Owned by the caller, who reads it after parsing; it stays false when no matching instruction
    * is seen.
    */
   final AtomicBoolean found;

   ProcessingInstructionMarkerHandler(String marker, AtomicBoolean found) {
      this.marker = marker;
      this.found = found;
   }

   // Unmasks an XOR-obfuscated string constant.
   private static String decode(char[] chars) {
      int i = 0;
      do {
         int key;
         // The key cycles by position with period five: indexes 0, 5 and 10 use the first key, and
         // index 4 or 9 uses the last.
         switch (i % 5) {
            case 0:
               key = 29;
               break;
            case 1:
               key = 37;
               break;
            case 2:
               key = 38;
               break;
            case 3:
               key = 90;
               break;
            default:
               key = 2;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }

   @Override
   public void processingInstruction(String target, String data) throws SAXException {
      // Other targets are ignored; for a matching target the marker may appear anywhere in the
      // data.
      if (target.equals(TARGET)) {
         if (data.contains(marker)) {
            found.set(true);
         }
      }
   }
}
