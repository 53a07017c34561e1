package com.fenrevia.pdf.acroforms.xfa;

import org.w3c.dom.Node;

/**
 * one page of an XFA form: the template subform whose fields lie on it
 */
public class XFAPageContent {

    private final Node subform;

    /**
     * Holds the node as given; nothing here reads or copies it.
     */
    public XFAPageContent(final Node subform) {
        this.subform = subform;
    }

    public Node getSubform() {
        return subform;
    }
}
