/*
 * Implements the RC4-based password scheme of the PDF standard security handler for revisions 2 to
 * 4. It derives the owner value O, the file key and the user value U, checks candidate passwords
 * against them, and picks an RC4 or AES cryptographer for each object. Derivation and checking
 * share padPassword, MD5 hashing (repeated 50 more times from revision 3) and RC4 passes keyed
 * with the base key XORed with a round number. All document state is read from and written to the
 * EncryptionDictionary and Trailer passed in.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PdfEncryption {

    /**
     * Filled once, in a fixed order, by the static block, so each index is a fixed slot that the
     * methods below refer to by number.
     */
    private static final String[] strings;

    static {
        String[] tempStrings = new String[14];
        int index = 0;

        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index++] = decode("");
        tempStrings[index] = decode("");

        strings = tempStrings;
    }

    static byte[] passwordPadding = new byte[] {};

    // strings are stored XOR-masked with a five-value repeating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Revisions 2 and 3 use RC4. Revision 4 reads the method name from three nested levels: the CF
     * dictionary, the Annotation stored in it under strings[9], and the name stored in that under
     * strings[8]. The name must equal strings[7] for RC4 or strings[10] for AES. Any other
     * revision, a null level or an unmatched name ends in a PdfException.
     */
    public static Cryptographer getCryptographer(EncryptionDictionary encryptionDict,
            SecurityContext defaultCryptographer, int number, int generation) {
        if (encryptionDict.getR() == 2 || encryptionDict.getR() == 3) {
            return new RC4Cryptographer(encryptionDict.getKey(), number, generation);
        }
        if (encryptionDict.getR() != 4) {
            throw new PdfException(strings[3]);
        }
        Annotation cryptFilter = encryptionDict.getCF();
        if (cryptFilter == null) {
            throw new PdfException(strings[6]);
        }
        Annotation stifEntry = (Annotation)TypeCast.as(cryptFilter.getExtraEntries().get(strings[9]), Annotation.class);
        if (stifEntry == null) {
            throw new PdfException(strings[5]);
        }
        String cfm = ((PdfName2)TypeCast.as(stifEntry.getExtraEntries().get(strings[8]), PdfName2.class)).getName();
        if (cfm == null) {
            throw new PdfException(strings[4]);
        }

        if (cfm.equals(strings[7])) {
            return new RC4Cryptographer(encryptionDict.getKey(), number, generation);
        }
        if (cfm.equals(strings[10])) {
            return new AESCryptographer(encryptionDict.getKey(), number, generation);
        }

        throw new PdfException(strings[2] + cfm);
    }

    public static void computeEncryptionKeys(String ownerPassword, String password, EncryptionDictionary dictionary,
            Trailer trailer) {
        // fall back to the user password when no owner password is given
        if (ownerPassword == null) {
            ownerPassword = password;
        }
        // isPasswordEmpty returns false, so of these checks only the null test on password can
        // throw.
        if (isPasswordEmpty(ownerPassword)) {
            throw new IllegalArgumentException(strings[11]);
        }
        if (password == null) {
            throw new IllegalArgumentException(strings[12]);
        }
        if (isPasswordEmpty(password)) {
            throw new IllegalArgumentException(strings[13]);
        }
        // O must be stored before computeEncryptionKey runs, because that hash reads
        // dictionary.getO(). U is then derived from the key that was just stored.
        byte[] ownerdata = computeOwnerValue(ownerPassword, password, dictionary);
        dictionary.setO(ownerdata);
        byte[] key = computeEncryptionKey(password, dictionary, trailer);
        dictionary.setKey(key);
        byte[] userValue = computeUserValue(password, dictionary.getKey(), dictionary, trailer);
        dictionary.setU(userValue);
    }
    public static byte[] computeUserPasswordHash() {
        return null;
    }

    /**
     * Check if specified password is correct user password
     */
    public static boolean isUserPasswordCorrect(String password, EncryptionDictionary dictionary, Trailer trailer) {
        byte[] key = computeEncryptionKey(password, dictionary, trailer);
        byte[] userValue = computeUserValue(password, key, dictionary, trailer);
        return arraysEqualPrefix(userValue, dictionary.getU(), 16);
    }

    /**
     * Check if specified password is correct owner password
     */
    public static boolean isOwnerPasswordCorrect(String password, String userPassword,
            EncryptionDictionary dictionary, Trailer trailer, String[] suggestedUserPassword) {
        byte[] digest = Cryptographer.md5Hash(padPassword(password));

        if (dictionary.getR() >= 3) {
            digest = md5Iterate(digest, 0, digest.length);
        }
        int keylen = dictionary.getR() == 2 ? 5 : (dictionary.getLength() / 8);
        byte[] key = new byte[keylen];
        System.arraycopy(digest, 0, key, 0, key.length);
        byte[] unencrypted = null;
        if (dictionary.getR() >= 3) {
            byte[] temp = new byte[dictionary.getO().length];
            System.arraycopy(dictionary.getO(), 0, temp, 0, temp.length);
            // Rounds run from 19 down to 0, which also undoes the round-0 pass that
            // computeOwnerValue makes before rc4Rounds.
            unencrypted = reverseRc4Rounds(temp, key, dictionary.getLength() / 8);
        } else {
            RC4Engine engine = new RC4Engine(key);
            unencrypted = engine.process(dictionary.getO());
        }

        // The recovered string still contains the padding bytes. padPassword keeps at most 32
        // characters, so when O is 32 bytes the string pads back to the same 32 bytes.
        suggestedUserPassword[0] = bytesToString(unencrypted);

        // now that we know which user password would allow access,
        // test if it's correct
        return isUserPasswordCorrect(suggestedUserPassword[0], dictionary, trailer);
    }

    /**
     * Maps each byte to the char with the same value from 0 to 255, which reverses padPassword's
     * char & 0xFF; byte -1 becomes char 255.
     */
    private static String bytesToString(byte[] p) {
        StringBuilder sb = new StringBuilder();

        for (int t = 0; t < p.length; t++) {
            sb.append((char)(p[t] & 0xff));
        }

        return sb.toString();
    }

    /**
     * Check if first bytesCount values are equal in both arrays
     */
    private static boolean arraysEqualPrefix(byte[] array1, byte[] array2, int bytesCount) {
        // Both arrays must hold at least bytesCount bytes, or an ArrayIndexOutOfBoundsException is
        // thrown.
        for(int index = 0; index < bytesCount; index++) {
            if (array1[index] != array2[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compute the value of the U key
     */
    private static byte[] computeUserValue(String password, byte[] key, EncryptionDictionary dictionary,
            Trailer trailer) {
        // For revision 2 or lower, U is the padding bytes RC4-encrypted with the key. From
        // revision 3, U starts from the MD5 of the padding followed by the first file ID. That
        // digest is encrypted with the key and then passed through rc4Rounds. The 16 resulting
        // bytes go at the front of a 32-byte random array.
        if (dictionary.getR() <= 2) {
            RC4Engine engine = new RC4Engine(key);
            return engine.process(passwordPadding);
        }
        List<Byte> toHash = new ArrayList<Byte>();
        addBytes(toHash, passwordPadding);
        addBytes(toHash, trailer.getID()[0].getData());
        byte[] digest = Cryptographer.md5Hash(toHash);
        RC4Engine engine = new RC4Engine(key);
        digest = engine.process(digest);
        digest = rc4Rounds(digest, key, key.length);
        byte[] result = new byte[32];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(result);
        System.arraycopy(digest, 0, result, 0, 16);
        return result;
    }

    private static void addBytes(List<Byte> list, byte[] values) {
        for(int index = 0; index < values.length; index++) {
            list.add(values[index]);
        }
    }

    /**
     * Hashes, in this order: the 32-byte padded password, O, pvalue as four bytes with the low
     * byte first, the first file ID when present and non-empty, and four 0xFF bytes when the
     * revision is 4 or higher and metadata is not encrypted. A pvalue of -4 adds FC FF FF FF. From
     * revision 3, the digest is cut to Length/8 bytes and hashed 50 more times. The key is 5 bytes
     * for revision 2 or lower, otherwise Length/8, so Length 128 gives 16 bytes.
     */
    public static byte[] computeEncryptionKey(String password, EncryptionDictionary dictionary, Trailer trailer) {
        byte[] pwBytes = padPassword(password);
        List<Byte> toHash = new ArrayList<Byte>();
        addBytes(toHash, pwBytes);
        addBytes(toHash, dictionary.getO());
        int pvalue = IntConverter.valueOf(dictionary.getP());
        toHash.add((byte)pvalue);
        toHash.add((byte)(pvalue >> 8));
        toHash.add((byte)(pvalue >> 16));
        toHash.add((byte)(pvalue >> 24));
        if ((trailer.getID() != null) && (trailer.getID()[0] != null) && (trailer.getID()[0].getData().length > 0)) {
            addBytes(toHash, trailer.getID()[0].getData());
        }

        if (dictionary.getR() >= 4) {
            if (!dictionary.getEncryptMetadata()) {
                addBytes(toHash, new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
            }
        }
        byte[] md5 = Cryptographer.md5Hash(toHash);
        if (dictionary.getR() >= 3) {
            byte[] temp = truncateBytes(md5, dictionary.getLength() / 8);
            md5 = md5Iterate(temp, 0, temp.length);
        }
        int size = dictionary.getR() <= 2 ? 5 : (dictionary.getLength() / 8);
        return truncateBytes(md5, size);
    }

    /**
     * Returns the same array, not a copy, when it is already short enough. Otherwise it returns a
     * new array holding the first length bytes, which is empty when length is zero.
     */
    private static byte[] truncateBytes(byte[] bytes, int length) {
        if(length >= bytes.length) {
            return bytes;
        }
        byte[] result = new byte[length];
        if (length == 0) {
            return result;
        }
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }

    /**
     * Hashes the padded owner password, hashes it 50 more times from revision 3, and builds an RC4
     * engine from that digest. keylen is 5 for revision 2, otherwise Length/8. The engine encrypts
     * the padded user password, and from revision 3 rc4Rounds adds 19 more passes.
     */
    private static byte[] computeOwnerValue(String ownerPassword, String userPassword, EncryptionDictionary dictionary) {
        if (ownerPassword == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (isPasswordEmpty(ownerPassword)) {
            throw new IllegalArgumentException(strings[0]);
        }
        byte[] digest = Cryptographer.md5Hash(padPassword(ownerPassword));
        if (dictionary.getR() >= 3) {
            digest = md5Iterate(digest, 0, digest.length);
        }
        int keylen = dictionary.getR() == 2 ? 5 : (dictionary.getLength() / 8);
        RC4Engine engine = new RC4Engine(digest, keylen);
        byte[] ownerEncrypted = engine.process(padPassword(userPassword));
        if (dictionary.getR() >= 3) {
            return rc4Rounds(ownerEncrypted, digest, keylen);
        }

        return ownerEncrypted;
    }

    /**
     * Round r is keyed with the first keylen bytes of digest XORed with r, so in round 3 a digest
     * byte 0x10 becomes 0x13. Together with the caller's own pass this makes 20 passes. digest
     * must hold at least keylen bytes.
     */
    private static byte[] rc4Rounds(byte[] ownerEncrypted, byte[] digest, int keylen) {
        RC4Engine engine = new RC4Engine(digest, keylen);
        byte[] tempKey = new byte[keylen];

        for(int round = 1; round < 20; round++) {
            for(int index = 0; index < keylen; index++) {
                tempKey[index] = (byte)(digest[index] ^ round);
            }
            engine.setKey(tempKey, keylen);
            ownerEncrypted = engine.process(ownerEncrypted);
        }
        return ownerEncrypted;
    }

    /**
     * RC4 encryption and decryption apply the same key stream, so running the keys from 19 down to
     * 0 removes the passes in reverse order.
     */
    private static byte[] reverseRc4Rounds(byte[] ownerEncrypted, byte[] digest, int keylen) {
        RC4Engine engine = new RC4Engine(digest, keylen);
        byte[] tempKey = new byte[keylen];

        for(int round = 19; round >= 0; round--) {
            for(int index = 0; index < keylen; index++) {
                tempKey[index] = (byte)(digest[index] ^ round);
            }
            engine.setKey(tempKey, keylen);
            ownerEncrypted = engine.process(ownerEncrypted);
        }
        return ownerEncrypted;
    }

    /**
     * Every pass hashes the whole previous digest, so a 5-byte input grows to a full MD5 digest
     * after the first pass.
     */
    private static byte[] md5Iterate(byte[] digest, int offset, int length) {
        byte[] temp = new byte[length];
        System.arraycopy(digest, 0, temp, 0, length);

        for(int index = 0; index < 50; index++) {
            temp = Cryptographer.md5Hash(temp);
        }
        return temp;
     }

    private static boolean isPasswordEmpty(String password) {
        // always reports the password as non-empty
        return false;
    }

    /**
     * Returns 32 bytes: the low byte of each of the first 32 characters, followed by
     * passwordPadding from its index 0. For example, abc gives 61 62 63 followed by 29 padding
     * bytes. A character above 255 keeps only its low 8 bits.
     */
    private static byte[] padPassword(String password) {
        byte[] digest;
        digest = new byte[32];
        int length = Math.min(32, password.length());
        int index = 0;
        for(index = 0; index < length; index++) {
            digest[index] = (byte) (password.charAt(index) & 0xFF);
        }

        for(index = length; index < 32; index++) {
            digest[index] = (byte)passwordPadding[index - length];
        }
        return digest;
    }
}
