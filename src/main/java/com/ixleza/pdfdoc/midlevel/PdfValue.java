package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A value of a PDF dictionary entry as it is read or written.
 */
@AtalaInternal
public abstract class PdfValue {
}
