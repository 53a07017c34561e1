package com.ixleza.imaging.codec;

import java.util.EventListener;

/**
 * Told of the problems a codec meets.
 */
public interface CodecErrorEventListener extends EventListener {
    /**
     * Warnings as well as errors arrive here, so check the event's level.
     */
    void codecErrorEventOccurred(CodecErrorEvent e);
}
