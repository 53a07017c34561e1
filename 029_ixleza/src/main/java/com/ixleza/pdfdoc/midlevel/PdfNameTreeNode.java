/*
 * Wraps one PDF dictionary as a name tree node and checks its shape while it is built. The
 * constructor looks up three entries under keys held in the strings table, requires each one
 * present to be an array, stores it through a setter, and then checks the element types. The three
 * getIsXxx methods then classify the node purely by which of the kids, names and limits fields are
 * non-null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PdfNameTreeNode {
    /**
     * Null when the dictionary has no such entry; otherwise every element has passed the
     * OBJECT_DEF check in the constructor.
     */
    PdfArray kids;
    /**
     * Null when absent; otherwise it has an even length and each even index holds a STRING or
     * BINARY_DATA key, while the values at odd indexes are not checked.
     */
    PdfArray names;
    /**
     * Null when absent; otherwise it has exactly two elements, each a STRING or BINARY_DATA.
     */
    PdfArray limits;

    /**
     * Holds both the error-message prefixes and the dictionary keys the constructor reads, indexed
     * by position and filled once by the static block.
     */
    private static final String[] strings;
    public PdfNameTreeNode(PdfObject obj)
    {
        PdfDictionary basedic;
        PdfObject tmpObj;

        // A null argument is handled apart from other non-dictionaries because calling getClass on
        // null would throw a NullPointerException before the PdfException could be built.
        if (!(obj instanceof PdfDictionary)) {
            StringBuilder append = new StringBuilder().append(strings[10]);
            String name;
            if (obj == null) {
                name = strings[8];
            } else {
                name = obj.getClass().getName();
            }
            throw new PdfException(append.append(name).toString());
        } 
        basedic = ((PdfDictionary)obj);

        /* Fill kids */
        tmpObj = basedic.get(strings[4]);
        if(tmpObj != null)
        {
            if(tmpObj.getType() != PdfObjectType2.ARRAY)
                throw new PdfException(strings[2] + tmpObj.getClass().getName());
            else
            {
                // The array is stored before its elements are checked, so a failure part-way
                // through the loop throws from the constructor and leaves no usable instance.
                setKids((PdfArray)tmpObj);
                for(int i = 0; i < getKids().length(); ++i)
                {
                    PdfObject entryObj = getKids().get(i);
                    if(entryObj.getType() != PdfObjectType2.OBJECT_DEF)
                        throw new PdfException(strings[3] + entryObj.getClass().getName());
                }
            }
        }

        /* Fill names */
        tmpObj = basedic.get(strings[12]);
        if(tmpObj != null)
        {
            if(tmpObj.getType() != PdfObjectType2.ARRAY)
                throw new PdfException(strings[11] + tmpObj.getClass().getName());
            else
            {
                setNames((PdfArray)tmpObj);

                // PDF Spec tells pairs of elements
                if(getNames().length() % 2 == 1)
                    throw new PdfException(strings[0]);

                // Stepping by two visits only the key slots: a names array of length 4 checks
                // indexes 0 and 2. An odd length such as 5 has already been rejected.
                for(int i = 0; i < getNames().length(); i+=2)
                {
                    PdfObject keyObj = getNames().get(i);
                    if((keyObj.getType() != PdfObjectType2.STRING)&&(keyObj.getType() != PdfObjectType2.BINARY_DATA))
                        throw new PdfException(strings[1]);
                }
            }
        }

        /* Fill limits */
        tmpObj = basedic.get(strings[6]);
        if(tmpObj != null)
        {
            if(tmpObj.getType() != PdfObjectType2.ARRAY)
                throw new PdfException(strings[9] + tmpObj.getClass().getName());
            else
            {
                // Any length other than two is rejected before the element loop, so the loop
                // always checks exactly indexes 0 and 1.
                setLimits((PdfArray)tmpObj);

                // PDF Spec tells two elements
                if(getLimits().length() != 2)
                    throw new PdfException(strings[7]);

                for(int i = 0; i < getLimits().length(); ++i)
                {
                    PdfObject limObj = getLimits().get(i);
                    if((limObj.getType() != PdfObjectType2.STRING)&&(limObj.getType() != PdfObjectType2.BINARY_DATA))
                        throw new PdfException(strings[5]);
                }
            }
        }

    }

    /**
     * True when exactly one of kids or names is present and limits is absent. For example, a node
     * with names and limits set returns false here and true from getIsLeafNode.
     */
    public boolean getIsRootNode()
    {
        return ((getKids() != null)&&(getNames() == null)&&(getLimits() == null))
                || ((getKids() == null)&&(getNames() != null)&&(getLimits() == null));
    }

    /**
     * Kids together with limits, and no names, marks an inner node.
     */
    public boolean getIsIntermediateNode()
    {
        return (getKids() != null)&&(getNames() == null)&&(getLimits() != null);
    }

    /**
     * Names together with limits, and no kids, marks a bottom node. A node with all three arrays
     * matches none of the classifiers.
     */
    public boolean getIsLeafNode()
    {
        return (getKids() == null)&&(getNames() != null)&&(getLimits() != null);
    }

    public final PdfArray getKids()
    {
        return kids;
    }

    /**
     * The setters are final, so the constructor's calls to them cannot be overridden by a
     * subclass.
     */
    public final void setKids(PdfArray pdfArray)
    {
        kids = pdfArray;
    }

    public final PdfArray getNames()
    {
        return names;
    }

    public final void setNames(PdfArray pdfArray)
    {
        names = pdfArray;
    }

    public final PdfArray getLimits()
    {
        return limits;
    }

    public final void setLimits(PdfArray pdfArray)
    {
        limits = pdfArray;
    }

    static 
    {
        // Decodes the obfuscated message strings
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[13];
        // Each character is XORed with one of five masks picked by its position modulo 5, and the
        // result is interned.
        for(int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                int mask;
                switch(j % 5)
                {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 83;
                    break;
                }
                chars[j] = (char)(chars[j] ^ mask);
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }

}
