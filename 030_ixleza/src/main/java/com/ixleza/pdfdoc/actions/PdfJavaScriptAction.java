package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * JavaScriptAction instances represent a JavaScript action that runs a script specified by this class.
 * 
 * 
 */
public class PdfJavaScriptAction extends PdfAction
{
    private String code = "";
    private static final String[] TEXT = {
        decode(""),
        decode("")
    };

    // Restores the strings above, which are stored XOR-encoded.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Initializes a new PdfJavaScriptAction object with an empty code string.
     */
    public PdfJavaScriptAction()
    {
    }

    /**
     * Initializes a new PdfJavaScriptAction object with the specified code string.
     * 
     * @param code
     *            The JavaScript text that this action will execute.
     */
    public PdfJavaScriptAction(String code)
    {
        setCode(code);
    }

    @Override
    public PdfActionType getActionType()
    {
        return PdfActionType.JAVA_SCRIPT;
    }

    /**
     * Gets/sets the JavaScript text that will be executed for this action.
     * 
     * @return the code
     */
    public final String getCode()
    {
        return code;
    }

    /**
     * @param code
     *            the code to set
     */
    public final void setCode(String code)
    {
        if (code == null)
            throw new IllegalArgumentException(TEXT[0]);
        this.code = code;
    }

    @Override
    @AtalaInternal
    public Action toMLPdfAction(Catalog catalog, PdfDocumentWriter writer)
    {
        return new JavaScriptAction(getCode());
    }

    /**
     * Converts a ML level JavaScriptAction into a PdfJavaScriptAction.
     */
    @AtalaInternal
    public static void fromMLPdfJavaScriptAction(PdfDocument2 document,
                                                 JavaScriptAction js,
                                                 PdfActionList actions)
    {
        if (js == null)
            return;

        String code = extractScript(js);
        if (code == null)
            code = "";
        actions.add(new PdfJavaScriptAction(code));

        // process any chained actions.
        if (js.getNext() != null)
        {
            for (Object o : js.getNext())
            {
                if (o instanceof Action)
                    PdfAction.FromMLPdfAction(document, (Action) o, actions);
            }
        }
    }

    private static String extractScript(JavaScriptAction js)
    {
        try
        {
            if (js.getJS() != null)
            {
                return js.getJS();
            }
            else if (js.getJSStream() != null)
            {
                return js.getJSStream().readToEnd();
            }
        }
        catch (IOException e)
        {
            throw new PdfException(TEXT[1] + e.getMessage());
        }
        return null;
    }
}
