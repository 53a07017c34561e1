package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

import java.util.Date;

/**
 *  <p>
 *  The OCR Library requires a valid license to run.  The product uses a simple 
 *  set of check functions to verify licensing and to access feature flags.
 *  <p>
 *  The methods in this class cache the product identity.  They also check the
 *  signature of the license validation code to ensure that it has not been
 *  tampered with.
 *
 */
public final class JoltOcrProduct {
    
    private static Object _lock = new Object();
    
    // cached product identity
    private static JoltOcrIdentity _cachedIdentity;
    
    // cannot construct it
    private JoltOcrProduct() { }
    
    /**
     *  Gets the identity of this product.  The framework will use this as the
     *  basis for resolving the license.
     *  @return The identity that this product uses.
     */
    public static Identity getIdentity() {
        synchronized (_lock) {
            if (_cachedIdentity == null) {
                _cachedIdentity = new JoltOcrIdentity();
            }
            return _cachedIdentity;
        }
    }
    
    /** <p>Checks whether the product license contains the given flag.</p>
     *  
     *  @param flag The name of the flag to test for.
     *  @return A boolean value indicating whether or not the license contains 
     *          the requested flag.
     */
    public static boolean containsFlag(String flag) {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck()) {
            if(!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                throw new IxlezaLicenseException(productStrings[4]);
            }
        }
        return LicenseValidator.containsFlag(identity,flag);
    }
    
    /** <p>Returns the string value of the flag with the corresponding name.
     *  Throws IxlezaLicenseException if the license validation code is not
     *  signed.</p>
     * 
     * @param flag The name of the flag that we would like to access the 
     *             value of.
     * @return A string containing the value of the requested flag.
     */
    public static String getFlag(String flag) {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck()) {
            if(!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                throw new IxlezaLicenseException(productStrings[0]);
            }
        }
        return LicenseValidator.getFlagValue(identity,flag);
    }
    
    /**
     *  Returns a boolean indicating whether we are running under a valid
     *  license.
     *  @return A boolean value indicating whether or not this product is 
     *          licensed.
     */
    public static boolean isLicensed() {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck()) {
            if(!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                return false;
            }
        }
        return LicenseValidator.isLicensed(identity);
    }
    
    /**
     * <p>Checks the license and throws an exception if the license is invalid.</p>
     * 
     */
    public static void checkLicense() {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck()) {
            if(!SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
                throw new IxlezaLicenseException(productStrings[3]);
            }
        }
        LicenseValidator.throwIfNotLicensed(identity);
    }
    
    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String data) {
        synchronized (_lock) {
            Identity identity = getIdentity();
            if(!LicenseValidator.byPassJarSignCheck()) {
                if(!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(productStrings[1]);
                }
            }
            ProductMetadata.setData(token, identity, key, data);
        }
    }
    
    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {
        synchronized (_lock) {
            Identity identity = getIdentity();
            if(!LicenseValidator.byPassJarSignCheck()) {
                if(!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(productStrings[2]);
                }
            }
            return ProductMetadata.getData(token, identity, key);
        }
    }
    
    // cached product strings
    private final static String[] productStrings = { decode(""), decode(""), decode(""), decode(""), decode("") };
    
    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 118;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    /**
     *  Returns the expiration date of this license instance.
     *  @return The expiration date reported by the license validator.
     */
    public static Date getExpirationDate() {
        Identity identity = getIdentity();
        return LicenseValidator.getExpirationDate(identity);
    }
    
    /**
     *  Returns whether this product runs under an evaluation license.
     *  
     *  @return Whether this is an evaluation-mode license.
     */
    public static boolean getIsEvaluation() {
        Identity identity = getIdentity();
        return LicenseValidator.getIsEvaluation(identity);
    }
}
