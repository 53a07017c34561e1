package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.stream.ImageInputStream;

/**
 * Computes message digests of streams.
 */
@AtalaInternal
public final class DigestHelper {
    private DigestHelper() {
    }

    /**
     * A digest engine for a hash name such as "SHA256" or "SHA-256".
     * @throws IllegalArgumentException when the hash is unknown
     */
    public static DigestEngine getDigest(String hashName) {
        // Inserts the missing dash: "sha256" becomes "SHA-256". "SHA-1" is kept, and a bare "SHA"
        // is passed on unchanged.
        String name = hashName.toUpperCase(java.util.Locale.ROOT);
        if (name.startsWith("SHA") && name.length() > 3 && name.charAt(3) != '-')
            name = "SHA-" + name.substring(3);
        try {
            return new DigestEngine(MessageDigest.getInstance(name));
        } catch (NoSuchAlgorithmException e) {
            // The message carries the name as given, not the normalised one.
            throw new IllegalArgumentException(hashName, e);
        }
    }

    /** The digest of all data of a stream from its start. */
    public static byte[] digest(ImageInputStream stream, DigestEngine engine) throws IOException {
        // Seeks to the start whatever the current position, and leaves the stream at its end.
        stream.seek(0);
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end, which stops the loop.
        while ((n = stream.read(buf)) > 0)
            engine.update(buf, 0, n);
        return engine.digest();
    }
}
