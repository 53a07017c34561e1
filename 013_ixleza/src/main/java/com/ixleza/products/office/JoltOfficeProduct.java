/*
 * Provides static license and metadata checks for the office product. Every method works through
 * one JoltOfficeIdentity that is created lazily and cached under a shared lock. Each method first
 * fetches that identity. Unless LicenseValidator.byPassJarSignCheck returns true, it then requires
 * SignatureVerifier.isAtalaSigned to pass on LicenseValidator or ProductMetadata before delegating
 * to that class. When the signature check fails, checkLicense and containsFlag throw
 * IxlezaLicenseException, isLicensed returns false, and the metadata methods throw
 * RuntimeException. Messages come from a string table decoded when the class loads.
 */
package com.ixleza.products.office;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public class JoltOfficeProduct {
    static private final String lookupStrings[];
    static {
        String strings[] = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        lookupStrings = strings;
        // The lock is created in the static block, so it exists before any method synchronizes on
        // it. Its field declaration below has no initializer, so it does not reset the value to
        // null.
        lock = new Object();
    }

    // Undoes the XOR obfuscation of the string table with a five-character repeating key
    private static String decode(String s) {
        char char_array[] = s.toCharArray();
        int string_len = char_array.length;
        for (int l_string = 0; l_string < string_len; ++l_string) {
            char c;
            // Position 7, for example, gives 7 % 5 = 2 and uses the key character '\033'.
            switch (l_string % 5) {
            default:
                c = '<';
                break;
            case 0:
                c = '>';
                break;
            case 1:
                c = 'K';
                break;
            case 2:
                c = '\033';
                break;
            case 3:
                c = '\022';
                break;
            }
            char_array[l_string] = (char) (char_array[l_string] ^ c);
        }
        return new String(char_array).intern();
    }

    private static Object lock;

    private static JoltOfficeIdentity cachedIdentity;

    /**
     * Being private, this constructor keeps other classes from instantiating the class, which has
     * only static members.
     */
    private JoltOfficeProduct() {
        super();
    }

    public static Identity getIdentity() {

        // Holding the lock makes the null check and the assignment one step, so concurrent first
        // callers all receive the same instance.
        synchronized(lock) {
            if (cachedIdentity != null) {
                return cachedIdentity;
            } else {
                return cachedIdentity = new JoltOfficeIdentity();
            }
        }

    }

    /**
     * Call this method to ensure that it is ok to use certain features.
     * An exception is thrown if the product is not licensed.
     *
     */
    public static void checkLicense() {
        Identity id = getIdentity();

        // The signature check is skipped only when byPassJarSignCheck is true. Otherwise an
        // unsigned LicenseValidator ends the call before throwIfNotLicensed runs.
        if(!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(lookupStrings[2]);

        LicenseValidator.throwIfNotLicensed(id);
    }

    /**
     * Returns true if the license contains the specified flag
     */
    static public boolean containsFlag(String flag) {
    	Identity id = getIdentity();

        if(!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(lookupStrings[0]);

        return LicenseValidator.containsFlag(id, flag);

    }
    /**
     * Check the license and determine if the product is licensed
     * @return true if the product is properly licensed
     */
    public static boolean isLicensed() {
    	Identity id = getIdentity();

    	// Unlike checkLicense, this method reports a failed signature check by returning false
    	// rather than throwing.
    	if(!LicenseValidator.byPassJarSignCheck() && !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
    		return false;

        return LicenseValidator.isLicensed(id);
    }


	@AtalaInternal
	public static void setMetadata(ProductToken token, String key, String value) {

        // getIdentity takes the same lock again inside this block, which works because Java
        // monitors are reentrant.
        synchronized(lock) {
            Identity id = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()) {
                // Here the signature is checked on ProductMetadata, the class that stores the
                // value, not on LicenseValidator.
                if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(lookupStrings[3]);
                }
            }

            ProductMetadata.setData(token, id, key, value);
		}
	}

    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {

        synchronized(lock) {
            Identity id = getIdentity();
            // The same guard as in setMetadata applies, so a failed signature check throws rather
            // than returning null.
            if (!LicenseValidator.byPassJarSignCheck()) {
                if (!SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                    throw new RuntimeException(lookupStrings[1]);
                }
            }

            return ProductMetadata.getData(token, id, key);
        }
    }
}
