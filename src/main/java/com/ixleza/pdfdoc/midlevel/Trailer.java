/*
 * Holds the entries of a trailer dictionary as properties written by the dictionary codec; the
 * flags mark Size as required, Root as a required indirect reference, Info and Encrypt as optional
 * indirect references, and Prev and ID as optional. Reading takes two steps: createFrom copies the
 * numbers and the ID out of the parsed dictionary and keeps unknown keys as extra entries, and
 * resolve later loads Info and Encrypt, so it needs a document that can dereference their
 * references. On writing, the ID array goes out with encryption suspended.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * The trailer dictionary of a cross-reference section.
 */
@AtalaInternal
public class Trailer extends DictCodec {
    private int size;
    private int prev;
    private Catalog root;
    private DocumentInformation info;
    private EncryptionDictionary encrypt;
    private DestinationBytes[] id;
    /**
     * Set only by createFrom; a trailer built in code keeps true.
     */
    private boolean isFirst = true;

    @PdfProperty(flags = 8)
    public final int getSize() { return size; }
    public final void setSize(int value) { size = value; }

    @PdfProperty(flags = 4)
    public final int getPrev() { return prev; }
    public final void setPrev(int value) { prev = value; }

    @PdfProperty(flags = 2 | 8)
    public final Catalog getRoot() { return root; }
    public final void setRoot(Catalog value) { root = value; }

    @PdfProperty(flags = 2 | 4)
    public final DocumentInformation getInfo() { return info; }
    public final void setInfo(DocumentInformation value) { info = value; }

    @PdfProperty(flags = 2 | 4)
    public final EncryptionDictionary getEncrypt() { return encrypt; }
    public final void setEncrypt(EncryptionDictionary value) { encrypt = value; }

    @PdfProperty(flags = 4)
    public final DestinationBytes[] getID() { return id; }
    public final void setID(DestinationBytes[] value) { id = value; }

    /**
     * Matches the field's starting value, so an unset Prev counts as the default of this optional
     * entry.
     */
    public static int defaultPrev() {
        return 0;
    }

    /** True for the trailer of the last cross-reference section of the file. */
    public final boolean getIsFirst() {
        return isFirst;
    }

    /** Gives the document a new ID: a random permanent part, or a new second part when it has one. */
    public void generateAndAssignDocumentID() {
        SecureRandom random = new SecureRandom();
        byte[] changing = new byte[16];
        random.nextBytes(changing);
        // Only a non-null first element is kept: {A} becomes {A, new}, while null, an empty array
        // or {null, B} gets two fresh 16-byte parts.
        if (id != null && id.length > 0 && id[0] != null) {
            id = new DestinationBytes[] {id[0], new DestinationBytes(changing)};
        } else {
            byte[] permanent = new byte[16];
            random.nextBytes(permanent);
            id = new DestinationBytes[] {new DestinationBytes(permanent), new DestinationBytes(changing)};
        }
    }

    /** The trailer is written in place, the document ID as an array of byte strings. */
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo pi, HashMap<String, PdfValue> written,
            XrefEntry entry, PdfDocumentWriter writer) throws IOException {
        if (value instanceof DestinationBytes[]) {
            ObjectCodec.writeName(key, entry, writer);
            // The ID strings are written unencrypted; the finally block resumes encryption even
            // when writing throws, so later entries are encrypted again.
            writer.suspendEncryption();
            try {
                // A null entry and a fresh PropertyInfo with no flags write the array in place
                // rather than as a reference.
                ObjectCodec.writeObject(value, null, writer, new PropertyInfo());
            } finally {
                writer.resumeEncryption();
            }
            return true;
        }
        // Other values return false without anything written here.
        return false;
    }

    /**
     * The trailer read from a file. Its direct entries (Size, Prev, ID) are read at once;
     * the references (Root, Info, Encrypt) once a document resolves them.
     */
    public static Trailer createFrom(PdfDictionary dict, boolean isFirst) {
        Trailer t = new Trailer();
        t.isFirst = isFirst;
        t.setOriginal(dict);
        PdfObject size = dict.get("Size");
        // Size and Prev stay zero when absent or not numbers.
        if (size instanceof PdfNumber)
            t.size = ((PdfNumber) size).getIValue();
        PdfObject prev = dict.get("Prev");
        if (prev instanceof PdfNumber)
            t.prev = ((PdfNumber) prev).getIValue();
        PdfObject ids = dict.get("ID");
        if (ids instanceof PdfArray) {
            PdfArray a = (PdfArray) ids;
            t.id = new DestinationBytes[a.length()];
            for (int i = 0; i < a.length(); i++) {
                Object v = ObjectCodec.fromFilePdfObject(null, a.get(i), DestinationBytes.class, false, null);
                // Elements that do not convert become empty byte strings, so the array keeps the
                // file's length.
                t.id[i] = v instanceof DestinationBytes ? (DestinationBytes) v : new DestinationBytes(new byte[0]);
            }
        }
        for (java.util.Map.Entry<PdfName, PdfObject> e : dict.getValue().entrySet()) {
            String key = e.getKey().getValue();
            // The six keys held as properties are skipped, so only other entries land in the extra
            // entries.
            if (!key.equals("Size") && !key.equals("Prev") && !key.equals("ID") && !key.equals("Root")
                    && !key.equals("Info") && !key.equals("Encrypt"))
                t.getExtraEntries().put(key, e.getValue());
        }
        return t;
    }

    /** Reads the Info and Encrypt dictionaries through the document. */
    final void resolve(PdfDocument2 doc) {
        PdfDictionary dict = getOriginal();
        // A trailer not created from a file has nothing to resolve.
        if (dict == null)
            return;
        PdfDictionary infoDict = dict.getAndDereference(PdfDictionary.class, doc, "Info", null);
        // A missing Info or Encrypt leaves the field as it was.
        if (infoDict != null)
            info = (DocumentInformation) fromFilePdfDict(doc, infoDict, DocumentInformation.class, null);
        PdfDictionary encryptDict = dict.getAndDereference(PdfDictionary.class, doc, "Encrypt", null);
        if (encryptDict != null)
            encrypt = (EncryptionDictionary) fromFilePdfDict(doc, encryptDict, EncryptionDictionary.class, null);
    }
}
