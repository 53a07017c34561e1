/*
 * Filters directory listings to file names ending in either of two stored suffixes, compared after
 * lowercasing the name.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Keeps a reference to the FontManager it is built for.
 */
class PdfFileFilter implements FilenameFilter
{
   final FontManager source;

   /**
    * Assigning the final field here is legal before its declaration, because a static initializer
    * may make a simple assignment to it.
    */
   static 
   {
      extensions = new String[] { decode(""), decode("") };
   }

   // XOR-decodes an obfuscated string literal.
   private static String decode(String encoded)
   {
      char[] decode = encoded.toCharArray();
      int i = 0;
      do
      {
         int key;
         switch (i % 5)
         {
            case 0:
            {
               key = 106;
               break;
            }
            case 1:
            {
               key = 46;
               break;
            }
            case 2:
            {
               key = 37;
               break;
            }
            case 3:
            {
               key = 69;
               break;
            }
            default:
            {
               key = 86;
               break;
            }
         }
         decode[i] = (char) (decode[i] ^ key);
         i++;
      }
      while (i < decode.length);
      return new String(decode).intern();
   }

   private static final String[] extensions;
   PdfFileFilter(FontManager source)
   {
      this.source = source; 
   }

   @Override
   public boolean accept(File dir, String name)
   {
      // Lowercasing makes the test case-insensitive for the name and uses the default locale; a
      // null name throws NullPointerException.
      name = name.toLowerCase();

      return (name.endsWith(extensions[1]) || name.endsWith(extensions[0]));
   }
}
