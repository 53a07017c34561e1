package com.ixleza.ocr;

import java.util.ArrayList;

/**
 * The regions of an {@link OcrPage}.
 */
public class OcrRegionCollection extends ArrayList<OcrRegion> {
    private static final long serialVersionUID = 1L;
}
