package com.ixleza.ocr.utils;

/**
 * The licence a {@link com.ixleza.ocr.TranslatorCollection} was made under; it is made only after
 * the OCR product's licence check has passed.
 */
public class AtalaLicense {
}
