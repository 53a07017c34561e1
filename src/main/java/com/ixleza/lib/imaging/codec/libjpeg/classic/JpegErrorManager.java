package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.lib.imaging.codec.libjpeg.JpegErrorHandler;
import com.ixleza.products.AtalaInternal;

/**
 * The error state of a JPEG object: the last message code and its parameters. A fatal error is
 * handed to the handler and then stops the library with an exception; warnings are counted.
 */
@AtalaInternal
public class JpegErrorManager {
    public int m_msg_code;
    public Object[] m_msg_parm;
    public int m_num_warnings;
    private final JpegErrorHandler handler;

    public JpegErrorManager(JpegErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * This method always ends in an exception. If the handler returns, IllegalStateException
     * follows; if the handler throws first, its own exception ends the call.
     */
    public void error_exit() {
        if (handler != null)
            handler.errorExit(m_msg_code, m_msg_parm);
        throw new IllegalStateException("JPEG error " + m_msg_code);
    }

    public void emit_message(int level) {
        // Negative levels are warnings, and they are counted whether or not a handler is set.
        if (level < 0)
            m_num_warnings++;
        if (handler != null)
            handler.emitMessage(level, m_msg_code, m_msg_parm);
    }
}
