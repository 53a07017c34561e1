/*
 * Reads a profile header from an image stream, checks it, and only then reads the tag table from
 * the same stream. parse is the entry point: it reports success as a boolean, puts failure text in
 * lastError, and leaves the header and tag table for the getters, so callers should check the
 * boolean before using them. The static helpers are independent of parse: one turns a packed
 * four-byte tag into a string, the other reads six consecutive short fields into a date array.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

class ICCProfileParser {
   /**
    * Character i of an encoded constant is XORed with STRING_KEY[i % 5], so the five values repeat
    * along the string.
    */
   private static final int[] STRING_KEY = new int[]{3, 44, 115, 55, 49};
   /**
    * Entries are picked by position in parse, validateHeader and readDate, so reordering this
    * array changes which message each failure reports.
    */
   private static final String[] errorMessages = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
   /**
    * isSupportedDeviceClass accepts a header only when its device class equals one of these
    * entries exactly.
    */
   private static final String[] deviceClasses = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
   private ICCHeader header;
   private TagTable tagTable;
   /**
    * Set to an empty string by reset and changed only on failure paths, so it reflects the most
    * recent parse call.
    */
   private String lastError;

   public ICCProfileParser() {
   }

   // Reverses the XOR encoding of the string constants.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
      }

      return new String(chars).intern();
   }

   public boolean parse(ImageInputStream stream) throws IOException {
      // Clears the error text and header left by an earlier call before anything is read.
      this.reset();
      this.header = ICCHeader.fromStream(stream);
      if(this.header == null) {
         this.lastError = errorMessages[1];
         return false;
      } else {
         // A one-element array acts as an out parameter so validateHeader can hand back a message
         // along with its boolean; presetting it to empty means a rejection that sets no reason
         // leaves lastError empty.
         String[] errorMsg = new String[1];
         errorMsg[0] = "";
         if(!this.validateHeader(errorMsg)) {
            this.lastError = errorMsg[0];
            return false;
         } else {
            // Runs only after the header passed validation, continuing on the same stream the
            // header was read from.
            this.tagTable = TagTable.fromStream(stream);
            if(this.tagTable == null) {
               this.lastError = errorMessages[0];
               return false;
            } else {
               return true;
            }
         }
      }
   }

   private void reset() {
      this.lastError = "";
      this.header = null;
   }

   private static boolean isSupportedDeviceClass(String tag) {
      String[] arr$ = deviceClasses;
      int len$ = arr$.length;

      String elem;
      for(int i$ = 0; i$ < len$; ++i$) {
         elem = arr$[i$];
         if(tag.equals(elem)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks run in a fixed order and the first failure wins. Only the low 16 bits of the rendering
    * intent are compared: an intent of 5 fails (5 > 3) with entry 4 plus the value, while 0x10002
    * masks to 2 and passes.
    */
   private boolean validateHeader(String[] reason) {
      if(this.header == null) {
         reason[0] = errorMessages[5];
         return false;
      } else if(!isSupportedDeviceClass(this.header.deviceClass)) {
         return false;
      } else if(!this.header.magic.equals(errorMessages[2])) {
         reason[0] = errorMessages[3] + this.header.magic;
         return false;
      } else if((65535 & this.header.renderingIntent) > 3) {
         reason[0] = errorMessages[4] + this.header.renderingIntent;
         return false;
      } else {
         return true;
      }
   }

   public final ICCHeader getHeader() {
      return this.header;
   }

   public final TagTable getTagTable() {
      return this.tagTable;
   }

   public final String getLastError() {
      return this.lastError;
   }

   /**
    * Each byte becomes one character, high byte first; for example 0x61626364 yields the
    * characters 0x61, 0x62, 0x63, 0x64 in that order.
    */
   public static String stringFromTag(int tag) {
      char[] valueChars = new char[]{(char)(tag >> 24 & 255), (char)(tag >> 16 & 255), (char)(tag >> 8 & 255), (char)(tag & 255)};
      return new String(valueChars, 0, valueChars.length);
   }

   /**
    * Throws IllegalArgumentException unless the array has exactly six slots. Reads six shorts in
    * order into date[0] through date[5]; on the first failed read it returns false, leaving
    * earlier slots written and later ones unchanged.
    */
   public static boolean readDate(ImageInputStream stream, short[] date) throws IOException {
      if(date.length != 6) {
         throw new IllegalArgumentException(errorMessages[6]);
      } else {
         short[] temp = new short[1];
         if(!StreamFieldReader.read(stream, temp)) {
            return false;
         } else {
            date[0] = temp[0];
            if(!StreamFieldReader.read(stream, temp)) {
               return false;
            } else {
               date[1] = temp[0];
               if(!StreamFieldReader.read(stream, temp)) {
                  return false;
               } else {
                  date[2] = temp[0];
                  if(!StreamFieldReader.read(stream, temp)) {
                     return false;
                  } else {
                     date[3] = temp[0];
                     if(!StreamFieldReader.read(stream, temp)) {
                        return false;
                     } else {
                        date[4] = temp[0];
                        if(!StreamFieldReader.read(stream, temp)) {
                           return false;
                        } else {
                           date[5] = temp[0];
                           return true;
                        }
                     }
                  }
               }
            }
         }
      }
   }

}
