package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyInfo;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * JavaScript action type
 */
@AtalaInternal
public class JavaScriptAction extends Action
{
    /**
     * Default constructor
     */
    public JavaScriptAction()
    {
        setS(ActionSubtype.JAVA_SCRIPT);
    }

    /**
     * Constructor taking JavaScript
     * @param js JavaScript to use for action.
     */
    public JavaScriptAction(String js)
    {
        this();
        setJS(js);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object target, PdfObjectType flags,
            HashMap<String, PdfValue> atalaMetadata, XrefEntry info, PdfDocumentWriter where) throws IOException
    {
        if (name.equals(strings[1])) {
            DestinationIo.writeName(name, info, where);
            if (getJSStream() != null) {
                DestinationIo.writeReferencedObject(getJSStream(), info, where);
                return true;
            }
            if (getJS() != null) {
                DestinationIo.stringWriter(getJS(), info, where, new PdfObjectType());
                return true;
            }
            throw new PdfException(strings[2]);
        }
        return super.writeCustomProperty(name, target, flags, atalaMetadata, info, where);
    }

    @Override
    protected void initializeProperty(PdfDocument document, String name, PropertyInfo pi, PdfObjectType flags, PdfObject obj,
            boolean token, PdfDictionary parent, XrefEntry info) {
        if (name.equals(strings[0])) {
            // dereferencing may update the xref entry held in the reference
            AtomicReference<XrefEntry> reference = new AtomicReference<XrefEntry>(info);
            PdfObject val = document.dereferenceFileObjectIfNeeded(obj, reference);
            XrefEntry resolvedInfo = reference.get();
            if (val.getType() == PdfObjectType2.STRING) {
                setJS((String) DestinationIo.fromFilePdfObject(document, val, null, true, resolvedInfo));
            } else if (val.getType() == PdfObjectType2.STREAM) {
                setJSStream((PdfStream2) DestinationIo.fromFilePdfObject(document, val, PdfStream2.class, true, resolvedInfo));
            }
        } else
            super.initializeProperty(document, name, pi, flags, obj, token, parent, info);
    }

    /**
     * Get the JS for this action.
     * @return The JavaScript.
     */
    @BeanProperty(flags = 2)
    public final String getJS() {
        return this.js;
    }

    /**
     * Set the JS for this action.
     * @param value The JavaScript.
     */
    public final void setJS(String value) {
        this.js = value;
    }

    private String js;

    /**
     * Get the JS contained in a stream for this action.
     * @return The stream containing the JavaScript.
     */
    public final PdfStream2 getJSStream() {
        return this.jsStream;
    }

    /**
     * Set the stream of JS for this action.
     * @param value The PdfStream containing the JavaScript.
     */
    public final void setJSStream(PdfStream2 value) {
        this.jsStream = value;
    }

    private PdfStream2 jsStream;
    private static final String[] strings;
    static {
        String[] t = new String[3];
        t[0] = decode("");
        t[1] = decode("");
        t[2] = decode("");
        strings = t;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        int[] key = { 50, 34, 76, 90, 108 };
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
