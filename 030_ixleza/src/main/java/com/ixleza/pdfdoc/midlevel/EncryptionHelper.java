/*
 * Derives and checks password-based RC4 keys for encrypted PDF documents, and picks the
 * cryptographer used for each object. computeEncryptionKeys fills an encryption dictionary in
 * three steps. First it computes the O value from the owner and user passwords. Then it hashes the
 * key from the padded user password, O, P and the first trailer ID. Finally it computes the U
 * value from that key. The password checks rebuild the same values and compare them with the
 * stored ones, and revision R picks the extra hash and RC4 rounds and the key length: 5 bytes for
 * R 2, Length/8 otherwise.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the only state is the two static tables at the end.
 */
@AtalaInternal
public class EncryptionHelper {
    /**
     * R 2 and 3 always get a StandardCryptographer. R 4 reads CF, a filter entry from it and that
     * entry's method name, then returns a StandardCryptographer for one name or a
     * CryptFilterCryptographer for another, and throws for any other name or a missing dictionary,
     * entry or name. Any other R throws. Every path in case 4 breaks, returns or throws, so it
     * never falls into default.
     */
    public static Cryptographer getCryptographer(EncryptDictionary encryptionDict, DocumentContext objectTable, int objId, int objGen) {
        switch (encryptionDict.getR()) {
            case 2:
            case 3:
                break;
            case 4:
                PdfDictionary filter = encryptionDict.getCF();
                if (filter == null) {
                    throw new PdfException(stringTable[6]);
                } else {
                    PdfDictionary filterEntry = 
                        (PdfDictionary) ReflectionUtil.as(filter.getExtraEntries().get(stringTable[9]), PdfDictionary.class);
                    if (filterEntry == null) {
                        throw new PdfException(stringTable[5]);
                    } else {
                        String method = ((PdfName) ReflectionUtil.as(filterEntry.getExtraEntries().get(stringTable[8]), PdfName.class)).getName();
                        if (method == null) {
                            throw new PdfException(stringTable[4]);
                        }
                        if (method.equals(stringTable[7])) {
                            break;
                        }
                        if (method.equals(stringTable[10])) {
                            return new CryptFilterCryptographer(encryptionDict.getKey(), objId, objGen);
                        } else {
                            throw new PdfException(stringTable[2] + method);
                        }
                    }
                }
            default:
                throw new PdfException(stringTable[3]);
        }
        return new StandardCryptographer(encryptionDict.getKey(), objId, objGen);
    }

    /**
     * A null owner password is replaced by the user password, so O is then derived from the user
     * password alone. When both are null, the user-password check throws before the dictionary is
     * touched. R, Length and P must already be set on the dictionary, since the derivations read
     * them.
     */
    public static void computeEncryptionKeys(String ownerPassword, String userPassword, EncryptDictionary encryptionDict, TrailerDictionary trailerKeys) {
        if (ownerPassword == null) {
            ownerPassword = userPassword;
        }
        if (isPasswordInvalid(ownerPassword)) {
            throw new IllegalArgumentException(stringTable[11]);
        } else if (userPassword == null) {
            throw new IllegalArgumentException(stringTable[12]);
        } else if (isPasswordInvalid(userPassword)) {
            throw new IllegalArgumentException(stringTable[13]);
        }
        // the key is derived from the freshly set O value, so O must be stored first
        encryptionDict.setO(computeOwnerValue(ownerPassword, userPassword, encryptionDict));
        encryptionDict.setKey(computeEncryptionKey(userPassword, encryptionDict, trailerKeys));
        encryptionDict.setU(computeUserValue(userPassword, encryptionDict.getKey(), encryptionDict, trailerKeys));
    }

    /**
     * Compares only the first len bytes, and both arrays must hold at least len bytes or indexing
     * throws.
     */
    private static boolean bytesEqualPrefix(byte[] a, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * For R 2 or lower this encrypts the padding bytes with the key. Otherwise it MD5-hashes the
     * padding plus the first trailer ID, encrypts that with the key, and applies 19 more passes
     * keyed with the key XOR 1 to 19, using the full key length, e.g. 16 bytes for Length 128.
     */
    private static byte[] computeUserValue(String pwd, byte[] encryptionKey, EncryptDictionary encryptionDict, TrailerDictionary trailerKeys) {
        if (encryptionDict.getR() <= 2) {
            return new RC4Engine(encryptionKey).process(paddingBytes);
        }
        ArrayList<Byte> toHash = new ArrayList<Byte>();
        appendBytes(toHash, paddingBytes);
        appendBytes(toHash, trailerKeys.getID()[0].getData());
        byte[] hash = Cryptographer.md5Hash(toHash);
        byte[] encrypted = new RC4Engine(encryptionKey).process(hash);
        byte[] retVal = applyRc4Rounds(encrypted, encryptionKey, encryptionKey.length);
        // only the first 16 bytes are significant; the rest is random padding
        byte[] extra = new byte[32];
        // The random tail means two calls with the same key differ after byte 16.
        new SecureRandom().nextBytes(extra);
        System.arraycopy(retVal, 0, extra, 0, 16);
        return extra;
    }

    private static void appendBytes(List<Byte> collection, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            collection.add(data[i]);
        }
    }

    /**
     * Recomputes the key and U from the candidate password and matches just the first 16 bytes of
     * the stored U, the only part that is reproducible.
     */
    public static boolean isUserPasswordCorrect(String pwd, EncryptDictionary encryptionDict, TrailerDictionary trailerKeys) {
        byte[] userKey = computeEncryptionKey(pwd, encryptionDict, trailerKeys);
        byte[] u = computeUserValue(pwd, userKey, encryptionDict, trailerKeys);
        return bytesEqualPrefix(u, encryptionDict.getU(), 16);
    }

    /**
     * Rebuilds the RC4 key that computeOwnerValue used: the MD5 of the padded owner password,
     * hashed 50 more times for R 3 and up, then cut to 5 bytes for R 2 or Length/8 otherwise. O is
     * decrypted with it, and the result is checked as a user password.
     */
    public static boolean isOwnerPasswordCorrect(String pwd, String userPassword, EncryptDictionary encryptionDict, TrailerDictionary trailerKeys, String[] outUserPwd) {
        byte[] hash = Cryptographer.md5Hash(padPassword(pwd));
        if (encryptionDict.getR() >= 3) {
            hash = hashRepeatedly(hash, 0, hash.length);
        }
        byte[] key = new byte[encryptionDict.getR() == 2 ? 5 : (encryptionDict.getLength() / 8)];
        System.arraycopy(hash, 0, key, 0, key.length);
        byte[] userPwdBytes;
        if (encryptionDict.getR() >= 3) {
            byte[] encryptedUserBytes = new byte[encryptionDict.getO().length];
            System.arraycopy(encryptionDict.getO(), 0, encryptedUserBytes, 0, encryptedUserBytes.length);
            // Undoes all 20 RC4 passes of computeOwnerValue: the 19 XOR-keyed ones and the first
            // one with the plain key.
            userPwdBytes = applyRc4RoundsReversed(encryptedUserBytes, key, encryptionDict.getLength() / 8);
        } else {
            RC4Engine engine = new RC4Engine(key);
            userPwdBytes = engine.process(encryptionDict.getO());
        }
        // The recovered string has one char per byte of the decrypted O and is also returned
        // through outUserPwd[0], so callers must pass an array with at least one element.
        outUserPwd[0] = bytesToString(userPwdBytes);
        return EncryptionHelper.isUserPasswordCorrect(outUserPwd[0], encryptionDict, trailerKeys);
    }

    /**
     * Maps each byte to the char with the same unsigned value, 0 to 255, e.g. byte -1 becomes char
     * 255, which undoes padPassword's byte conversion for chars up to 255.
     */
    private static String bytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            char c = (char) (data[i] & 0xFF);
            sb.append(c);
        }
        return sb.toString();
    }

    private static boolean isPasswordInvalid(String pwd) {
        return false;
    }

    /**
     * The hash input is, in order: the 32-byte padded password, O, four bytes of P, the first
     * trailer ID when present and non-empty, and four 0xFF bytes when R is 4 or more and metadata
     * is not encrypted.
     */
    public static byte[] computeEncryptionKey(String pwd, EncryptDictionary encryptionDict, TrailerDictionary trailerKeys) {
        byte[] paddedPwd = padPassword(pwd);
        ArrayList<Byte> toHash = new ArrayList<Byte>();
        appendBytes(toHash, paddedPwd);
        appendBytes(toHash, encryptionDict.getO());
        // permissions value, low-order byte first
        int p = IntConverter.valueOf(encryptionDict.getP());
        // For p = -4, i.e. 0xFFFFFFFC, this appends FC, FF, FF, FF, since each cast keeps the low
        // 8 bits.
        toHash.add((byte) p);
        toHash.add((byte) (p >> 8));
        toHash.add((byte) (p >> 16));
        toHash.add((byte) (p >> 24));
        if (trailerKeys.getID() != null
                && trailerKeys.getID()[0] != null
                && trailerKeys.getID()[0].getData().length > 0) {
            appendBytes(toHash, trailerKeys.getID()[0].getData());
        }
        if (encryptionDict.getR() >= 4 && !encryptionDict.getEncryptMetadata()) {
            appendBytes(toHash, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
        }
        byte[] hash = Cryptographer.md5Hash(toHash);
        // For Length 40 the 16-byte MD5 is cut to 5 bytes, and the 50 rounds start from those 5
        // and end with 16, which the final truncation cuts back to 5.
        if (encryptionDict.getR() >= 3) {
            hash = truncateKey(hash, encryptionDict.getLength() / 8);
            hash = hashRepeatedly(hash, 0, hash.length);
        }
        // R 2 always yields 5 bytes, and a Length/8 of 16 or more returns the whole 16-byte hash,
        // since truncateKey never lengthens.
        byte[] encryptionKey = truncateKey(hash, encryptionDict.getR() > 2 ? (encryptionDict.getLength() / 8) : 5);
        return encryptionKey;
    }

    /**
     * The padded user password is RC4-encrypted with a key from the owner password's MD5 (50 extra
     * rounds for R 3 and up), using 5 bytes for R 2 and Length/8 otherwise, then for R 3 and up
     * goes through the 19 XOR-keyed passes.
     */
    private static byte[] computeOwnerValue(String ownerPassword, String userPassword, EncryptDictionary encryptionDict) {
        if (ownerPassword == null) {
            throw new IllegalArgumentException(stringTable[0]);
        } else if (isPasswordInvalid(ownerPassword)) {
            throw new IllegalArgumentException(stringTable[1]);
        }
        byte[] ownerKeyBase = Cryptographer.md5Hash(padPassword(ownerPassword));
        if (encryptionDict.getR() >= 3) {
            ownerKeyBase = hashRepeatedly(ownerKeyBase, 0, ownerKeyBase.length);
        }
        int keyLength = encryptionDict.getR() == 2 ? 5 : (encryptionDict.getLength() / 8);
        byte[] encrypted = new RC4Engine(ownerKeyBase, keyLength).process(padPassword(userPassword));
        if (encryptionDict.getR() >= 3) {
            encrypted = applyRc4Rounds(encrypted, ownerKeyBase, keyLength);
        }
        return encrypted;
    }

    /**
     * Returns the same array, not a copy, when length is at least its size; otherwise returns a
     * new array of the first length bytes, which is empty for 0.
     */
    private static byte[] truncateKey(byte[] hash, int length) {
        if (length >= hash.length) {
            return hash;
        }
        byte[] key = new byte[length];
        if (length != 0) {
            System.arraycopy(hash, 0, key, 0, length);
        }
        return key;
    }

    // copies the first 'to' bytes and hashes them 50 more times with MD5
    private static byte[] hashRepeatedly(byte[] hash, int from, int to) {
        // to must not exceed hash's length, and after the first round the key is always 16 bytes,
        // so to only sizes the first input.
        byte[] key = new byte[to];
        System.arraycopy(hash, 0, key, 0, to);
        for (int i = 0; i < 50; i++) {
            key = Cryptographer.md5Hash(key);
        }
        return key;
    }

    // 19 further RC4 passes, each keyed with the base key XORed with the pass number
    private static byte[] applyRc4Rounds(byte[] buffer, byte[] baseKey, int keyLength) {
        RC4Engine engine = new RC4Engine(baseKey, keyLength);
        byte[] encrypted = buffer;
        byte[] iterKey = new byte[keyLength];
        // i runs 1 to 19, so baseKey needs at least keyLength bytes; the pass with the plain key
        // is done by each caller beforehand.
        for (int i = 1; i < 20; i++) {
            for (int j = 0; j < keyLength; j++) {
                iterKey[j] = (byte) (baseKey[j] ^ i);
            }
            engine.setKey(iterKey, keyLength);
            encrypted = engine.process(encrypted);
        }
        return encrypted;
    }

    // RC4 passes from 19 down to 0, undoing applyRc4Rounds plus the initial pass
    private static byte[] applyRc4RoundsReversed(byte[] buffer, byte[] baseKey, int keyLength) {
        RC4Engine engine = new RC4Engine(baseKey, keyLength);
        byte[] decrypted = buffer;
        byte[] iterKey = new byte[keyLength];
        // At i 0 the XOR changes nothing, so the last pass uses the plain base key.
        for (int i = 19; i >= 0; i--) {
            for (int j = 0; j < keyLength; j++) {
                iterKey[j] = (byte) (baseKey[j] ^ i);
            }
            engine.setKey(iterKey, keyLength);
            decrypted = engine.process(decrypted);
        }
        return decrypted;
    }

    /**
     * Keeps the low 8 bits of at most the first 32 chars, e.g. char 0x141 becomes byte 0x41, and
     * fills the other 32 - l bytes from the start of paddingBytes; a null pwd throws at length().
     */
    private static byte[] padPassword(String pwd) {
        byte[] paddedBytes = new byte[32];
        int l = Math.min(32, pwd.length());
        for (int i = 0; i < l; i++) {
            char c = pwd.charAt(i);
            paddedBytes[i] = (byte) (c & 0xFF);
        }
        for (int j = l; j < 32; j++) {
            paddedBytes[j] = paddingBytes[j - l];
        }
        return paddedBytes;
    }

    public static byte[] computeUserPasswordHash() {
        return null;
    }

    /**
     * padPassword reads entries 0 to 31 - l from here for an l-char password, and for R 2
     * computeUserValue encrypts this array directly.
     */
    static byte[] paddingBytes = new byte[] {};

    /**
     * Holds the exception messages and the keys and names getCryptographer matches, each read by a
     * fixed index 0 to 13.
     */
    private static final String[] stringTable;

    static
    {
        stringTable = new String[14];
        stringTable[9] = "".intern();
        stringTable[8] = "".intern();
        stringTable[7] = "".intern();
        stringTable[6] = "".intern();
        stringTable[5] = "".intern();
        stringTable[4] = "".intern();
        stringTable[3] = "".intern();
        stringTable[2] = "".intern();
        stringTable[13] = "".intern();
        stringTable[12] = "".intern();
        stringTable[11] = "".intern();
        stringTable[10] = "".intern();
        stringTable[1] = "".intern();
        stringTable[0] = "".intern();
    }
}
