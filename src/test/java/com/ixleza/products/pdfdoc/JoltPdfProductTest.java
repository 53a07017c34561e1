package com.ixleza.products.pdfdoc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.licensing.IxlezaLicenseException;

import org.junit.jupiter.api.Test;

/**
 * Without a licence the PDF document library reports itself unlicensed and its check refuses.
 */
class JoltPdfProductTest {
    @Test
    void unlicensedLibraryIsRefused() {
        // Holds only while no licence is installed in this JVM; both calls must agree.
        assertFalse(JoltPdfProduct.isLicensed());
        assertThrows(IxlezaLicenseException.class, JoltPdfProduct::checkLicense);
    }
}
