/*
 * Offers static licensing and metadata calls that all work through one lazily created identity.
 * Each call gets that identity, then, unless LicenseValidator reports the jar-signature check
 * bypassed, requires the signature checker to accept LicenseValidator or ProductMetadata before
 * delegating to it. One lock guards identity creation and serializes metadata reads and writes.
 * The license calls hold it only while fetching the identity.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class BarcodingProduct {
    
    private BarcodingProduct() {}

    private static Object lock = new Object();
    private static BarcodingIdentity identity;

    public static Identity getIdentity() {
        // Creating the identity under the lock gives concurrent first callers the same instance.
        synchronized (lock) {
            if(identity == null)
                identity = new BarcodingIdentity();
            return identity;
        }
    }

    public static void checkLicense() {
        Identity defaultidentity = getIdentity();
        // The bypass test short-circuits, so the signature checker runs only when bypass is off.
        if(!LicenseValidator.byPassJarSignCheck() && !AtalaSignatureChecker.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[2]);
        LicenseValidator.throwIfNotLicensed(defaultidentity);
    }

    public static boolean containsFlag(String flag) {
        Identity defaultidentity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck() && !AtalaSignatureChecker.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[3]);
        return LicenseValidator.containsFlag(defaultidentity, flag);
    }

    public static boolean isLicensed() {
        Identity defaultidentity = getIdentity();
        // Unlike checkLicense and containsFlag, a failed signature check here returns false
        // instead of throwing.
        if(!LicenseValidator.byPassJarSignCheck() && !AtalaSignatureChecker.isAtalaSigned(LicenseValidator.class))
            return false;
        return LicenseValidator.isLicensed(defaultidentity);
    }

    @AtalaInternal
    public static void setMetadata(ProductToken token, String name, String data) {
        // Java locks are reentrant, so getIdentity taking the same lock inside this block does not
        // deadlock.
        synchronized (lock) {
            Identity defaultidentity = getIdentity();
            if(!LicenseValidator.byPassJarSignCheck() && !AtalaSignatureChecker.isAtalaSigned(ProductMetadata.class))
                throw new RuntimeException(strings[0]);
            ProductMetadata.setData(token, defaultidentity, name, data);
        }
    }

    @AtalaInternal
    public static String getMetadata(ProductToken token, String name) {
        synchronized (lock) {
            Identity defaultidentity = getIdentity();
            // These metadata calls verify ProductMetadata's signature instead of
            // LicenseValidator's.
            if(!LicenseValidator.byPassJarSignCheck() && !AtalaSignatureChecker.isAtalaSigned(ProductMetadata.class))
                throw new RuntimeException(strings[1]);
            return ProductMetadata.getData(token, defaultidentity, name);
        }
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Same scheme as BarcodingIdentity.decode but with different keys, so strings encoded
            // for one class do not decode in the other.
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // error messages, stored obfuscated
    private final static String[] strings = new String[] {decode(""), decode(""), decode(""), decode("")};
}
