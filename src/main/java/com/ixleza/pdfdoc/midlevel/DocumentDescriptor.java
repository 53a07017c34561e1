package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The rules a written document follows: its PDF version and what it must contain.
 */
@AtalaInternal
public interface DocumentDescriptor {
    /**
     * The PDF version the written document is to follow.
     */
    double getPdfVersion();

    boolean getEnforceDocumentID();

    boolean getMakeOutputIntentAnICCColorSpace();

    boolean getPdfDocumentInformationMustMatchXMP();

    boolean getVisibleFontsMustBeEmbedded();

    boolean getEnforceColorProfileSettings();
}
