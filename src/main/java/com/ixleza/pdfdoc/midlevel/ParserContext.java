package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the procedures the PostScript interpreter runs for the keywords of PDF syntax.
 */
@AtalaInternal
public final class ParserContext {
    private static final Map<String, PdfObject> procs = new HashMap<String, PdfObject>();

    private static final ObjectResolver resolver = new ObjectResolver() {
        @Override
        public PdfObject get(String keyword) {
            synchronized (procs) {
                return procs.get(keyword);
            }
        }
    };

    private ParserContext() {
    }

    /** The resolver of the registered keyword procedures. */
    public static ObjectResolver getProcs() {
        return resolver;
    }

    /** Registers the object a keyword stands for. */
    public static void register(String keyword, PdfObject procedure) {
        synchronized (procs) {
            procs.put(keyword, procedure);
        }
    }
}
