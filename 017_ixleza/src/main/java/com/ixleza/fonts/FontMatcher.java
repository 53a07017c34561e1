package com.ixleza.fonts;

public class FontMatcher
{
   // Obfuscated message literals, decoded once when the class is loaded
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode("")
   };

   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 61;
               break;
            case 1:
               key = 60;
               break;
            case 2:
               key = 115;
               break;
            case 3:
               key = 106;
               break;
            default:
               key = 23;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Match fonts according to some criteria.
    * @param fontProvider Provides fonts with to filter.
    * @param predicate Criteria to match.
    * @return Iterator that returns fonts matching the criteria.
    */
   public static Iterable<FontInfo> match(FontAggregator fontProvider, 
                                          FontInfoPredicate predicate)
   {
      return match(fontProvider.fonts(), predicate);
   }

   /**
    * Match fonts according to some criteria.
    * @param fonts Source fonts to filter.
    * @param predicate Criteria to match.
    * @return Iterator that returns fonts matching the criteria.
    */
   public static Iterable<FontInfo> match(Iterable<FontInfo> fonts, 
                                          FontInfoPredicate predicate)
   {
      if (fonts == null)
         throw new IllegalArgumentException(STRINGS[2]);
      if (predicate == null)
         throw new IllegalArgumentException(STRINGS[1]);

      return new FilteredFontIterable(fonts, predicate);
   }

   public static FontInfoPredicate matchFullNamePredicate(String fullName)
   {
      return new FullNamePredicate(fullName);
   }
   
   public static FontInfoPredicate matchEmbeddingNamePredicate(String embeddingName)
   {
      return new EmbeddingNamePredicate(embeddingName);
   }
   
   public static FontInfoPredicate isTrueTypePredicate()
   {
      return new TrueTypePredicate();
   }

   /**
    * Match the font or family by path.
    * @param path Path to the font file.
    * @param caseInsensitive If true, path matching will ignore case.
    * @return Predicate that matches font file path.
    */
   public static FontInfoPredicate matchPathPredicate(String path, boolean caseInsensitive)
   {
      if (path == null)
         throw new IllegalArgumentException(STRINGS[0]);

      String matchPath = caseInsensitive ? path.toLowerCase() : path;

      return new PathPredicate(caseInsensitive, matchPath);
   }
}
