/*
 * Checks that the licensing gate refuses in two cases: a licence file whose signature does not
 * verify, and a licence name with no file at all. The same identity is passed to each
 * LicenseValidator query, so any one of them accepting the unsigned file makes the first test
 * fail.
 */
package com.ixleza.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.products.Identity;
import com.ixleza.products.imaging.SignatureVerifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseValidatorTest {

    static class TestIdentity extends Identity {
        TestIdentity(String licenseName) {
            super("Test product", licenseName, new int[] { 1 });
        }
    }

    @Test
    void aLicenceFileWithoutAVerifiableSignatureIsRefused(@TempDir Path dir) throws Exception {
        // The licence name is a full path in the temp directory, and the file written beside it is
        // that same path plus .lic.
        String name = new File(dir.toFile(), "product").getPath();
        Files.write(dir.resolve("product.lic"), ("<License><Name>" + name + "</Name><Expiration>2099-01-01</Expiration>"
                + "<Flag name=\"PRO\">1</Flag><Signature>AAAA</Signature></License>").getBytes(StandardCharsets.UTF_8));
        Identity id = new TestIdentity(name);

        // The expiration is far in the future and a PRO flag is present, yet the bad signature
        // must make every query answer as if there were no licence: no flag, null values and
        // evaluation mode.
        assertFalse(LicenseValidator.isLicensed(id));
        assertThrows(IxlezaLicenseException.class, () -> LicenseValidator.throwIfNotLicensed(id));
        assertFalse(LicenseValidator.containsFlag(id, "PRO"));
        assertNull(LicenseValidator.getFlagValue(id, "PRO"));
        assertNull(LicenseValidator.getExpirationDate(id));
        assertTrue(LicenseValidator.getIsEvaluation(id));
    }

    @Test
    void withoutALicenceOrASignedJarNothingPasses() {
        Identity id = new TestIdentity("no-such-licence");
        assertFalse(LicenseValidator.isLicensed(id));
        // A null identity must also be refused with the licence exception.
        assertThrows(IxlezaLicenseException.class, () -> LicenseValidator.throwIfNotLicensed(null));
        // Classes loaded in a test run come from no signed jar, so neither the bypass switch nor
        // the signature check may report true.
        assertFalse(LicenseValidator.byPassJarSignCheck());
        assertFalse(SignatureVerifier.isAtalaSigned(LicenseValidator.class));
    }
}
