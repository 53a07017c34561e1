package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Encrypts and decrypts the strings and streams of one object of an encrypted document, with a key
 * made from the document key and the object's number and generation.
 */
@AtalaInternal
public abstract class Cryptographer {
    private final byte[] objectKey;

    /**
     * @param documentKey the encryption key of the document
     * @param objectNumber the object number
     * @param generation the generation number
     * @param salt bytes appended before hashing (the AES salt), or null
     */
    protected Cryptographer(byte[] documentKey, int objectNumber, int generation, byte[] salt) {
        int n = documentKey.length;
        // The key material is the document key, 3 bytes of object number, 2 bytes of generation,
        // then the salt.
        byte[] source = new byte[n + 5 + (salt == null ? 0 : salt.length)];
        System.arraycopy(documentKey, 0, source, 0, n);
        // Low byte first. Only the low 24 bits of the object number and 16 of the generation
        // count.
        source[n] = (byte) objectNumber;
        source[n + 1] = (byte) (objectNumber >> 8);
        source[n + 2] = (byte) (objectNumber >> 16);
        source[n + 3] = (byte) generation;
        source[n + 4] = (byte) (generation >> 8);
        if (salt != null)
            System.arraycopy(salt, 0, source, n + 5, salt.length);
        byte[] hash = md5Hash(source);
        // The key is n + 5 bytes, capped at 16. A 5-byte document key gives 10 bytes, and a
        // 16-byte key gives 16.
        objectKey = java.util.Arrays.copyOf(hash, Math.min(n + 5, 16));
    }

    protected final byte[] getObjectKey() {
        return objectKey;
    }

    public abstract byte[] encrypt(byte[] data);

    public abstract byte[] decrypt(byte[] data);

    public static byte[] md5Hash(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5Hash(List<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = data.get(i);
        return md5Hash(bytes);
    }
}
