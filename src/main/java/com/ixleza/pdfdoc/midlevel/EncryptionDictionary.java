/*
 * Describes the standard security handler's encryption dictionary as annotated properties for the
 * inherited dictionary code, with writeCustomProperty handling the entries that need special
 * output. The computed document key is kept on the same object through getKey and setKey. It
 * carries no PdfProperty annotation, unlike the dictionary's entries.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * The encryption dictionary of the standard security handler, and the document key computed
 * from it.
 */
@AtalaInternal
public class EncryptionDictionary extends DictCodec {
    private String filter;
    private int v;
    private int r;
    /**
     * Starts at 40, the same value defaultLength returns.
     */
    private int length = 40;
    private byte[] o;
    private byte[] u;
    /**
     * Starts empty, so no permission and no reserved bit is set until setP is called.
     */
    private EnumSet<DocumentPermission> p = EnumSet.noneOf(DocumentPermission.class);
    /**
     * Starts true, matching defaultEncryptMetadata.
     */
    private boolean encryptMetadata = true;
    private DictCodec cf;
    private byte[] key;

    @PdfProperty(flags = 8)
    public final String getFilter() { return filter; }
    public final void setFilter(String value) { filter = value; }

    @PdfProperty(flags = 4)
    public final int getV() { return v; }
    public final void setV(int value) { v = value; }

    @PdfProperty(flags = 8)
    public final int getR() { return r; }
    public final void setR(int value) { r = value; }

    @PdfProperty(flags = 4)
    public final int getLength() { return length; }
    public final void setLength(int value) { length = value; }

    @PdfProperty(flags = 8)
    public final byte[] getO() { return o; }
    public final void setO(byte[] value) { o = value; }

    @PdfProperty(flags = 8)
    public final byte[] getU() { return u; }
    public final void setU(byte[] value) { u = value; }

    @PdfProperty(flags = 8 | 512, elementClass = DocumentPermission.class)
    public final EnumSet<DocumentPermission> getP() { return p; }
    public final void setP(EnumSet<DocumentPermission> value) { p = value; }

    @PdfProperty(flags = 4)
    public final boolean getEncryptMetadata() { return encryptMetadata; }
    public final void setEncryptMetadata(boolean value) { encryptMetadata = value; }

    @PdfProperty(flags = 4)
    public final DictCodec getCF() { return cf; }
    public final void setCF(DictCodec value) { cf = value; }

    /** The document encryption key (no entry of the dictionary). */
    public final byte[] getKey() { return key; }
    public final void setKey(byte[] value) { key = value; }

    public static int defaultLength() {
        return 40;
    }

    public static boolean defaultEncryptMetadata() {
        return true;
    }

    /** The filter is a name; O and U are never encrypted. */
    @Override
    protected boolean writeCustomProperty(String name, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        // A null value is not handled here.
        if (value == null)
            return false;
        // The filter string is printed in name syntax directly on the writer's output, so it
        // appears as a name rather than a string.
        if (name.equals("Filter")) {
            ObjectCodec.writeName(name, entry, writer);
            writer.getWriter().println(ObjectCodec.nameSyntax((String) value));
            return true;
        }
        // Byte arrays, O and U among them, are written with encryption suspended; the finally
        // block resumes it even when writing fails, so later objects are encrypted again.
        if (value instanceof byte[]) {
            ObjectCodec.writeName(name, entry, writer);
            writer.suspendEncryption();
            try {
                ObjectCodec.writeObject(value, null, writer, pi);
            } finally {
                writer.resumeEncryption();
            }
            return true;
        }
        return false;
    }
}
