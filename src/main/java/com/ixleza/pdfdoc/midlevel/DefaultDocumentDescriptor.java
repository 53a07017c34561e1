package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The rules of a plain document: PDF 1.4 with a document ID and no further demands.
 */
@AtalaInternal
public class DefaultDocumentDescriptor implements DocumentDescriptor {
    @Override
    public double getPdfVersion() {
        // A number, so versions compare numerically, e.g. 1.4 is below 1.5.
        return 1.4;
    }

    @Override
    public boolean getEnforceDocumentID() {
        // Only the document ID is demanded; every stricter check below is off.
        return true;
    }

    @Override
    public boolean getMakeOutputIntentAnICCColorSpace() {
        return false;
    }

    @Override
    public boolean getPdfDocumentInformationMustMatchXMP() {
        return false;
    }

    @Override
    public boolean getVisibleFontsMustBeEmbedded() {
        return false;
    }

    @Override
    public boolean getEnforceColorProfileSettings() {
        return false;
    }
}
