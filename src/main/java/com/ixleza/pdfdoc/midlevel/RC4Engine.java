package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The RC4 stream cipher, keyed with the first bytes of a key. Each setKey starts the key stream anew;
 * successive process calls continue it.
 */
@AtalaInternal
public class RC4Engine {
    private final org.bouncycastle.crypto.engines.RC4Engine engine = new org.bouncycastle.crypto.engines.RC4Engine();

    public RC4Engine(byte[] key) {
        setKey(key, key.length);
    }

    public RC4Engine(byte[] key, int length) {
        setKey(key, length);
    }

    /** Keys the cipher with the first length bytes of key. */
    public final void setKey(byte[] key, int length) {
        // Too large a length is clamped, e.g. 16 with a 5-byte key uses 5 bytes. init restarts the
        // key stream.
        engine.init(true, new KeyParameter(key, 0, Math.min(length, key.length)));
    }

    /** Encrypts (or decrypts, which is the same) the data with the next bytes of the key stream. */
    public final byte[] process(byte[] data) {
        // The output has the input's length, so an empty array gives an empty array.
        byte[] out = new byte[data.length];
        engine.processBytes(data, 0, data.length, out, 0);
        return out;
    }
}
