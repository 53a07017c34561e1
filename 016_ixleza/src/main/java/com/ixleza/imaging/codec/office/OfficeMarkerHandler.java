/*
 * A SAX handler that sets a caller-supplied AtomicBoolean when a processing instruction targeting
 * piTarget has data containing searchText; the caller reads the flag after parsing.
 */
package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class OfficeMarkerHandler extends DefaultHandler {
    private static final String piTarget = "".intern();

    final String searchText;
    /**
     * Only ever set to true here and never reset, so one match stays recorded.
     */
    final AtomicBoolean found;

    OfficeMarkerHandler(String text, AtomicBoolean foundRef) {
        this.searchText = text;
        this.found = foundRef;
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
        // flag when a processing instruction with the expected target contains the search text
        if (target.equals(piTarget)) {
            if (data.contains(searchText))
                found.set(true);
        }
    }
}
