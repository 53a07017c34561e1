package com.ixleza.products.webcapture;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

/**
 * Provides product authorization and metadata services for the Web
 * Capture product.
 */
public final class WebCaptureProduct {
    private WebCaptureProduct() {
        // Why this is here: we don't want anybody to derive from this
        // class, so we make it <code>final</code>; furthermore, we
        // don't want anybody to create an instance of this class.
    }

    private static Object lock = new Object();
    private static WebCaptureIdentity identity;

    /**
     * Gets an identity corresponding to this product.
     */
    public static Identity getIdentity() {
        synchronized (lock) {
            if (identity == null) identity = new WebCaptureIdentity();
            return identity;
        }
    }

    /**
     * Checks that the current product is licensed.
     * 
     * @throws IxlezaLicenseException if the license validator is not
     * signed or the product is not licensed.
     */
    public static void checkLicense() {
        Identity id = getIdentity();
        if (! LicenseValidator.byPassJarSignCheck() &&
                !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[1]);
        LicenseValidator.throwIfNotLicensed(id);
    }

    /**
     * Checks whether the current product is licensed.
     * 
     * @return True if the current product is licensed, false if it
     *         is not.
     */
    public static boolean isLicensed() {
        Identity id = getIdentity();
        if (! LicenseValidator.byPassJarSignCheck() &&
                !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            return false;
        return LicenseValidator.isLicensed(id);
    }
    
    /**
     * Determine if the current license contains a VRS flag.  True if 
     * the current license has a VRS flag enabled.  No checks are performed
     * to validate the current license.
     * 
     * @return True if the current license has a VRS flag.
     */
    public static boolean isVrsLicensed() {
        Identity id = getIdentity();
        return LicenseValidator.containsFlag(id, strings[2]);
    }

    @AtalaInternal
    public static void setMetadata(ProductToken key,
                                   String label,
                                   String value) {
        synchronized (lock) {
            Identity id = getIdentity();
            if (! LicenseValidator.byPassJarSignCheck() &&
                    !SignatureVerifier.isAtalaSigned(ProductMetadata.class))
                throw new RuntimeException(strings[3]);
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
                throw new RuntimeException(strings[0]);
            return ProductMetadata.getData(key, id, label);
        }
    }
    
    private static final String[] strings = new String[3 + 1];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }

    // Reverses the XOR obfuscation of the string table, cycling the mask every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 5) {
            case 0: {
                mask = 115;
                break;
            }
            case 1: {
                mask = 36;
                break;
            }
            case 2: {
                mask = 32;
                break;
            }
            case 3: {
                mask = 93;
                break;
            }
            default: {
                mask = 2;
                break;
            }
            }
            chars[j] = (char)(chars[j] ^ mask);
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }
}
