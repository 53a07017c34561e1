package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A PDF dictionary: the entries read from a file, keyed by name, and the extra entries
 * set by the program, keyed by the name's text.
 */
@AtalaInternal
public class PdfDictionary extends PdfObject {
    /**
     * The map keeps the order of entries as read. A key put twice keeps its first place but takes
     * the new value.
     */
    private final LinkedHashMap<PdfName, PdfObject> value = new LinkedHashMap<PdfName, PdfObject>();
    /**
     * Extra entries are held apart: get, put, containsKey, remove and size see only the file
     * entries.
     */
    private final HashMap<String, Object> extraEntries = new HashMap<String, Object>();
    private boolean isStream;
    private long streamStart;

    public PdfDictionary() {
    }

    @Override
    public ObjectType getType() {
        return ObjectType.DICTIONARY;
    }

    /** The entries read from a file, in the order read. */
    public final LinkedHashMap<PdfName, PdfObject> getValue() {
        return value;
    }

    /** The entries set by the program beside the dictionary's properties. */
    public final HashMap<String, Object> getExtraEntries() {
        return extraEntries;
    }

    public PdfObject get(String key) {
        // String keys go through ObjectCache.fromString so that text keys and name keys share one
        // map.
        return value.get(ObjectCache.fromString(key));
    }

    public PdfObject get(PdfName key) {
        return value.get(key);
    }

    public void put(PdfName key, PdfObject obj) {
        value.put(key, obj);
    }

    public void put(String key, PdfObject obj) {
        value.put(ObjectCache.fromString(key), obj);
    }

    public boolean containsKey(String key) {
        return value.containsKey(ObjectCache.fromString(key));
    }

    public PdfObject remove(String key) {
        return value.remove(ObjectCache.fromString(key));
    }

    public int size() {
        return value.size();
    }

    /** True when stream data follows this dictionary in the file. */
    public final boolean getIsStream() {
        return isStream;
    }

    public final void setIsStream(boolean value) {
        isStream = value;
    }

    /** The file offset of the first byte of the stream data. */
    public final long getStreamStart() {
        return streamStart;
    }

    public final void setStreamStart(long value) {
        streamStart = value;
    }

    /**
     * The entry of a key, with a reference resolved through the document, as the given type.
     * @return the value, or null when the entry is missing or of another type
     */
    public <T> T getAndDereference(Class<T> type, PdfDocument2 doc, String key, XrefEntry entry) {
        PdfObject obj = get(key);
        // Without a document a reference is returned unresolved, so it passes the type check only
        // when the type accepts references.
        if (obj != null && doc != null)
            obj = doc.dereferenceFileObjectIfNeeded(obj, new java.util.concurrent.atomic.AtomicReference<XrefEntry>(entry));
        // isInstance is false for null, so a missing entry also gives null.
        return type.isInstance(obj) ? type.cast(obj) : null;
    }
}
