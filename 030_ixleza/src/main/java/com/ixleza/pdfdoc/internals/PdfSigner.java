/*
 * Produces a digital signature over a byte array with the JCA Signature class, using a private key
 * and a digest method fixed at construction. The constructor works out the key-algorithm part of
 * the signature algorithm name once. Each sign call builds the full name from the digest's hash
 * name and that part, asks a named provider for a fresh Signature, and turns every checked failure
 * into a PdfException.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

@AtalaInternal
public class PdfSigner {
    private PrivateKey privateKey;
    private PdfContentDigestMethod digestMethod;
    /**
     * Key-algorithm part of the signature algorithm name, set once in the constructor.
     */
    private String algorithm;

    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("") };
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
            case 0:
                key = 53;
                break;
            case 1:
                key = 55;
                break;
            case 2:
                key = 16;
                break;
            case 3:
                key = 31;
                break;
            default:
                key = 72;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public PdfSigner(PrivateKey privateKey, PdfContentDigestMethod digestMethod) {
        this.privateKey = privateKey;
        this.digestMethod = digestMethod;
        // A key whose algorithm name starts with the STRINGS[1] prefix gets the name STRINGS[0]
        // instead; any other name is used unchanged. A null key fails here with a
        // NullPointerException.
        algorithm = this.privateKey.getAlgorithm();
        if (algorithm.startsWith(STRINGS[1])) {
            algorithm = STRINGS[0];
        }
    }

    public byte[] sign(byte[] data) {
        byte[] retval = null;
        // The name is the digest's hash name, a joining text, then the key-algorithm part, which
        // the provider must recognise.
        String algoname = digestMethod.getHashName() + STRINGS[9] + algorithm;
        try {
            // A new Signature per call means calls share no signing state beyond the key.
            Signature sig = Signature.getInstance(algoname,
                    STRINGS[6]);
            sig.initSign(privateKey);
            sig.update(data);
            byte[] sigdata = sig.sign();

            retval = sigdata;
        } catch (SignatureException ex) {
            // Signing and key failures keep the underlying message, while provider and algorithm
            // failures report the requested algorithm name instead.
            throw new PdfException(STRINGS[3]
                    + ex.getMessage());
        } catch (InvalidKeyException ex) {
            throw new PdfException(STRINGS[5]
                    + ex.getMessage());
        } catch (NoSuchProviderException ex) {
            throw new PdfException(STRINGS[8]
                    + algoname + STRINGS[7]);
        } catch (NoSuchAlgorithmException ex) {
            throw new PdfException(STRINGS[2]
                    + algoname + STRINGS[4]);
        }

        return retval;
    }
}
