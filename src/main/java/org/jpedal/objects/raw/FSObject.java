package org.jpedal.objects.raw;

/**
 * a file specification dictionary, resolved from its reference by PdfObjectReader.checkResolved
 */
public class FSObject extends PdfObject {

    public FSObject(final String ref) {
        // Only the reference is kept here; the dictionary stays null until checkResolved fills it.
        super(ref);
    }
}
