/*
 * Models a URI action. The constructor fixes the action type, the URI string and IsMap flag are
 * plain fields, and defaultIsMap returns false, the flag's starting value.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A URI action: resolves a uniform resource identifier.
 */
@AtalaInternal
public class MLURIAction extends Action {
    private String uri;
    private boolean isMap;

    public MLURIAction() {
        setS(ActionType.URI);
    }

    @PdfProperty(flags = 8)
    public final String getURI() { return uri; }
    /**
     * Stores the string as given, with no check; null is accepted.
     */
    public final void setURI(String value) { uri = value; }

    @PdfProperty(flags = 4)
    public final boolean getIsMap() { return isMap; }
    public final void setIsMap(boolean value) { isMap = value; }

    public static boolean defaultIsMap() {
        return false;
    }
}
