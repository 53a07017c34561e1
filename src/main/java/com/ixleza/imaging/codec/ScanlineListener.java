package com.ixleza.imaging.codec;

import java.util.EventListener;

/**
 * Told of each row a codec reads or writes.
 */
public interface ScanlineListener extends EventListener {
    /**
     * PngDecoder calls this for each row, top to bottom, after gamma correction.
     */
    void scanlineEventOccurred(ScanlineEvent e);
}
