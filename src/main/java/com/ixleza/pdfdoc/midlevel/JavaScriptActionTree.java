/*
 * Keeps document-level scripts keyed by name in an insertion-ordered map, filled by add or by
 * reading a file dictionary. getNames flattens the map into a sorted name/action array for
 * writing. Reading walks a name tree: each node's Names pairs are loaded, and then its Kids are
 * visited recursively. When a document is given, references are resolved through it.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The document-level JavaScript name tree (JavaScript entry of the names dictionary):
 * script name to JavaScript action.
 */
@AtalaInternal
public class JavaScriptActionTree extends DictCodec {
    /**
     * Putting a name a second time replaces its action but keeps the name's first position in
     * iteration order.
     */
    private final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>();

    public void add(String name, JavaScriptAction action) {
        actions.put(name, action);
    }

    /** The named actions, in name order of the file (or of adding). */
    public Iterable<Map.Entry<String, Action>> getNamesList() {
        // The result is a new list, so names added later do not appear in it.
        return new ArrayList<Map.Entry<String, Action>>(actions.entrySet());
    }

    /** The Names array as written: name, action, name, action, ... (names sorted, as name trees want). */
    @PdfProperty(flags = 8)
    public final MLActionList<Object> getNames() {
        MLActionList<Object> list = new MLActionList<Object>();
        List<String> names = new ArrayList<String>(actions.keySet());
        // The names are sorted in String natural order, so "b" and "A" come out as "A" then "b".
        java.util.Collections.sort(names);
        for (String name : names) {
            list.add(name);
            // Keys and actions alternate. For example, {"b": x, "a": y} becomes [a, y, b, x].
            list.add(actions.get(name));
        }
        return list;
    }

    @Override
    protected void initializeFromFilePdfDict(PdfDocument2 doc, PdfDictionary dict, boolean rememberOriginal,
            XrefEntry parentEntry) {
        read(doc, dict, rememberOriginal, parentEntry, 0);
        if (rememberOriginal)
            setOriginal(dict);
    }

    private void read(PdfDocument2 doc, PdfDictionary node, boolean rememberOriginal, XrefEntry entry, int depth) {
        // Nodes more than 64 levels below the root are skipped without error, which bounds the
        // recursion on very deep or cyclic Kids chains.
        if (depth > 64)
            return;
        // With no document, the raw objects are used and references are not resolved.
        PdfObject names = doc == null ? node.get("Names") : doc.dereferenceFileObjectIfNeeded(node.get("Names"));
        PdfObject kids = doc == null ? node.get("Kids") : doc.dereferenceFileObjectIfNeeded(node.get("Kids"));
        if (names instanceof PdfArray) {
            PdfArray a = (PdfArray) names;
            // Only whole pairs are read. An array of length 5 yields pairs 0–1 and 2–3, and index
            // 4 is ignored.
            for (int i = 0; i + 1 < a.length(); i += 2) {
                Object key = ObjectCodec.fromFilePdfObject(doc, a.get(i), String.class, false, entry);
                PdfObject value = doc == null ? a.get(i + 1) : doc.dereferenceFileObjectIfNeeded(a.get(i + 1));
                // A pair is skipped when its key decodes to null or its value is not a dictionary.
                if (key != null && value instanceof PdfDictionary) {
                    DictCodec action = fromFilePdfDict(doc, (PdfDictionary) value, JavaScriptAction.class,
                            rememberOriginal, entry);
                    // A name met again in a later node overwrites the earlier action.
                    if (action instanceof Action)
                        actions.put(key.toString(), (Action) action);
                }
            }
        }
        if (kids instanceof PdfArray) {
            PdfArray a = (PdfArray) kids;
            for (int i = 0; i < a.length(); i++) {
                PdfObject kid = doc == null ? a.get(i) : doc.dereferenceFileObjectIfNeeded(a.get(i));
                // Kids that are not dictionaries are ignored.
                if (kid instanceof PdfDictionary)
                    read(doc, (PdfDictionary) kid, rememberOriginal, entry, depth + 1);
            }
        }
    }
}
