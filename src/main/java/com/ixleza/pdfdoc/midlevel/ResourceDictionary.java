package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Map;
import java.util.TreeMap;

/**
 * The resource dictionary of a page or form: its procedure sets and its named fonts, external
 * objects, colour spaces and graphics states.
 */
@AtalaInternal
public class ResourceDictionary extends DictCodec implements ResourceSource {
    private ProcSet procSet = new ProcSet();
    /**
     * TreeMaps fix the output order: kinds in enum declaration order, names sorted within each
     * kind.
     */
    private final Map<ResourceKind, Map<String, Object>> named = new TreeMap<ResourceKind, Map<String, Object>>();

    @PdfProperty(flags = 4)
    public final ProcSet getProcSet() { return procSet; }
    public final void setProcSet(ProcSet value) { procSet = value; }

    /** Adds a named resource of a kind (written as a reference). */
    public void putResource(ResourceKind kind, String name, Object resource) {
        // Creates the kind's map on first use. A repeated name replaces the earlier resource.
        Map<String, Object> m = named.get(kind);
        if (m == null) {
            m = new TreeMap<String, Object>();
            named.put(kind, m);
        }
        m.put(name, resource);
    }

    @Override
    public Object getResource(ResourceKind kind, String name) {
        Map<String, Object> m = named.get(kind);
        return m == null ? null : m.get(name);
    }

    @Override
    public Object getResourceClass(ResourceKind kind) {
        // Returns the map held here for the kind, or null when nothing of that kind was added.
        return named.get(kind);
    }

    /** The named resources are written after the procedure sets, each kind as a dictionary of references. */
    @Override
    protected void writeProperties(XrefEntry entry, PdfDocumentWriter writer) throws java.io.IOException {
        super.writeProperties(entry, writer);
        // Each kind is written as a key with a nested dictionary, e.g. /Font << /F1 … >>. A kind
        // never given a resource has no map, so it is never written.
        for (Map.Entry<ResourceKind, Map<String, Object>> k : named.entrySet()) {
            ObjectCodec.writeName(k.getKey().getName(), entry, writer);
            writer.getWriter().println("<<");
            for (Map.Entry<String, Object> r : k.getValue().entrySet()) {
                ObjectCodec.writeName(r.getKey(), entry, writer);
                ObjectCodec.writeReferencedObject(r.getValue(), entry, writer);
            }
            writer.getWriter().println(">>");
        }
    }
}
