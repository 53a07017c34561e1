/*
 * Signs a byte array with a private key, choosing the signature algorithm from the digest method's
 * hash name and the key's own algorithm. The constructor stores the key and digest method and
 * derives the algorithm name once. Each sign call builds a new Signature from a named provider,
 * feeds it the whole content and turns each checked failure into a PdfException. No per-call state
 * is kept between calls.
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

/**
 * Digitally sign some content using a private key
 *
 */
@AtalaInternal
public class PdfDigestSigner {
    private PrivateKey privateKey;
    private PdfContentDigestMethod digestMethod;
    private String algorithm;

    /**
     * The key's getAlgorithm() is called here, so a null key fails at construction rather than at
     * sign.
     */
    public PdfDigestSigner(PrivateKey privateKey, PdfContentDigestMethod digestMethod) {
        this.privateKey = privateKey;
        this.digestMethod = digestMethod;
        this.algorithm = this.privateKey.getAlgorithm();

        // Keys whose algorithm starts with a fixed prefix get a fixed replacement algorithm name,
        // which every later signature name uses.
        if (algorithm.startsWith(strings[8]))
            algorithm = strings[9];
    }

    public byte[] sign(byte[] content) {
        // The full name is the hash name, a fixed separator and the algorithm, in that order.
        String signatureAlgorithmName = digestMethod.getHashName() + strings[5] + algorithm;
        try {
            // This form of getInstance needs the named provider to be registered; if it is not,
            // the NoSuchProviderException branch reports the full algorithm name.
            Signature signer = Signature.getInstance(signatureAlgorithmName, strings[4]);
            // initSign must come before update and sign; a key that does not suit the algorithm
            // fails here as InvalidKeyException.
            signer.initSign(privateKey);
            signer.update(content);
            byte[] result = signer.sign();
            return result;
        } catch (SignatureException e) {
            throw new PdfException(strings[1] + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new PdfException(strings[7] + e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new PdfException(strings[0] + signatureAlgorithmName + strings[3]);
        } catch (NoSuchAlgorithmException e) {
            throw new PdfException(strings[2] + signatureAlgorithmName + strings[6]);
        }
    }

    private static final String[] strings;

    static {
        String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the message strings.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Each character's key depends on its position modulo 5, so index 7 uses the case 2 key of
        // 56.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
