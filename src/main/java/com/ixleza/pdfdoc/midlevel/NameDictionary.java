package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The names dictionary of the catalog (its Names entry): the name trees of the document.
 */
@AtalaInternal
public class NameDictionary extends DictCodec {
    /**
     * Both trees are null until they are set, and a null tree writes no entry of its own here.
     */
    private DestinationTree dests;
    private JavaScriptActionTree javaScript;

    @PdfProperty(flags = 4)
    public final DestinationTree getDests() { return dests; }
    public final void setDests(DestinationTree value) { dests = value; }

    @PdfProperty(flags = 4, version = 1.3)
    public final JavaScriptActionTree getJavaScript() { return javaScript; }
    public final void setJavaScript(JavaScriptActionTree value) { javaScript = value; }
}
