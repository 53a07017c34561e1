package com.ixleza.ocr;

/**
 * Turns recognised pages into an output format; a {@link TranslatorCollection} holds them.
 */
public interface Translator {
}
