/*
 * Holds descriptive data for one font: its full name, family, sub-family, embedding name, species
 * and file path. The constructor passes the four required values through checkNotNull before
 * storing them with the private setters, so fullName, family, species and path are non-null on
 * every constructed instance, while subFamily and embeddingName may be null. Only the constructor
 * calls the setters, so the values are fixed once construction finishes. The exception messages
 * come from the STRINGS table, which decode builds when the class loads.
 */
package com.ixleza.fonts;

/**
 * FontInfo provides information about a single font.
 */
public class FontInfo
{
   private String fullName;
   private String family;
   private String subFamily;
   private String embeddingName;
   private FontSpecies species;
   private String path;

   // Obfuscated message literals, decoded once when the class is loaded
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };

   /**
    * XORs each character with one of five keys chosen by its position mod 5, then interns the
    * result. For example, position 7 gives 7 % 5 = 2 and so uses key 30. XOR is its own inverse,
    * so applying the same keys again restores the input.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 104;
               break;
            case 1:
               key = 37;
               break;
            case 2:
               key = 30;
               break;
            case 3:
               key = 16;
               break;
            default:
               key = 52;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Returns its argument unchanged so a check can wrap an argument inline. On null it throws
    * IllegalArgumentException with the given label followed by STRINGS[0].
    */
   private static <T> T checkNotNull(T o, String fieldName)
   {
      if (o == null)
         throw new IllegalArgumentException(fieldName + STRINGS[0]);
      return o;
   }

   public FontInfo(String fullName,
                        String family, String subFamily,
                        String embeddingName,
                        FontSpecies species,
                        String path)
   {
      // The checks run in the order fullName, family, species, path, so the first null in that
      // order decides which exception is thrown. subFamily and embeddingName are stored unchecked.
      setFullName(checkNotNull(fullName, STRINGS[3]));
      setFamily(checkNotNull(family, STRINGS[1]));
      setSubFamily(subFamily);
      setEmbeddingName(embeddingName);
      setSpecies(checkNotNull(species, STRINGS[4]));
      setPath(checkNotNull(path, STRINGS[2]));
   }

   /** Full name of the font. */
   public final String getFullName()
   {
      return this.fullName;
   }

   private final void setFullName(String fullName)
   {
      this.fullName = fullName;
   }

   /** Family name of the font. */
   public final String getFamily()
   {
      return this.family;
   }

   private final void setFamily(String family)
   {
      this.family = family;
   }

   /**
    * Sub-family name of the font.
    * Nullable - returns null if not present.
    */
   public final String getSubFamily()
   {
      return this.subFamily;
   }

   private final void setSubFamily(String subFamily)
   {
      this.subFamily = subFamily;
   }

   /**
    * Embedding name of the font.
    * Nullable - returns null if not present.
    */
   public final String getEmbeddingName()
   {
      return this.embeddingName;
   }

   private final void setEmbeddingName(String embeddingName)
   {
      this.embeddingName = embeddingName;
   }

   /** Font species. */
   public final FontSpecies getSpecies()
   {
      return this.species;
   }

   private final void setSpecies(FontSpecies species)
   {
      this.species = species;
   }

   /** Path to the font file. */
   public final String getPath()
   {
      return this.path;
   }

   private final void setPath(String path)
   {
      this.path = path;
   }

}
