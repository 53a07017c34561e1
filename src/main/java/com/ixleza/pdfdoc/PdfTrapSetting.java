package com.ixleza.pdfdoc;

/**
 * Whether a document was trapped for printing (NONE when it does not say).
 */
public enum PdfTrapSetting {
    /**
     * NONE differs from UNKNOWN: NONE means no entry at all, UNKNOWN an explicit Unknown value.
     */
    NONE,
    UNKNOWN,
    TRUE,
    FALSE
}
