/*
 * Answers licensing and metadata requests for one shared, lazily created product identity. Each
 * public method first fetches that identity. Unless LicenseValidator.byPassJarSignCheck() returns
 * true, it then checks a class signature through SignatureVerifier. Only after that does it
 * delegate to LicenseValidator or ProductMetadata. The api object guards identity creation and the
 * whole of each metadata call, while license queries hold the lock only inside getIdentity.
 */
package com.ixleza.products.office;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

/**
 * Licensing checks and metadata access for the Jolt Office product.
 */
public class JoltOfficeProduct {
    /**
     * Created on the first getIdentity call and reused afterwards; only touched while holding api.
     */
    private static JoltOfficeIdentity identity;
    /* lock for the identity and the product metadata */
    private static Object api = new Object();
    private static final String[] productStrings;
    
    /**
     * Private so the class is used only through its static methods.
     */
    private JoltOfficeProduct() {
    }
    
    public static Identity getIdentity() {
        synchronized(api) {
            // Checking under the lock means concurrent first callers still get a single instance.
            if (identity == null) {
                identity =  new JoltOfficeIdentity();
            }
            return identity;
        }
    }
    
 
    /**
     * Throws if the library isn't signed or the product isn't licensed.
     */
    public static void checkLicense() {
        Identity i = getIdentity();
        // When the bypass returns true the signature check is skipped entirely; otherwise an
        // unsigned LicenseValidator ends the call before any license query.
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                throw new IxlezaLicenseException(productStrings[0]);
        }
        LicenseValidator.throwIfNotLicensed(i);
    }
    
    public static boolean containsFlag(String flag) {
        Identity i = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()) {
            if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                throw new IxlezaLicenseException(productStrings[2]);
        }
        // A failed signature check here throws rather than returning false, so callers cannot read
        // it as an absent flag.
        return LicenseValidator.containsFlag(i, flag);
    }
    
    /**
     * Returns false if the library isn't signed, otherwise whether the product is licensed.
     */
    public static boolean isLicensed() {
        Identity i = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()) {
            // Unlike checkLicense and containsFlag, an unsigned validator yields false instead of
            // an exception.
            if (!SignatureVerifier.isAtalaSigned(LicenseValidator.class))
                return false;
        }
        return LicenseValidator.isLicensed(i);
    }
    
    /**
     * Stores a metadata value for this product.
     * @param pt
     * @param key
     * @param data
     */
    @AtalaInternal
    public static void setMetadata(ProductToken pt, String key, String data) {
        // Holding api across the check and the write serializes it with getMetadata; the nested
        // getIdentity lock is re-entrant, so it does not deadlock.
        synchronized(api) {
            Identity id = getIdentity();
            if(!LicenseValidator.byPassJarSignCheck()) { 
                try {
                    if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class))
                        throw new RuntimeException(productStrings[3]);
                }
                catch (IxlezaLicenseException ex) { 
                    throw ex; 
                }
            }
            ProductMetadata.setData(pt, id, key, data);
        }
    }
    
    @AtalaInternal
    public static String getMetadata(ProductToken pt, String key) {
        synchronized(api) {
            Identity id = getIdentity();
            if(!LicenseValidator.byPassJarSignCheck()) { 
                try {
                    // Reads verify ProductMetadata's signature, not LicenseValidator's, and report
                    // with productStrings[1] where setMetadata uses index 3.
                    if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class))
                        throw new RuntimeException(productStrings[1]);
                }
                catch (IxlezaLicenseException ex) { 
                    throw ex; 
                }
            }
            return ProductMetadata.getData(pt, id, key);
        }
    }
    
    static {
        // Message indices: 0 for checkLicense, 1 for getMetadata, 2 for containsFlag, 3 for
        // setMetadata.
        productStrings = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    // string constants are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // This key sequence differs from the identity class's, so constants encoded for one
            // decoder cannot be decoded with the other.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
