package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The case numbers the destination code switches on, per fit mode: 1 XYZ (left, top, zoom),
 * 2 Fit, 3 FitB, 4 FitH and 5 FitBH (top), 6 FitV and FitBV (left), 7 FitR (rectangle).
 */
@AtalaInternal
final class FitModeMap {
    /**
     * The array is sized from values(), so a fit mode not mapped below gets case 0.
     */
    static final int[] caseNumbers = new int[FitMode.values().length];

    static {
        caseNumbers[FitMode.XYZ.ordinal()] = 1;
        caseNumbers[FitMode.FIT.ordinal()] = 2;
        caseNumbers[FitMode.FIT_B.ordinal()] = 3;
        caseNumbers[FitMode.FIT_H.ordinal()] = 4;
        caseNumbers[FitMode.FIT_BH.ordinal()] = 5;
        caseNumbers[FitMode.FIT_V.ordinal()] = 6;
        // FitV and FitBV share case 6 because both take only a left coordinate.
        caseNumbers[FitMode.FIT_BV.ordinal()] = 6;
        caseNumbers[FitMode.FIT_R.ordinal()] = 7;
    }

    private FitModeMap() {
    }
}
