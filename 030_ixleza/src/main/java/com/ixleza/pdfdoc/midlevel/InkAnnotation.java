/*
 * Models an ink (freehand) markup annotation whose ink list holds one coordinate array per stroke.
 * setInkList assigns a list and at once runs convertInkList, which turns every entry into a
 * double[] by passing each element through toNumber. writeCustomProperty relies on that when it
 * writes the property keyed by strings[2], casting each entry to double[] and printing it as an
 * array; other keys go to MarkupAnnotation. The text constants come from the strings table, which
 * decode fills when the class loads.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Annotation type for ink - freehand data.
 * 
 */
@AtalaInternal
public class InkAnnotation extends MarkupAnnotation
{
    /**
     * Starts empty, so an annotation whose list is never set writes the empty form in
     * writeCustomProperty.
     */
    private MLActionList inkList = new MLActionList();
    
    public InkAnnotation()
    {
        setAnnotSubType(AnnotationSubtype.INK);
    }
    
    @Override
    protected boolean writeCustomProperty(String key, Object value, PropertyInfo tracker, HashMap<String, PdfValue> dictUnderConstruction, XrefEntry parent, PdfDocumentWriter writer) throws IOException
    {
        // Only the ink-list key is handled here, and reaching the end returns true to report the
        // entry as written; every other key is passed to the parent's writer.
        if (key.equals(strings[2]))
        {
            ObjectCodec.writeName(key, parent, writer);
            // An empty list prints the literal in strings[4] instead of nested arrays.
            if (inkList.size() == 0)
                writer.getWriter().print(strings[4]);
            else
            {
                // A non-empty list is written one stroke per line inside an indented block; the
                // last stroke ends with printlnExdent, so the indent is undone before strings[3]
                // closes the list.
                writer.getWriter().indent();
                
                writer.getWriter().println("");
                for (int i = 0; i < inkList.size(); i++)
                {
                    // This cast holds because convertInkList has already replaced each entry with
                    // a double[].
                    double[] data = (double[])inkList.get(i);
                    ObjectCodec.writeArray(data, parent, writer, tracker);
                    if (i < inkList.size() - 1)
                        writer.getWriter().println();
                    else
                    	writer.getWriter().printlnExdent();
                }
                writer.getWriter().print(strings[3]);
            }
        }
        else
            return super.writeCustomProperty(key, value, tracker, dictUnderConstruction, parent, writer);
        return true;
    }
    
    /// <summary>
    /// Converts every entry of the ink list, which must be an array, to a double[]; any other entry is rejected.
    /// </summary>
    private void convertInkList()
    {
        MLActionList fixedList = new MLActionList();
        // Example: an int[]{3, 4} entry is boxed element by element by Array.get into Integers and
        // becomes double[]{3.0, 4.0}; a non-array entry, such as a single Integer, throws
        // PdfException with strings[0] plus its class name.
        for (Object obj : inkList)
        {
            if (obj.getClass().isArray())
            {
                int len = Array.getLength(obj);
                double[] results = new double[len];
                for (int i = 0; i < results.length; i++)
                {
                    Object val = Array.get(obj, i);
                    PdfNumber num = toNumber(val);
                    results[i] = num.getValue();
                }
                fixedList.add(results);
            }
            else
                throw new PdfException(strings[0]+obj.getClass().getName());
        }
        inkList = fixedList;
    }

    /**
     * Returns a PdfNumber unchanged and wraps a Double or Integer; any other type, a Float or Long
     * included, ends in a PdfException built from strings[1] and the class name.
     */
    private PdfNumber toNumber(Object o)
    {
        try
        {
            if (o instanceof PdfNumber)
                return (PdfNumber)o;
        }
        catch (PdfException e)
        {
            throw e;
        }
        try {
            if (o instanceof Double)
                return new PdfNumber(((Double)o).doubleValue());
        }
        catch(PdfException e)
        {
            throw e;
        }
        try {
            if (o instanceof Integer)
                return new PdfNumber(((Integer)o).doubleValue());
        }
        catch(PdfException e)
        {
            throw e;
        }
        throw new PdfException(strings[1]+o.getClass().getName());
    }
    
    
    @PdfProperty(flags = 2)
    public final MLActionList getInkList() { return inkList; }
    
    /**
     * Assigns first and then converts, so a list accepted here holds only double[] entries
     * afterwards.
     */
    public final void setInkList(MLActionList value) 
    { 
        inkList = value;
        convertInkList();
    }


    // Encoded string constants, decoded once when the class is loaded.
    private static final String[] strings;
    static {
        String[] s = new String[5];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        strings = s;
    }

    /**
     * Each character is XORed with one of five values, chosen by its position modulo 5 (so
     * positions 0, 5 and 10 share a value), and the resulting string is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            int b;
            switch (pos % 5)
            {
                case 0:
                    b = 82;
                    break;
                case 1:
                    b = 84;
                    break;
                case 2:
                    b = 44;
                    break;
                case 3:
                    b = 23;
                    break;
                default:
                    b = 119;
                    break;
            }
            chars[pos] = (char)(chars[pos] ^ b);
        }
        return new String(chars).intern();
    }
}
