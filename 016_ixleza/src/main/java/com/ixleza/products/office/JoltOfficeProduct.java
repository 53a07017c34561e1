/*
 * Gives static, thread-shared access to this product's licensing state. A single
 * JoltOfficeIdentity is created lazily under a lock and then reused. Each of the other public
 * methods first fetches it. It then checks that the licensing or metadata class carries the
 * expected signature, unless LicenseValidator allows skipping that check, and only then delegates
 * to LicenseValidator or ProductMetadata. Messages for the failure cases come from a string table
 * built when the class loads.
 */
package com.ixleza.products.office;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureVerifier;

public class JoltOfficeProduct
{
    private static final String[] strings;

    static
    {
        strings = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch(i % 5)
            {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while(i < chars.length);

        return new String(chars).intern();
    }

    /**
     * Guards cachedIdentity and also serializes the metadata calls; setMetadata and getMetadata
     * re-enter it through getIdentity, which Java's reentrant monitors allow.
     */
    private static Object lock = new Object();

    /**
     * Private constructor, this class is not meant to be created
     */
    private JoltOfficeProduct() { }

    /**
     * Null until the first getIdentity call; after that every caller gets the same instance.
     */
    private static JoltOfficeIdentity cachedIdentity = null;

    public static Identity getIdentity()
    {
        synchronized(lock)
        {
            if(cachedIdentity != null)
            {
                return cachedIdentity;
            }

            cachedIdentity = new JoltOfficeIdentity();
            return cachedIdentity;
        }
    }

    public static void checkLicense()
    {
        Identity identity = getIdentity();
        // The signature check is skipped when byPassJarSignCheck returns true; otherwise an
        // unsigned LicenseValidator makes this fail before any license lookup.
        if(!LicenseValidator.byPassJarSignCheck() &&
            !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
        {
            throw new IxlezaLicenseException(strings[0]);
        }
        LicenseValidator.throwIfNotLicensed(identity);
    }

    public static boolean containsFlag(String flag)
    {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck() &&
            !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
        {
            throw new IxlezaLicenseException(strings[3]);
        }
        return LicenseValidator.containsFlag(identity, flag);
    }

    public static boolean isLicensed()
    {
        Identity identity = getIdentity();
        if(!LicenseValidator.byPassJarSignCheck() &&
            !SignatureVerifier.isAtalaSigned(LicenseValidator.class))
        {
            // Unlike checkLicense and containsFlag, a failed signature check here reports false
            // instead of throwing.
            return false;
        }
        return LicenseValidator.isLicensed(identity);
    }

    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String value)
    {
        synchronized(lock)
        {
            Identity identity = getIdentity();
            // Here the signature test is on ProductMetadata, the class about to receive the data,
            // not on LicenseValidator.
            if(LicenseValidator.byPassJarSignCheck() ||
                SignatureVerifier.isAtalaSigned(ProductMetadata.class))
            {
                ProductMetadata.setData(token, identity, key, value);
            }
            else
            {
                throw new RuntimeException(strings[1]);
            }
        }
    }

    @AtalaInternal
    public static String getMetadata(ProductToken token, String key)
    {
        synchronized(lock)
        {
            Identity identity = getIdentity();
            if(LicenseValidator.byPassJarSignCheck() ||
                SignatureVerifier.isAtalaSigned(ProductMetadata.class))
            {
                return ProductMetadata.getData(token, identity, key);
            }
            else
            {
                // Reads take the same lock as writes, so a getMetadata call never interleaves with
                // a setMetadata call on this class.
                throw new RuntimeException(strings[2]);
            }
        }
    }
}
