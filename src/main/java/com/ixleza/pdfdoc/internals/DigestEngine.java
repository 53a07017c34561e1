package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

import java.security.MessageDigest;

/**
 * A message digest being computed over data fed in pieces.
 */
@AtalaInternal
public class DigestEngine {
    /**
     * MessageDigest is not thread-safe, so one engine serves one computation at a time.
     */
    private final MessageDigest digest;

    public DigestEngine(MessageDigest digest) {
        this.digest = digest;
    }

    public final void update(byte[] data, int offset, int length) {
        // Offset and length must lie within data, or MessageDigest throws.
        digest.update(data, offset, length);
    }

    /** The digest of all data fed so far (the engine starts anew). */
    public final byte[] digest() {
        return digest.digest();
    }
}
