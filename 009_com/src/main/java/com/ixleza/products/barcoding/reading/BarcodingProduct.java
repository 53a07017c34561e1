package com.ixleza.products.barcoding.reading;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

/**
 * The class which encapsulates all access to the additional checks for the Barcoding
 * product.
 */
public final class BarcodingProduct {
    /**
     * Not instantiable; all members are static.
     */
    private BarcodingProduct() { }

    private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

    /**
     * This lock is used to sync access to the {@code identity} property.
     */
    private static Object lock = new Object();

    /**
     * The cached instance of the Barcoding identity.
     */
    private static BarcodingIdentity identity = null;

    /**
     * Returns the ProID for the Barcoding pdk.
     *
     * @return The Barcoding ProID.
     */
    public static Identity getIdentity() {
        synchronized (lock) {
            return (identity == null) ? identity = new BarcodingIdentity() : identity;
        }
    }

    /**
     * Checks to see if this ProID is licensed. Throws if not, else nothing.
     */
    public static void checkLicense() {
        Identity id = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()
                && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(STRINGS[2]);
        }
        LicenseValidator.throwIfNotLicensed(id);
    }

    /**
     * Determines whether the Barcoding ProID contains the passed in flag.
     *
     * @param flag Looks for a match.
     * @return Returns {@code true} if a matched value is found.
     */
    public static boolean containsFlag(String flag) {
        Identity id = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()
                && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            throw new IxlezaLicenseException(STRINGS[3]);
        }
        return LicenseValidator.containsFlag(id, flag);
    }

    /**
     * This tests the license for this ProID
     *
     * @return {@code True} if valid, else {@code false}.
     */
    public static boolean isLicensed() {
        Identity id = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck()
                && !SignatureVerifier.isAtalaSigned(LicenseValidator.class)) {
            return false;
        }
        return LicenseValidator.isLicensed(id);
    }

    /**
     * This method is only for use by the Ixleza products.
     *
     * @param token The product token.
     * @param key The key to assign a value to.
     * @param value This is what the {@code key} will be set to.
     */
    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String value) {
        synchronized (lock) {
            Identity id = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()
                    && !SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                throw new RuntimeException(STRINGS[1]);
            }
            ProductMetadata.setData(token, id, key, value);
        }
    }

    /**
     * This method is only for use by the Ixleza products.
     *
     * @param token The product token.
     * @param key The key to get the required value for.
     * @return The value of this key within this token/ProID.
     */
    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {
        synchronized (lock) {
            Identity id = getIdentity();
            if (!LicenseValidator.byPassJarSignCheck()
                    && !SignatureVerifier.isAtalaSigned(ProductMetadata.class)) {
                throw new RuntimeException(STRINGS[0]);
            }
            return ProductMetadata.getData(token, id, key);
        }
    }

    /**
     * Reverses the XOR encoding of a stored string literal.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
