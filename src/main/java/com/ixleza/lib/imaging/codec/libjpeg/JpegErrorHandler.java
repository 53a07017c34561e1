package com.ixleza.lib.imaging.codec.libjpeg;

/**
 * Told of the errors and messages of the JPEG library: a fatal error before the library stops,
 * warnings (level -1) and trace messages (level 0 and up).
 */
public interface JpegErrorHandler {
    /**
     * JpegErrorManager throws after this returns, so returning does not resume decoding.
     */
    void errorExit(int messageCode, Object[] parameters);

    void emitMessage(int level, int messageCode, Object[] parameters);
}
