/*
 * Bundles a bookmark with the list that holds it and a parent bookmark; the values are fixed at
 * construction because every setter is private.
 */
package com.ixleza.pdfdoc;

public class PdfBookmarkResult
{
   /**
    * Bookmark and list must be non-null or an IllegalArgumentException is thrown; parent is not
    * checked and may be null.
    */
   public PdfBookmarkResult(PdfBookmark bookmark, PdfBookmarkList parentList, PdfBookmark parent) 
   {
      if (bookmark == null)
         throw new  IllegalArgumentException(messages[0]);
      if (parentList == null)
          throw new  IllegalArgumentException(messages[1]);
      
      setBookmark(bookmark);
      setParentList(parentList);
      setParent(parent);
   }

   private PdfBookmark _bookmark;
   public final PdfBookmark getBookmark()
   {
      return _bookmark;
   }
      
   private void setBookmark(PdfBookmark value)
   {
      _bookmark = value;
   }
      
   private PdfBookmarkList _parentList;
   public final PdfBookmarkList getParentList()
   {
      return _parentList;
   }
      
   private void setParentList(PdfBookmarkList value)
   {
      _parentList = value;
   }
      
   private PdfBookmark _parent;
   public final PdfBookmark getParent()
   {
      return _parent;
   }
      
   private void setParent(PdfBookmark value)
   {
      _parent = value;
   }
      
   private static final String[] messages;

   static 
   {
      messages = new String[] { decode(""), decode("") };
   }

   // XOR-decodes an obfuscated string literal.
   private static String decode(String encoded)
   {
      char[] decode = encoded.toCharArray();
      int i = 0;
      do
      {
         int key;
         // Keys cycle by position modulo five, so XOR with the same key sequence maps each
         // character back.
         switch (i % 5)
         {
            case 0:
            {
               key = 65;
               break;
            }
            case 1:
            {
               key = 15;
               break;
            }
            case 2:
            {
               key = 53;
               break;
            }
            case 3:
            {
               key = 7;
               break;
            }
            default:
            {
               key = 46;
               break;
            }
         }
         decode[i] = (char) (decode[i] ^ key);
         i++;
      }
      while (i < decode.length);
      // Interning returns the pooled instance, so equal decoded strings share one object.
      return new String(decode).intern();
   }
}
