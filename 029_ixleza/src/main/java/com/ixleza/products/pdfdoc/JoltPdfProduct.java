/*
 * Ties the PDF product to the licensing library: one lazily created identity is passed to
 * LicenseValidator for licence and flag checks and to ProductMetadata for token-keyed metadata.
 * Each public method first verifies the signature of the library class it is about to call, unless
 * LicenseValidator says to skip that step, then delegates. One lock guards both identity creation
 * and the metadata calls.
 */
package com.ixleza.products.pdfdoc;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

public final class JoltPdfProduct {
    private JoltPdfProduct() {}
    private static JoltPdfIdentity identity;
    /**
     * Shared monitor for getIdentity and both metadata methods; it is never reassigned, so every
     * caller locks the same object.
     */
    private static Object lock = new Object();
    public static Identity getIdentity() {
        Identity i = null;
        synchronized (lock) {
            // Check and assignment sit under the lock, so concurrent first callers all receive the
            // same instance; the metadata methods re-enter this lock safely because Java monitors
            // are reentrant.
            if (identity == null) {
                identity = new JoltPdfIdentity();
            }
            i = identity;
        }
        return i;
    }
    
    /**
     * Returns normally only when the signature step passes or is skipped and the validator accepts
     * the identity; otherwise an IxlezaLicenseException propagates.
     */
    public static void checkLicense() {
        Identity this_ = getIdentity();
        try {
            if (!LicenseValidator.byPassJarSignCheck()) {
                try {
                    // The class checked is LicenseValidator itself, the class whose verdict the
                    // next step relies on.
                    if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                        throw new IxlezaLicenseException(s[ 1 ]);
                } catch (IxlezaLicenseException ixlezaLicenseException) {
                    throw ixlezaLicenseException;
                }
            }
            LicenseValidator.throwIfNotLicensed(this_);
        } catch (IxlezaLicenseException ixlezaLicenseException) {
            throw ixlezaLicenseException;
        }
    }
    
    /**
     * Same gate as checkLicense, but it returns whether the licence for this identity carries
     * p_flag; a failed signature check throws rather than returning false.
     */
    public static boolean containsFlag(String p_flag) {
        Identity this_ = getIdentity();
        try {
            if (!LicenseValidator.byPassJarSignCheck()) {
                try {
                    if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                        throw new IxlezaLicenseException(s[ 0 ]);
                } catch (IxlezaLicenseException ixlezaLicenseException) {
                    throw ixlezaLicenseException;
                }
            }
            return LicenseValidator.containsFlag(this_, p_flag);
        } catch (IxlezaLicenseException ixlezaLicenseException) {
            throw ixlezaLicenseException;
        }
    }
    
    /**
     * A failed signature check yields false here instead of an exception, so callers can test
     * licensing without a try block; exceptions from the validator still propagate.
     */
    public static boolean isLicensed() {
        Identity this_ = getIdentity();
        try {
            if (!LicenseValidator.byPassJarSignCheck()) {
                try {
                    if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                        return false;
                } catch (IxlezaLicenseException ixlezaLicenseException) {
                    throw ixlezaLicenseException;
                }
            }
            return LicenseValidator.isLicensed(this_);
        } catch (IxlezaLicenseException ixlezaLicenseException) {
            throw ixlezaLicenseException;
        }
    }
    
    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String value) {
        synchronized (lock) {
            Identity this_ = getIdentity();
            try {
                if (!LicenseValidator.byPassJarSignCheck()) {
                    try {
                        if (!(SignatureVerifier.isAtalaSigned(
                                ProductMetadata.class)))
                            throw new RuntimeException(s[ 2 ]);
                    } catch (IxlezaLicenseException ixlezaLicenseException) {
                        throw ixlezaLicenseException;
                    }
                }
                ProductMetadata.setData(token, this_, key, value);
            } catch (IxlezaLicenseException ixlezaLicenseException) {
                throw ixlezaLicenseException;
            }
        }
    }
    
    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {
        synchronized (lock) {
            Identity this_ = getIdentity();
            try {
                // Without braces this if governs only the try statement below; the return runs
                // whether or not the check was skipped.
                if (!(LicenseValidator.byPassJarSignCheck()))
                    try {
                        if (!(SignatureVerifier.isAtalaSigned(
                                ProductMetadata.class)))
                            throw new RuntimeException(s[ 3 ]);
                    } catch (IxlezaLicenseException ixlezaLicenseException) {
                        throw ixlezaLicenseException;
                    }
                return ProductMetadata.getData(token, this_, key);
            } catch (IxlezaLicenseException ixlezaLicenseException) {
                throw ixlezaLicenseException;
            }
        }
    }
    /**
     * Four messages, indexed 0 to 3, one for each of containsFlag, checkLicense, setMetadata and
     * getMetadata.
     */
    private static final String[] s;
    static {
        // Strings are stored XOR-encoded and decoded once at class load.
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        s = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same scheme as the identity class with a different five-key cycle; index 7 uses 7 %
            // 5 = 2, so key 79.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
