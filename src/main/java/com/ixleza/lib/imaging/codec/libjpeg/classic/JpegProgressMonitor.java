package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * How far a JPEG pass has come: the counter and limit of the pass, and the passes done and total.
 */
@AtalaInternal
public class JpegProgressMonitor {
    /**
     * Progress within the current pass; m_passLimit is the end of that pass.
     */
    public int m_passCounter;
    public int m_passLimit;
    public int m_completedPasses;
    public int m_totalPasses;
}
