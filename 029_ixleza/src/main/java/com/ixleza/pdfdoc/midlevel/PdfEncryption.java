/*
 * Derives password-based encryption keys for PDF documents, computes and checks the owner (O) and
 * user (U) values, and picks a per-object cryptographer. computeEncryptionKeys must set O before
 * computing the key, because computeEncryptionKey hashes encDict.getO(). U is then built from the
 * key that was just stored. Owner verification decrypts O back into a user password and hands it
 * to the user-password check. Revision 2 uses 5-byte keys and single RC4 passes; revision 3 and
 * later use Length/8-byte keys, 50 extra MD5 hashes and 19 extra RC4 rounds.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PdfEncryption
{
   /**
    * Revisions 2 and 3 always get RC4 keyed by the document key plus the object number and
    * generation. Revision 4 looks up a nested crypt filter and chooses RC4 or AES by its method
    * name. Any other revision throws.
    */
   public static Cryptographer getCryptographer(EncryptionDictionary encDict, EncryptionContext context, int number, int generation)
   {
      switch (encDict.getR()) {
         case 2:
         case 3:            
            return new RC4Cryptographer(encDict.getKey(), number, generation);
         case 4:
            CryptFilter cf = encDict.getCF();
            if (cf == null) {
               throw new PdfException(stringTable[9]);
            }

            // The named sub-filter inside CF's extra entries replaces cf. The null check below
            // turns an absent entry into an error.
            cf = ReflectionUtil.as(cf.getExtraEntries().get(stringTable[7]), CryptFilter.class);
            if(cf == null) {
               throw new PdfException(stringTable[11]);
            }

            PdfName2 fcm = ReflectionUtil.as(cf.getExtraEntries().get(stringTable[4]), PdfName2.class);            
            String method = fcm.getName();            
            if (method == null) {
               throw new PdfException(stringTable[10]);
            }
            
            if (method.equals(stringTable[6])) {
               return new RC4Cryptographer(encDict.getKey(), number, generation);
            }

            if (method.equals(stringTable[8])) {
               return new AESCryptographer(encDict.getKey(), number, generation);
            }
            // The unrecognised method name is appended to the message so the error shows which
            // method was met.
            throw new PdfException(stringTable[5] + method);
      }
      throw new PdfException(stringTable[3]);
   }
   
   
   /**
    * A null owner password falls back to the user password, so both passwords then derive from the
    * same text.
    */
   public static void computeEncryptionKeys(String opass, String upass, EncryptionDictionary encDict, PdfTrailer trailer)
   {
      if (opass == null) { opass = upass; }
      if (isEmptyPassword(opass))
         throw new IllegalArgumentException(stringTable[1]);
      if (upass == null)
         throw new IllegalArgumentException(stringTable[0]);
      if (isEmptyPassword(upass))
         throw new IllegalArgumentException(stringTable[2]);

      // Order matters: the key hashes the new O, and U is encrypted under the key stored on the
      // line after.
      encDict.setO(computeOwnerValue(opass, upass, encDict));
      encDict.setKey(computeEncryptionKey(upass, encDict, trailer));
      encDict.setU(computeUserPasswordValue(upass, encDict.getKey(), encDict, trailer));
   }

   /**
    * Recomputes the key and U from the candidate password and compares only 16 bytes, because for
    * revision 3 and later bytes 16..31 of U are random filler that never matches.
    */
   public static boolean isUserPasswordCorrect(String upass, EncryptionDictionary encDict, PdfTrailer trailer)
   {
      byte[] ekey = computeEncryptionKey(upass, encDict, trailer);
      byte[] uenc = computeUserPasswordValue(upass, ekey, encDict, trailer);
      return equalPrefix(uenc, encDict.getU(), 16);
   }

   /**
    * Undoes computeOwnerValue: the RC4 key is derived from the owner password the same way, O is
    * decrypted to the padded user password, which goes into upass_out[0] and is then verified.
    * upass_out must have at least one slot.
    */
   public static boolean isOwnerPasswordCorrect(String opass, String upass, EncryptionDictionary encDict, PdfTrailer trailer, String[] upass_out)
   {
      byte[] digest = Cryptographer.md5Hash(padPassword(opass));
      if (encDict.getR() >= 3) {
         digest = rehashMd5(digest, 0, digest.length);
      }
      // For example, revision 2 gives 5 bytes, and revision 3 with Length 128 gives 16 bytes.
      int keylen = encDict.getR() == 2 ? 5 : encDict.getLength() / 8;
      byte[] pwkey = new byte[keylen];
      System.arraycopy(digest, 0, pwkey, 0, pwkey.length);
      byte[] userPad;
      if (encDict.getR() >= 3) {
         byte[] dup = new byte[encDict.getO().length];
         System.arraycopy(encDict.getO(), 0, dup, 0, dup.length);
         // Rounds 19 down to 0 undo both the single RC4 pass and rounds 1..19 of applyRc4Rounds,
         // since round 0's key is pad itself (x ^ 0 = x).
         userPad = applyRc4RoundsReverse(dup, pwkey, encDict.getLength() / 8);
      } else {
         RC4Engine engine = new RC4Engine(pwkey);
         userPad = engine.process(encDict.getO());
      }

      // Each byte becomes a char 0..255, so padPassword's (char & 0xff) turns it back into the
      // same byte.
      upass_out[0] = toStringBytes(userPad);
      return isUserPasswordCorrect(upass_out[0], encDict, trailer);
   }

   private static String toStringBytes(byte[] userPad)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < userPad.length; i++) {
         char c = (char)(userPad[i] & 0xff);
         sb.append(c);
      }
      return sb.toString();
   }

   /**
    * Shared padding bytes used by padPassword to fill short passwords and as the RC4 plaintext for
    * U.
    */
   static byte[] padding = new byte[] {};

   /**
    * Compares only the first length bytes. Either array being shorter than length throws
    * ArrayIndexOutOfBoundsException.
    */
   private static boolean equalPrefix(byte[] arr1, byte[] arr2, int length)
   {
      for(int i = 0; i < length; i++) {            
         if (arr1[i] != arr2[i])
            return false;
      }            
      return true;
   }


   /**
    * Revision 2 and below: U is padding encrypted with the key. Later revisions: MD5 of padding
    * plus the first ID string, encrypted once with the key and then through 19 XOR-keyed rounds.
    */
   private static byte[] computeUserPasswordValue(String upass, byte[] ekey, EncryptionDictionary encDict, PdfTrailer trailer)
   {
      byte[] result;
      if (encDict.getR() <= 2) {
         RC4Engine rc = new RC4Engine(ekey);
         result = rc.process(padding);
      }
      else {
         ArrayList<Byte> md5src = new ArrayList<Byte>();
         appendBytes(md5src, padding);
         appendBytes(md5src, trailer.getID()[0].getData());
         byte[] digest = Cryptographer.md5Hash(md5src);
         byte[] enc = applyRc4Rounds(new RC4Engine(ekey).process(digest), ekey, ekey.length);
         // Only the first 16 bytes are significant; the rest is random filler.
         result = new byte[32];
         // Fresh random bytes fill positions 16..31, so U differs on every call; equalPrefix
         // ignores them.
         SecureRandom random = new SecureRandom();
         random.nextBytes(result);
         System.arraycopy(enc, 0, result, 0, 16);
      }
      return result;
   }

   private static void appendBytes(List<Byte> array, byte[] buff)
   {
      for (int i = 0; i < buff.length; i++) {
         array.add(buff[i]);
      }
   }

   /**
    * Hashes, in order, the padded password, O, P as four little-endian bytes, the first trailer ID
    * when present and non-empty, and four 0xFF bytes when revision 4 or later leaves metadata
    * unencrypted.
    */
   public static byte[] computeEncryptionKey(String upass, EncryptionDictionary encDict, PdfTrailer trailer)
   {
      byte[] pad = padPassword(upass);
      ArrayList<Byte> md5src = new ArrayList<Byte>();
      appendBytes(md5src, pad);
      appendBytes(md5src, encDict.getO());
      // P goes in low byte first: an int value of 0xFFFFF0C4 (-3900) adds C4 F0 FF FF.
      int pAsUnsignedInt = DestinationIo.valueOf(encDict.getP());
      md5src.add((byte) pAsUnsignedInt);
      md5src.add((byte) (pAsUnsignedInt>>8));
      md5src.add((byte) (pAsUnsignedInt>>16));
      md5src.add((byte) (pAsUnsignedInt>>24));
      if (trailer.getID() != null && trailer.getID()[0] != null &&
          trailer.getID()[0].getData().length > 0) {
         appendBytes(md5src, trailer.getID()[0].getData());
      }
      if (encDict.getR() >= 4 && !encDict.getEncryptMetadata()) {
         byte[] lhv = new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255};
         appendBytes(md5src, lhv);
      }
      byte[] digest = Cryptographer.md5Hash(md5src);
      if (encDict.getR() >= 3) {
         // With Length 40 the first 5 digest bytes are rehashed. With Length 128 all 16 bytes are
         // kept.
         byte[] sub = truncateBytes(digest, encDict.getLength() / 8);
         digest = rehashMd5(sub, 0, sub.length);
      }
      int enclen = encDict.getR() <= 2 ? 5 : (encDict.getLength() / 8);
      return truncateBytes(digest, enclen);            
   }

   /**
    * When enclen is at least the array length, the same array is returned, not a copy. Zero gives
    * an empty array.
    */
   private static byte[] truncateBytes(byte[] digest, int enclen)
   {
      if (enclen >= digest.length) { return digest; }
      byte[] result = new byte[enclen];      
      if (enclen == 0) {
         return result;
      }
      System.arraycopy(digest, 0, result, 0, enclen);
      return result;
	}

   /**
    * The MD5 of the padded owner password (rehashed 50 times for revision 3 and later) keys RC4
    * with length enclen over the padded user password. Later revisions add 19 more rounds.
    */
   private static byte[] computeOwnerValue(String opass, String upass, EncryptionDictionary encDict)
   {
      if (opass == null)
         throw new IllegalArgumentException(stringTable[13]);
      if (isEmptyPassword(opass))
         throw new IllegalArgumentException(stringTable[12]);

      byte[] pad = Cryptographer.md5Hash(padPassword(opass));
      if (encDict.getR() >= 3) {
         pad = rehashMd5(pad, 0, pad.length);
      }
      int enclen = encDict.getR() == 2 ? 5 : encDict.getLength() / 8;
      
      RC4Engine engine = new RC4Engine(pad, enclen);
      byte[] result = engine.process(padPassword(upass));
      if (encDict.getR() >= 3) {
         result = applyRc4Rounds(result, pad, enclen);
      }
      return result;
   }
   
   // Re-encrypts the data with RC4 for rounds 1..19, each key XORed with the round number.
   private static byte[] applyRc4Rounds(byte[] data, byte[] pad, int length)
   {
      // One engine is reused, and setKey re-keys it each round. For example, round 3 XORs every
      // key byte with 0x03.
      RC4Engine engine = new RC4Engine(pad, length);
      byte[] rc4Key = new byte[length];
      for (int round = 1; round < 20; round++) {
         for (int i = 0; i < length; i++) {
            rc4Key[i] = (byte)(pad[i] ^ round);
         }
         engine.setKey(rc4Key, length);            
         data = engine.process(data);
      }
      return data;
   }

   // Applies RC4 for rounds 19 down to 0, each key XORed with the round number.
   private static byte[] applyRc4RoundsReverse(byte[] data, byte[] pad, int length)
   {
      RC4Engine engine = new RC4Engine(pad, length);
      byte[] rc4Key = new byte[length];
      for (int round = 19; round >= 0; round--) {
         for (int i = 0; i < length; i++) {
            rc4Key[i] = (byte)(pad[i] ^ round);
         }
         engine.setKey(rc4Key, length);            
         data = engine.process(data);
      }
      return data;
   }

   /**
    * Copies the first length bytes from index 0, then replaces them 50 times with their own MD5.
    * The result is always 16 bytes.
    */
   private static byte[] rehashMd5(byte[] array, int offset, int length)
   {
      byte[] tmp = new byte[length];
      System.arraycopy(array, 0, tmp, 0, length);
      for (int i = 0; i < 50; i++) {
         byte[] digest = Cryptographer.md5Hash(tmp);
         tmp = digest;
      }
      return tmp;
   }

   public static byte[] computeUserPasswordHash()
   {
      return null;
   }

	private static boolean isEmptyPassword(String opass) { return false; }

	// Pads or truncates the password to 32 bytes, filling the rest from the padding table.
	private static byte[] padPassword(String upass)
	{
      byte[] result = new byte[32];
      // Passwords longer than 32 chars are cut to 32, and chars above 255 keep only their low 8
      // bits.
      int codePasswordSize = Math.min(32, upass.length());
      for (int i = 0; i < codePasswordSize; i++) {
         result[i] = (byte)(upass.charAt(i) & 0xff);
      }
      for (int i = codePasswordSize; i < 32; i++) {
         result[i] = padding[i-codePasswordSize];
      }

      return result;
	}

   // Decodes a string literal stored XOR-masked with a five-value key cycle.
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0: mask = 70; break;
            case 1: mask = 46; break;
            case 2: mask = 42; break;
            case 3: mask = 17; break;
            default: mask = 38; break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
   
   /**
    * Error messages and dictionary key names are looked up by fixed index: 0-2 and 12-13 for
    * password arguments, 3, 5 and 9-11 for cryptographer errors, and 4, 6, 7 and 8 as names
    * compared or looked up. The table is filled once in the static block below.
    */
   private static final String[] stringTable;
   
   static {
      String[] t = new String[14];

      t[1] = decode("");
      t[0] = decode("");
      t[2] = decode("");
      t[3] = decode("");
      t[4] = decode("");
      t[5] = decode("");
      t[6] = decode("");
      t[7] = decode("");
      t[8] = decode("");
      t[9] = decode("");
      t[10] = decode("");
      t[11] = decode("");
      t[12] = decode("");
      t[13] = decode("");
      
      stringTable = t;
   }
}
