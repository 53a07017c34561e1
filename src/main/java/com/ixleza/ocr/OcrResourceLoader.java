package com.ixleza.ocr;

import java.io.File;

/**
 * Base of the loaders that find the OCR engine's resources.
 */
public abstract class OcrResourceLoader {
    /** Joins a folder and a name with the platform's separator. */
    protected static String combine(String folder, String name) {
        // A null folder gives the name alone.
        return new File(folder, name).getPath();
    }
}
