package com.ixleza.imaging.codec;

/**
 * How serious a problem a codec reports is.
 */
public enum ErrorLevel {
    /**
     * Listeners tell the two levels apart through CodecErrorEvent.getLevel.
     */
    WARNING,
    ERROR
}
