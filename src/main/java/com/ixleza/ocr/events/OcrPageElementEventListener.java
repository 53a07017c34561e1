package com.ixleza.ocr.events;

import java.util.EventListener;

/**
 * Listens to changes of a collection of OCR page elements.
 */
public interface OcrPageElementEventListener extends EventListener {
    void ocrPageElementEventOccurred(OcrPageElementEvent event);
}
