/*
 * Checks that building a TranslatorCollection throws the licence exception when no OCR licence is
 * present.
 */
package com.ixleza.ocr;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixleza.licensing.IxlezaLicenseException;

import org.junit.jupiter.api.Test;

class TranslatorCollectionTest {
    @Test
    void refusesWithoutAnOcrLicence() {
        assertThrows(IxlezaLicenseException.class, TranslatorCollection::new);
    }
}
