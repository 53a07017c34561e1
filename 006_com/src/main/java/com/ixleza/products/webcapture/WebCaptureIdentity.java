/*
 * Supplies the fixed identity for this product: a final Identity subclass built from two entries
 * of a string table and an empty int array.
 */
package com.ixleza.products.webcapture;

import com.ixleza.products.Identity;

public final class WebCaptureIdentity extends Identity {
   private static final String[] strings;

   /**
    * Package-private, so instances come only from this package, such as the cached one in
    * WebCaptureProduct.
    */
   WebCaptureIdentity() {
      super(strings[0], strings[1], new int[0]);
   }

   // Restores an obfuscated string constant by XOR-ing it with a repeating five-character key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 100;
               break;
            case 1:
               key = 61;
               break;
            case 2:
               key = 42;
               break;
            case 3:
               key = 29;
               break;
            default:
               key = 109;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      // Filled during class initialization, before any constructor can read it.
      strings = new String[]{decode(""), decode("")};
   }
}
