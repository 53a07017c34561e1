/*
 * Models a file specification dictionary whose Type is always the name Filespec; the file system
 * is stored as text and handed out as a name only when set, otherwise null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A file specification dictionary: the file system and the file name.
 */
@AtalaInternal
public class FileSpecification extends DictCodec {
    private String fs;
    private String f;

    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Filespec"); }

    @PdfProperty(flags = 4)
    public final PdfName2 getFS() { return fs == null ? null : PdfName2.fromString(fs); }
    public final void setFS(String value) { fs = value; }

    @PdfProperty(flags = 4)
    public final String getF() { return f; }
    public final void setF(String value) { f = value; }
}
