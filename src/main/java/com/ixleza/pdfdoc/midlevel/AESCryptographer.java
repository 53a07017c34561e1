/*
 * Encrypts and decrypts one object's bytes with AES in CBC mode, using the per-object key from the
 * base class, which receives the document key, object number, generation and this class's salt.
 * Encrypted output is a fresh random 16-byte IV followed by the padded cipher text, and decrypt
 * reads the IV back from that same place.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data of one object with AES-128 in CBC mode (crypt filter method AESV2): the
 * 16-byte initialisation vector stands before the data, which is padded as PKCS#5 asks.
 */
@AtalaInternal
public class AESCryptographer extends Cryptographer {
    private static final byte[] SALT = {0x73, 0x41, 0x6c, 0x54};

    public AESCryptographer(byte[] documentKey, int objectNumber, int generation) {
        super(documentKey, objectNumber, generation, SALT);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // A new random IV on each call, so encrypting the same data twice gives different bytes;
        // e.g. 20 bytes of data pad to 32 and come out as 48.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getObjectKey(), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new PdfException(e.getMessage());
        }
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // Data too short to hold an IV decrypts to an empty array instead of failing.
        if (data.length < 16)
            return new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getObjectKey(), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            // Cipher failures surface as PdfException carrying only the message.
            throw new PdfException(e.getMessage());
        }
    }
}
