package org.jpedal.objects.layers;

import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.jpedal.io.PdfObjectReader;

/**
 * the layers (optional content groups) of a document and whether each is shown
 */
public class PdfLayerList {

    private final PDOptionalContentProperties properties;

    public PdfLayerList(final PdfObjectReader currentPdfFile) {
        // null when the document has no layers; both checks then answer as for a name that is no
        // layer
        properties = currentPdfFile.getDocument().getDocumentCatalog().getOCProperties();
    }

    /** the document has a layer of that name */
    public boolean isLayerName(final String name) {
        return properties != null && properties.hasGroup(name);
    }

    /** the layer of that name is shown (a name that is no layer is shown) */
    public boolean isVisible(final String name) {
        // unknown names count as shown, so content outside any known layer is not hidden
        return properties == null || !properties.hasGroup(name) || properties.isGroupEnabled(name);
    }
}
