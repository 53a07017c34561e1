/*
 * Holds an MD5 hash of a byte range of a reference stream and compares it with another range's
 * hash. The hash is cached and recomputed lazily whenever the reference's input stream, offset or
 * length no longer match the values captured at the last computation. Hashing saves and restores
 * the stream position, so a stream shared with other readers is left where it was.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageInputStream;

class RangeHash {
   final PdfStream source;
   /**
    * Not final and not private, so it can be replaced; isStale detects the change on the next hash
    * request.
    */
   PdfStream reference;
   private ImageInputStream stream;
   private long offset;
   private int length;
   /**
    * Null until the first getHash, which forces the first computation.
    */
   private byte[] hash;
   private static final String errorMessage;

   static {
      // The message is produced with the same per-position five-key XOR scheme as elsewhere.
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 22;
               break;
            case 2:
               key = 36;
               break;
            case 3:
               key = 118;
               break;
            default:
               key = 65;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      errorMessage = new String(chars).intern();
   }

   public RangeHash(PdfStream src, PdfStream ref) {
      this.source = src;
      this.reference = ref;
      // Captures the stream, offset and length that isStale later compares against.
      this.updateFromReference();
   }

   private void updateFromReference() {
      this.stream = PdfStream.getInputStream(this.reference);
      this.offset = this.reference.getOffset();
      this.length = this.reference.getLength().getIValue();
   }

   public boolean compareHashes(RangeHash other) {
      // Either side may recompute its hash here if its reference has changed.
      return Arrays.equals(this.getHash(), other.getHash());
   }

   private byte[] getHash() {
      if (this.isStale()) {
         this.updateFromReference();
         this.hash = this.computeHash();
      }

      return this.hash;
   }

   private boolean isStale() {
      // The stream is compared by identity, so a different stream object counts as a change even
      // if its content is identical.
      return this.hash == null || this.stream != PdfStream.getInputStream(this.reference)
            || this.length != this.reference.getLength().getIValue() || this.offset != this.reference.getOffset();
   }

   private byte[] computeHash() {
      long savedPos = 0L;
      try {
         savedPos = this.stream.getStreamPosition();
         return PdfStream.calculateMD5Hash(this.stream, this.offset, this.length);
      } catch (IOException ex) {
         // Any read failure surfaces as an unchecked PdfException.
         throw new PdfException(errorMessage);
      } finally {
         try {
            // If getStreamPosition itself threw, savedPos is still 0 and the stream is rewound to
            // the start; a failing seek is ignored.
            this.stream.seek(savedPos);
         } catch (IOException ex) {
         }

      }
   }
}
