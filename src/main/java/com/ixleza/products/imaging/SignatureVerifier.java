package com.ixleza.products.imaging;

import java.security.CodeSource;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Tells whether a class was loaded from a jar signed with the maker's certificate. The trusted
 * keys are the ones this class is given; none is built in, so without one no class counts as signed.
 */
public final class SignatureVerifier {
    private static final PublicKey[] trustedKeys = new PublicKey[0];

    private SignatureVerifier() {
    }

    public static boolean isAtalaSigned(Class<?> type) {
        if (type == null || type.getProtectionDomain() == null)
            return false;
        CodeSource source = type.getProtectionDomain().getCodeSource();
        // No protection domain, no code source or no certificates means the class counts as
        // unsigned.
        if (source == null || source.getCertificates() == null)
            return false;
        for (Certificate certificate : source.getCertificates()) {
            for (PublicKey key : trustedKeys) {
                try {
                    // verify throws when the certificate was not signed with this key; any one
                    // certificate that a trusted key verifies is enough, whatever its place in the
                    // chain.
                    certificate.verify(key);
                    return true;
                } catch (Exception e) {
                    // not signed with this key
                }
            }
        }
        return false;
    }
}
