package com.ixleza.products.barcoding.reading;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

/**
 * The barcoding product, for licensing purposes.
 *
 */
public final class BarcodingProduct {
    private BarcodingProduct() {
    }
    
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };

    private static Object lock = new Object();

    private static BarcodingIdentity cachedIdentity;
    /**
     * Gets the product identity.
     * @return The identity for barcoding.
     */
    public static Identity getIdentity() {
        synchronized(lock) {
            if (cachedIdentity == null) {
                cachedIdentity = new BarcodingIdentity();
            }
            return cachedIdentity;
        }
    }
    
    /**
     * Checks that the product is stamped with the right identity, throwing an IxlezaLicenseException if the product
     * is not properly licensed.
     */
    public static void checkLicense() {
        Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !a.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(strings[0]);
        }
        LicenseValidator.throwIfNotLicensed(identity);
   }

    /**
     * Gets whether this feature is licensed *AT RUN-TIME*.
     * @return Whether the product is licensed
     */
    public static boolean isLicensed() {
        Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !a.isAtalaSigned(LicenseValidator.class)) {
            return false;
        }
        return LicenseValidator.isLicensed(identity);
    }
    
    /**
     * Checks whether this feature is licensed *AT RUN-TIME* for the given flag.
     * @param flagName The flag to look for.
     * @return Whether the product is licensed
     */
    public static boolean containsFlag(String flagName) {
        Identity identity = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !a.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(strings[3]);
        }
        return LicenseValidator.containsFlag(identity, flagName);
    }

    /**
     * Set metadata to be associated with the product.
     * @param tok The ProductToken identifying the metadata set.
     * @param key The key used to store the metadata.
     * @param value The data to be stored.
     */
    @AtalaInternal
    public static void setMetadata(ProductToken tok, String key, String value){
    	synchronized(lock){
    		Identity ident = getIdentity();
    		if(!LicenseValidator.byPassJarSignCheck() && !a.isAtalaSigned(ProductMetadata.class)) throw new RuntimeException(strings[2]);
    		ProductMetadata.setData(tok, ident, key, value); 
    	}
    }

    /** 
     * Retrieve product metadata.
     * @param tok The ProductToken identifying the metadata set.
     * @param key The key used to store the metadata.
     * @return The stored data.
     */
    @AtalaInternal
    public static String getMetadata(ProductToken tok, String key) {
    	synchronized(lock){
    		Identity ident = getIdentity();
        	if(!LicenseValidator.byPassJarSignCheck() && !a.isAtalaSigned(ProductMetadata.class)) throw new RuntimeException(strings[1]);
        	return ProductMetadata.getData(tok, ident, key);
    	}
    }

    // reverses the character masking applied to the stored message text
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = unmask(chars[index], index);
        }
        return new String(chars).intern();
    }

    private static char unmask(char c, int index) {
        switch (index % 5) {
            case 0:
                return (char) (c ^ 70);
            case 1:
                return (char) (c ^ 44);
            case 2:
                return (char) (c ^ 82);
            case 3:
                return (char) (c ^ 5);
            default:
                return (char) (c ^ 75);
        }
    }
}
