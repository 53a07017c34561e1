/*
 * Gates licensing and metadata access for the Imaging product behind one lazily created
 * ImagingIdentity. Each public entry point first fetches the identity. Unless LicenseValidator
 * reports its bypass, it then requires a signing check to pass on the collaborating class. Only
 * then does it hand the identity to LicenseValidator or ProductMetadata. Failure messages come
 * from a static table filled during class initialization.
 */
package com.ixleza.products.imaging;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

/**
 * Provides product authorization and metadata services for the Imaging
 * product.
 */
public final class ImagingProduct {
    private ImagingProduct() {
        // Why this is here: we don't want anybody to derive from this
        // class, so we make it <code>final</code>; furthermore, we
        // don't want anybody to create an instance of this class.
    }
    
    /**
     * One monitor shared by identity creation and by both metadata methods.
     */
    private static Object lock = new Object();
    private static ImagingIdentity identity;
    
    /**
     * The null test runs under the lock, so concurrent first callers all receive the same
     * instance.
     */
    public static Identity getIdentity() {
        synchronized (lock) {
            if (identity == null) identity = new ImagingIdentity();
            return identity;
        }
    }
    
    /**
     * The signing check runs before the validator is consulted, so a validator that fails the
     * check is never asked about the license.
     */
    public static void checkLicense() {
        Identity id = getIdentity();
        if (! LicenseValidator.byPassJarSignCheck() &&
                !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[2]);
        LicenseValidator.throwIfNotLicensed(id);
    }

    /**
     * Applies the same checks as checkLicense but answers false instead of throwing; a failed
     * signing check returns before LicenseValidator.isLicensed runs.
     */
    public static boolean isLicensed() {
        Identity id = getIdentity();
        if (! LicenseValidator.byPassJarSignCheck() &&
                !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            return false;
        return LicenseValidator.isLicensed(id);
    }
    
    @AtalaInternal
    public static void setMetadata(ProductToken key,
                                   String label,
                                   String value) {
        // The check and the write hold the lock together, so they cannot interleave with
        // getMetadata or another write.
        synchronized (lock) {
            Identity id = getIdentity();
            // Here the signing check targets ProductMetadata, the class that will receive the
            // data.
            if (! LicenseValidator.byPassJarSignCheck() &&
                    !SignatureVerifier.isAtalaSigned(ProductMetadata.class))
                throw new RuntimeException(strings[0]);
            ProductMetadata.setData(key, id, label, value);
        }
    }
    
    @AtalaInternal
    public static String getMetadata(ProductToken key,
                                     String label) {
        synchronized (lock) {
            Identity id = getIdentity();
            if (! LicenseValidator.byPassJarSignCheck() &&
                    !SignatureVerifier.isAtalaSigned(ProductMetadata.class))
                throw new RuntimeException(strings[1]);
            return ProductMetadata.getData(key, id, label);
        }
    }
    
    /**
     * Index 2 serves checkLicense, while 0 and 1 serve the two metadata failures.
     */
    private static final String[] strings = new String[2 + 1];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
    }

    // Reverses the XOR obfuscation of the string table, cycling the mask every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int j = 0;
        do {
            int mask;
            // The mask repeats with period five, for example j = 7 gives 7 % 5 = 2 and mask 127,
            // the same as j = 2.
            switch (j % 5) {
            case 0: {
                mask = 8;
                break;
            }
            case 1: {
                mask = 46;
                break;
            }
            case 2: {
                mask = 127;
                break;
            }
            case 3: {
                mask = 56;
                break;
            }
            default: {
                mask = 59;
                break;
            }
            }
            chars[j] = (char)(chars[j] ^ mask);
            j++;
        } while (j < chars.length);
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
