package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Encrypts the data of one object with RC4 (standard security handler, revisions 2 to 4).
 */
@AtalaInternal
public class RC4Cryptographer extends Cryptographer {
    public RC4Cryptographer(byte[] documentKey, int objectNumber, int generation) {
        super(documentKey, objectNumber, generation, null);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // A fresh engine per call restarts the key stream. That makes encrypt and decrypt the same
        // operation and keeps calls independent.
        return new RC4Engine(getObjectKey()).process(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return new RC4Engine(getObjectKey()).process(data);
    }
}
