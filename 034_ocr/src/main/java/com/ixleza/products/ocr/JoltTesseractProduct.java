/*
 * Static entry point that binds one lazily created identity to the licensing and metadata calls.
 * Each public method first gets the shared identity from getIdentity. Unless
 * LicenseValidator.byPassJarSignCheck() returns true, it then calls a.isAtalaSigned on a class and
 * acts on a false result, before delegating to LicenseValidator or ProductMetadata. The lock
 * guards the cached identity and serializes metadata reads and writes. Because Java monitors are
 * reentrant, getIdentity can take the lock again while setMetadata or getMetadata already hold it.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class JoltTesseractProduct
{
    private static JoltTesseractIdentity cachedIdentity;
    /**
     * The lock is assigned at the end of the static block, so it is set before any static method
     * can run.
     */
    private static Object lock;
    private static final String[] STRINGS;

    static {
        final String[] split = new String[] { "", "", "", "" };
        // Each entry is XOR-decoded with a rolling five-value key
        for (int n = 0; n < split.length; n++) {
            final char[] charArray = split[n].toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                int key;
                // The key is picked by character position modulo five, the same way as in the
                // identity class but with other values.
                switch (i % 5) {
                    case 0: {
                        key = 12;
                        break;
                    }
                    case 1: {
                        key = 11;
                        break;
                    }
                    case 2: {
                        key = 20;
                        break;
                    }
                    case 3: {
                        key = 4;
                        break;
                    }
                    default: {
                        key = 6;
                        break;
                    }
                }
                charArray[i] = (char)(charArray[i] ^ key);
            }
            split[n] = new String(charArray).intern();
        }
        STRINGS = split;
        JoltTesseractProduct.lock = new Object();
    }
    
    /**
     * The private constructor prevents instances, so all access goes through the static members.
     */
    private JoltTesseractProduct() {
    }
    
    /**
     * The first call creates the identity and every later call returns that same object. Holding
     * the lock stops two threads from each creating one.
     */
    public static Identity getIdentity() {
        synchronized (JoltTesseractProduct.lock) {
            if (JoltTesseractProduct.cachedIdentity == null) {
                JoltTesseractProduct.cachedIdentity = new JoltTesseractIdentity();
            }
            return JoltTesseractProduct.cachedIdentity;
        }
    }
    
    public static void checkLicense() {
        final Identity identity = getIdentity();
        // The a.isAtalaSigned call is skipped entirely when the bypass returns true.
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!a.isAtalaSigned(LicenseValidator.class)) {
                throw new IxlezaLicenseException(JoltTesseractProduct.STRINGS[0]);
            }
        }
        // Throwing for an unlicensed identity is left to LicenseValidator.
        LicenseValidator.throwIfNotLicensed(identity);
    }
    
    public static boolean containsFlag(final String s) {
        final Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!a.isAtalaSigned(LicenseValidator.class)) {
                // This method throws with STRINGS[3], while checkLicense uses STRINGS[0].
                throw new IxlezaLicenseException(JoltTesseractProduct.STRINGS[3]);
            }
        }
        return LicenseValidator.containsFlag(identity, s);
    }
    
    public static boolean isLicensed() {
        final Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!a.isAtalaSigned(LicenseValidator.class)) {
                // This method returns false here instead of throwing, so callers can test the
                // license state without handling an exception.
                return false;
            }
        }
        return LicenseValidator.isLicensed(identity);
    }
    
    @AtalaInternal
    public static void setMetadata(final ProductToken productToken, final String s, final String s2) {
        // Holding the lock across both the check and setData keeps a write from interleaving with
        // getMetadata.
        synchronized (JoltTesseractProduct.lock) {
            final Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()) {
                // The metadata methods pass ProductMetadata.class to a.isAtalaSigned, not
                // LicenseValidator.class. On a false result they throw a plain RuntimeException.
                if (!a.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(JoltTesseractProduct.STRINGS[2]);
                }
            }
            ProductMetadata.setData(productToken, identity, s, s2);
        }
    }
    
    @AtalaInternal
    public static String getMetadata(final ProductToken productToken, final String s) {
        synchronized (JoltTesseractProduct.lock) {
            final Identity identity = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()) {
                if (!a.isAtalaSigned(ProductMetadata.class)) {
                    // This uses STRINGS[1] as the message, while setMetadata uses STRINGS[2].
                    throw new RuntimeException(JoltTesseractProduct.STRINGS[1]);
                }
            }
            return ProductMetadata.getData(productToken, identity, s);
        }
    }
}
