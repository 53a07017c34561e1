/*
 * Gates product features behind a license check tied to one lazily built JoltPdfEncoderIdentity.
 * Each public entry point first fetches that shared identity. Unless the validator reports the
 * jar-sign check bypassed, it then requires the signature check on a validator or metadata class
 * to pass before delegating to LicenseValidator or ProductMetadata. On a failed check,
 * checkLicense and containsFlag throw, isLicensed returns false, and the metadata accessors throw
 * a plain RuntimeException while holding the shared lock.
 */
package com.ixleza.products.joltpdfencoder;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

public class JoltPdfEncoderProduct {
    private static final String[] strings;
    /**
     * Guards both the cached identity and metadata access. It is assigned in the static block,
     * after the message table, before any method can run.
     */
    private final static Object lock;
    private static JoltPdfEncoderIdentity cachedIdentity;

    private JoltPdfEncoderProduct() {
    }

    /**
     * Creates the identity on the first call and returns the same instance afterwards; holding the
     * lock stops two threads from building separate instances.
     */
    public static Identity getIdentity() {
        synchronized(lock) {
            if (cachedIdentity == null) {
                cachedIdentity = new JoltPdfEncoderIdentity();
            }

            return cachedIdentity;
        }
    }

    public static void checkLicense() {
        Identity identity = getIdentity();
        // The identity is fetched before this check, so a failing check still leaves the identity
        // cached.
        if (!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(strings[2]);
        }

        LicenseValidator.throwIfNotLicensed(identity);
    }

    public static boolean containsFlag(String flag) {
        Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(strings[3]);
        }

        return LicenseValidator.containsFlag(identity, flag);
    }

    /**
     * Unlike checkLicense, a failed signature check yields false here rather than an exception.
     */
    public static boolean isLicensed() {
        Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            return false;
        }

        return LicenseValidator.isLicensed(identity);
    }

    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String value) {
        synchronized(lock) {
            // getIdentity takes the same lock again, but Java monitors are reentrant, so this
            // nested acquire does not block.
            Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                throw new RuntimeException(strings[1]);
            }

            ProductMetadata.setData(token, identity, key, value);
        }
    }

    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {
        synchronized(lock) {
            Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                throw new RuntimeException(strings[0]);
            }

            return ProductMetadata.getData(token, identity, key);
        }
    }

    static {
        // Each stored string is XOR-ed with a repeating five-value key; the first character is always decoded
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 74;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 118;
                }

                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded messages share one String instance.
            decoded[i] = (new String(chars)).intern();
        }

        strings = decoded;
        lock = new Object();
    }
}
