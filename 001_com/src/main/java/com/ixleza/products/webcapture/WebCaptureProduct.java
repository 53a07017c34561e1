/*
 * Exposes license checks and metadata access for one product through static methods that share one
 * lazily created identity. A static initializer fills a four-entry message table and creates the
 * lock, and every method reaches the identity through getIdentity under that lock. Apart from
 * isVrsLicensed, each method first requires a signature check on a licensing class, unless
 * LicenseValidator reports a bypass. It then delegates to LicenseValidator or ProductMetadata.
 */
package com.ixleza.products.webcapture;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

/**
 * This class handles licensing for the WebCapture product.
 */
public final class WebCaptureProduct {

    /**
     * Created on the first getIdentity call and reused afterwards; only read or written while
     * holding lock.
     */
    private static WebCaptureIdentity identity = null;
    /**
     * Assigned in the initializer's final pass, so it exists before any static method can run.
     */
    private static Object lock;

    private final static String[] strings;

    static {
        String salt = "";
        String[] pieces = new String[4];

        int cur = 0;
        int state = -1;

        // Four passes: state -1 goes to default and fills slot 0, then states 0, 1 and 2 fill
        // slots 1, 2 and 3. The last pass publishes the table and creates the lock before leaving
        // the loop.
        decoding:
        for (; ; ) {
            String s1 = decode(salt);
            switch (state) {
                case 0:
                    pieces[cur] = s1.intern();
                    cur = 2;
                    salt = "";
                    state = 1;
                    continue;

                case 1:
                    pieces[cur] = s1.intern();
                    cur = 3;
                    salt = "";
                    state = 2;
                    continue;

                case 2:
                    pieces[cur] = s1.intern();
                    strings = pieces;
                    lock = new Object();
                    break decoding;

                default:
                    pieces[cur] = s1.intern();
                    cur = 1;
                    salt = "";
                    state = 0;
                    continue;

            }
        }
    }

    /**
     * Reverses the XOR masking of an embedded string; at least the first character is always unmasked.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            // Same position-keyed XOR as the sibling classes, with its own five keys.
            int mask = (index % 5 == 0) ? 48 : (index % 5 == 1) ? 115 : (index % 5 == 2) ? 32 : (index % 5 == 3) ? 109 : 43;
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    /**
     * No instances; every member is static.
     */
    private WebCaptureProduct() { /* private constructor */ }

    public static Identity getIdentity() {
        // Locking makes the null check and creation one step, so concurrent first callers all get
        // the same instance.
        synchronized (lock) {
            if (identity == null) {
                identity = new WebCaptureIdentity();
            }
            return identity;
        }
    }

    public static void checkLicense() {
        Identity identity = getIdentity();
        // If the bypass is off and the licensing class fails the signature check, this throws with
        // the fourth message before any license lookup.
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                throw new IxlezaLicenseException(strings[3]);
            }
        }
        LicenseValidator.throwIfNotLicensed(identity);
    }

    public static boolean isLicensed() {
        Identity pi = getIdentity();
        // Same gate as checkLicense, but a failed signature check returns false instead of
        // throwing.
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                return false;
            }
        }
        return LicenseValidator.isLicensed(pi);
    }

    public static boolean isVrsLicensed() {
        // Checks the identity for the flag named by the first table entry, without the signature
        // step.
        return LicenseValidator.containsFlag(getIdentity(), strings[0]);
    }

    /**
     * setMetadata is available to internal code, delegating to the license package.
     */
    @AtalaInternal
    public static void setMetadata(final ProductToken token, final String name, final String value) {
        // Takes the same lock as getIdentity; Java monitors are reentrant, so the nested call does
        // not block. Metadata reads and writes are therefore serialized with each other.
        synchronized (lock) {
            final Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()) {
                // Here the check targets ProductMetadata itself, and failure throws a plain
                // RuntimeException with the third message.
                if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(strings[2]);
                }
            }
            ProductMetadata.setData(token, identity, name, value);
        }
    }

    /**
     * getMetadata is available to internal code, delegating to the license package.
     */
    @AtalaInternal
    public static String getMetadata(final ProductToken token, final String name) {
        synchronized (lock) {
            final Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()) {
                if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    // Mirrors setMetadata, but failure uses the second message.
                    throw new RuntimeException(strings[1]);
                }
            }
            return ProductMetadata.getData(token, identity, name);
        }
    }
}
