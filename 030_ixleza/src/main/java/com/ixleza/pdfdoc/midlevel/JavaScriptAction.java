package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * JavaScript actions represent an action defined by a script written in the JavaScript language.
 *
 * @see JavaScriptAction#getJS()
 * @see JavaScriptAction#getJSStream()
 *
 */
@AtalaInternal
public class JavaScriptAction extends Action
{
    // strings are stored XOR-encoded and decoded once when the class loads
    private static final String[] STRINGS = {
            decode(""), decode(""), decode("")
    };

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private String javaScript;

    public JavaScriptAction()
    {
        setS(ActionSubtype.JAVA_SCRIPT);
    }

    /**
     * Creates an "Action" dictionary with a "JavaScript" subtype object.
     *
     * @param js The JavaScript code to be executed.
     */
    public JavaScriptAction(String js)
    {
        this();
        setJS(js);
    }

    /**
     * The JavaScript code. This may be a text PDF string or a stream.
     */
    @PdfPropertyAttribute(flags = 2)
    public final String getJS()
    {
        return this.javaScript;
    }

    /**
     * The JavaScript code. This may be a text PDF string or a stream.
     */
    public final void setJS(String js)
    {
        this.javaScript = js;
    }

    private FieldStream javaScriptStream;

    /**
     * The JavaScript code. This may be a text PDF string or a stream.
     */
    public final FieldStream getJSStream()
    {
        return this.javaScriptStream;
    }

    /**
     * The JavaScript code. This may be a text PDF string or a stream.
     */
    public final void setJSStream(FieldStream js)
    {
        this.javaScriptStream = js;
    }

    @Override
    protected boolean writeCustomProperty(String propertyName, Object propertyValue,
            PdfPropertyInfo propertyInfo, HashMap<String, FilterParameter> streamFilterParms,
            XrefEntry targetEntry, PdfDocumentWriter writer)
            throws IOException
    {
        if (propertyName.equals(STRINGS[1]))
        {
            // write out the script, but prefer the stream object if
            // available
            PdfValue.writeName(propertyName, targetEntry, writer);
            if (this.getJSStream() != null)
            {
                PdfValue.writeReferencedObject(this.getJSStream(), targetEntry,
                        writer);
            }
            else if (this.getJS() != null)
            {
                PdfPropertyInfo pi = new PdfPropertyInfo();
                PdfValue.stringWriter(this.getJS(), targetEntry, writer, pi);
            }
            else
            {
                throw new PdfException(STRINGS[2]);
            }
            return true;
        }
        return super.writeCustomProperty(propertyName, propertyValue,
                propertyInfo, streamFilterParms, targetEntry, writer);
    }

    @Override
    protected void initializeProperty (
            PdfDocument pdfDoc, 
            String propertyName, 
            com.ixleza.internals.reflection.ReflectedProperty propertyValue, 
            PdfPropertyInfo info,
            PdfObject objVal,
            boolean convertObject,
            PdfDictionary parentDict,
            XrefEntry objEntry)
    {
        if (propertyName.equals(STRINGS[0]))
        {
            AtomicReference<XrefEntry> holdEntry = new AtomicReference<XrefEntry>(objEntry);
            objVal = pdfDoc.dereferenceFileObjectIfNeeded(objVal, holdEntry);
            objEntry = holdEntry.get();
            if (objVal.getType()  == PdfObjectType.STRING)
            {
                this.setJS((String)PdfValue.fromFilePdfObject(pdfDoc, objVal, null, true, objEntry));
                return;
            }
            if (objVal.getType() == PdfObjectType.STREAM)
            {
                this.setJSStream((FieldStream)PdfValue.fromFilePdfObject(pdfDoc, objVal, FieldStream.class, true, objEntry));
            }
        }
        else
        {
            super.initializeProperty(pdfDoc, propertyName, propertyValue, info,
                    objVal, convertObject, parentDict, objEntry);
        }
    }

}
