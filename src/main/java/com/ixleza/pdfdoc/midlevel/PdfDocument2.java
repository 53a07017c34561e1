package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

/**
 * A PDF file opened for reading: its cross-reference sections, trailer and catalog, and the
 * objects read from it on demand.
 */
@AtalaInternal
public class PdfDocument2 {
    private final ImageInputStream stream;
    private final PdfDocumentParser parser;
    /**
     * Keyed by identity, so two equal but distinct objects keep separate entries. Each object
     * converted from a file entry maps to that entry, and getObject and copyReferencedObjects both
     * rely on this map.
     */
    private final Map<Object, XrefEntry> objectEntries = new IdentityHashMap<Object, XrefEntry>();
    private final ProxyCache proxyCache = new ProxyCache(this);
    private Catalog catalog;
    private final RepairOptions repairOptions;
    private final String userPassword;
    private final String ownerPassword;

    public PdfDocument2(ImageInputStream stream) {
        this(stream, null, null, null);
    }

    public PdfDocument2(ImageInputStream stream, String password) {
        this(stream, password, password, null);
    }

    /**
     * Opens a document.
     * @param userPassword the user password of an encrypted document, or null
     * @param ownerPassword the owner password of an encrypted document, or null
     * @param repairOptions the repair options; with options the parser is lenient
     * @throws PdfException when the document is encrypted and neither password fits
     */
    public PdfDocument2(ImageInputStream stream, String userPassword, String ownerPassword, RepairOptions repairOptions) {
        this.stream = stream;
        this.repairOptions = repairOptions;
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        // The parser is lenient exactly when repair options are given (non-null).
        this.parser = new PdfDocumentParser(this, stream, repairOptions != null);
        parser.parsePdfFile();
        // Every trailer is resolved before the Encrypt entry is read, so the encryption dictionary
        // is taken from a resolved trailer.
        for (Trailer t : parser.getAllTrailers())
            t.resolve(this);
        EncryptionDictionary ed = getTrailer().getEncrypt();
        // Without an Encrypt entry the passwords are stored but never checked.
        if (ed != null)
            unlock(ed, userPassword, ownerPassword);
    }

    private void unlock(EncryptionDictionary ed, String userPassword, String ownerPassword) {
        // A null user password is tried as the empty string.
        String user = userPassword == null ? "" : userPassword;
        if (EncryptionKeys.isUserPasswordCorrect(user, ed, getTrailer())) {
            ed.setKey(EncryptionKeys.computeEncryptionKey(user, ed, getTrailer()));
            return;
        }
        String[] recovered = new String[1];
        // Without an owner password, the user password (or the empty string) is also tried as the
        // owner password. The owner check recovers the user password into recovered[0], and the
        // key is computed from that, not from the owner password.
        String owner = ownerPassword == null ? user : ownerPassword;
        if (EncryptionKeys.isOwnerPasswordCorrect(owner, null, ed, getTrailer(), recovered)) {
            ed.setKey(EncryptionKeys.computeEncryptionKey(recovered[0], ed, getTrailer()));
            return;
        }
        // Reached only when both the user check and the owner check fail.
        throw new PdfException("the password does not open the document");
    }

    /** Opens the document of a stream for a page cache. */
    public static PdfDocument2 createMLPdfDocument(String userPassword, String ownerPassword, RepairOptions repairOptions,
            AtomicReference<ImageInputStream> stream) {
        return new PdfDocument2(stream.get(), userPassword, ownerPassword, repairOptions);
    }

    /** The repair options the document was opened with, or null. */
    public final RepairOptions getRepairOptions() {
        return repairOptions;
    }

    /**
     * Opens a document for repair (a lenient parse with repair options), from a stream or else
     * from a file.
     * @param settings receives the document opened
     */
    public static PdfDocument2 openForRepair(String path, String password, RepairOptions options,
            ImageInputStream stream, AtomicReference<Object> settings) throws java.io.IOException {
        ImageInputStream in = stream != null ? stream : new javax.imageio.stream.FileImageInputStream(new java.io.File(path));
        // The one password serves as both user and owner password. Null options become default
        // options, so a repair open always parses leniently.
        PdfDocument2 doc = new PdfDocument2(in, password, password, options == null ? new RepairOptions() : options);
        if (settings != null)
            settings.set(doc);
        return doc;
    }

    /** The passwords the document was opened with (null when none was given). */
    public final String getUserPassword() {
        return userPassword;
    }

    public final String getOwnerPassword() {
        return ownerPassword;
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    public final Trailer getTrailer() {
        return parser.getTrailer();
    }

    public final XrefIndex getXrefTable() {
        return parser.getXrefTable();
    }

    public final ProxyCache getProxyCache() {
        return proxyCache;
    }

    /** The catalog (the Root of the trailer). */
    public final Catalog getCatalog() {
        // The catalog is read once and cached. A failed read throws before the field is set, so
        // the next call tries again.
        if (catalog == null) {
            PdfObject root = getTrailer().getOriginal() == null ? null : getTrailer().getOriginal().get("Root");
            // Root must be an indirect reference; a missing original trailer or a direct
            // dictionary also ends here.
            if (!(root instanceof PdfIndirectRef))
                throw new PdfException("the trailer has no catalog");
            PdfIndirectRef ref = (PdfIndirectRef) root;
            catalog = getObject(ref.getId(), ref.getGeneration(), Catalog.class);
        }
        return catalog;
    }

    /**
     * Reads an object as the given type (a midlevel class for a dictionary, or a file object class).
     * @return the object, or null when there is no such object
     */
    public final <T> T getObject(int id, int generation, Class<T> type) {
        XrefEntry entry = getXrefTable().get(id, generation);
        // A missing or free entry gives null rather than an exception.
        if (entry == null || entry.getIsFree())
            return null;
        // An object the entry already holds is used; otherwise it is parsed from the file.
        PdfObject obj = entry.getObj() != null ? entry.getObj() : parser.parse(entry);
        if (obj == null)
            return null;
        // When a file object class is requested, the parsed object is returned as it is.
        if (type.isInstance(obj))
            return type.cast(obj);
        // Reuses an object already converted from this entry, so repeated calls return the same
        // instance. This is a linear scan over every object read so far.
        for (Map.Entry<Object, XrefEntry> e : objectEntries.entrySet())
            if (e.getValue() == entry && type.isInstance(e.getKey()))
                return type.cast(e.getKey());
        Object value = ObjectCodec.fromFilePdfObject(this, obj, type, false, entry);
        if (!type.isInstance(value))
            throw new PdfException("object " + id + " is no " + type.getSimpleName());
        // Recording the object lets later lookups, getXrefEntry and copyReferencedObjects find it.
        objectEntries.put(value, entry);
        return type.cast(value);
    }

    /** The object a reference stands for (and its entry, through the reference); other objects as they are. */
    public final PdfObject dereferenceFileObjectIfNeeded(PdfObject obj, AtomicReference<XrefEntry> entryRef) {
        if (!(obj instanceof PdfIndirectRef))
            return obj;
        PdfIndirectRef ref = (PdfIndirectRef) obj;
        XrefEntry entry = getXrefTable().get(ref.getId(), ref.getGeneration());
        // For a missing or free entry, entryRef is left untouched.
        if (entry == null || entry.getIsFree())
            return null;
        if (entryRef != null)
            entryRef.set(entry);
        return entry.getObj() != null ? entry.getObj() : parser.parse(entry);
    }

    public final PdfObject dereferenceFileObjectIfNeeded(PdfObject obj) {
        return dereferenceFileObjectIfNeeded(obj, null);
    }

    /** The entry of an object read from this document, or null. */
    public final XrefEntry getXrefEntry(Object obj) {
        return objectEntries.get(obj);
    }

    public final boolean isReferencedObject(Object obj) {
        return objectEntries.containsKey(obj);
    }

    /** Adds the objects read from this document to a writer's references, keeping their numbers. */
    public final void copyReferencedObjects(HashMap<Object, XrefEntry> references) {
        for (Map.Entry<Object, XrefEntry> e : objectEntries.entrySet()) {
            // Objects the writer already holds keep their entry. The others get a fresh entry with
            // the same id, offset and generation, so changes the writer makes to it do not reach
            // this document's entries.
            if (!references.containsKey(e.getKey())) {
                XrefEntry copy = new XrefEntry(e.getValue().getID(), e.getValue().getOffset(), e.getValue().getGeneration());
                references.put(e.getKey(), copy);
            }
        }
    }
}
