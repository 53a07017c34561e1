/*
 * Keeps a map from PDF objects to cross-reference entries. add refuses a second entry for the same
 * object unless it is a name or null object, in which case the first entry stays. changeEntry
 * moves an entry to a new key or drops it.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class PdfObjectMap
{
   /**
    * The HashMap key lookups rely on PdfObject's equals and hashCode.
    */
   private HashMap<PdfObject, XrefEntry> _entries = new HashMap<PdfObject, XrefEntry>();
   private static final String errorPrefix = decode("");

   // Decodes a string literal stored XOR-masked with a five-value key cycle.
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0: mask = 6; break;
            case 1: mask = 90; break;
            case 2: mask = 111; break;
            case 3: mask = 20; break;
            default: mask = 63; break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }

   /**
    * Out-parameter lookup: result is left unchanged when the key is absent. containsKey makes a
    * stored null entry still count as found.
    */
   public boolean tryGetValue(PdfObject reference, AtomicReference<XrefEntry> result)
   {
      if (_entries.containsKey(reference)) {
         result.set(_entries.get(reference));
         return true;
      }
      return false;
   }
   
   public void add(PdfObject oldRef, XrefEntry entry)
   {
      if (_entries.containsKey(oldRef)) {
         // Duplicate names and nulls are ignored; any other duplicate is an error.
         if (oldRef.getType() == PdfObjectType2.NAME ||
            oldRef.getType() == PdfObjectType2.NULL) {
            return;
         }
         // The message is the decoded prefix followed by the object type's name.
         throw new PdfException(errorPrefix + oldRef.getType().toString());
      }
      _entries.put(oldRef, entry);
   }

   /**
    * The old key is removed first, so a null newRef simply deletes it. If newRef is already
    * present and is neither a name nor null, add throws after that removal has happened.
    */
   public void changeEntry(PdfObject oldRef, PdfObject newRef, XrefEntry entry)
   {
      _entries.remove(oldRef);
      if (newRef != null) {
         add(newRef, entry);
      }
   }
}
