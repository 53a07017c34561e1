package com.ixleza.ocr;

/**
 * The change an {@link com.ixleza.ocr.events.OcrPageElementEvent} reports.
 */
public enum OcrPageElementAction {
    CLEAR,
    INSERT,
    REMOVE,
    SET
}
