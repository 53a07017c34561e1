package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The dictionary for a transform method.
 */
@AtalaInternal
public class TransformParams extends SignatureTransformBase
{
    private PdfName2[] document;
    private String msg;
    private PdfName2[] annots;
    private PdfName2[] form;
    private PdfName2[] signature;
    private PdfName2[] ef;
    private boolean permissions;
    private static final String typeName = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public TransformParams()
    {
        setV(typeName);
    }

    /**
     * The document access permissions.
     * @return The access permissions for the document
     */
    @BeanProperty(flags=4, version=1.5)
    final public PdfName2[] getDocument()
    {
        return document;
    }

    /**
     * Sets the document access permissions.
     * @param document The access permissions for the document
     */
    public void setDocument(PdfName2[] document)
    {
        this.document = document;
    }

    /**
     * The message text.
     *
     * @return The message
     */
    @BeanProperty(flags=4)
    final public String getMsg()
    {
        return msg;
    }

    /**
     * Sets the message text.
     *
     * @param msg The message
     */
    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    /**
     * The annotation access permissions.
     * @return The annotation access permissions
     */
    @BeanProperty(flags=4, version=1.5)
    final public PdfName2[] getAnnots()
    {
        return annots;
    }

    /**
     * Sets the annotation access permissions.
     * @param annots The access permissions.
     */
    public void setAnnots(PdfName2[] annots)
    {
        this.annots = annots;
    }

    /**
     * The form access permissions.
     * @return The form access permissions
     */
    @BeanProperty(flags=4, version=1.5)
    final public PdfName2[] getForm()
    {
        return form;
    }

    /**
     * Sets the form access permissions.
     * @param form The access permissions.
     */
    public void setForm(PdfName2[] form)
    {
        this.form = form;
    }

    /**
     * The signature access permissions.
     * @return The signature access permissions.
     */
    @BeanProperty(flags=4, version=1.5)
    final public PdfName2[] getSignature()
    {
        return signature;
    }

    /**
     * Sets the signature access permissions.
     * @param signature The access permissions.
     */
    public void setSignature(PdfName2[] signature)
    {
        this.signature = signature;
    }

    /**
     * The embedded files access permissions.
     * @return The embedded files access permissions
     */
    @BeanProperty(flags=4, version=1.6)
    final public PdfName2[] getEF()
    {
        return ef;
    }

    /**
     * Sets the embedded files access permissions.
     * @param ef The access permissions.
     */
    public void setEF(PdfName2[] ef)
    {
        this.ef = ef;
    }

    /**
     * The P entry of this dictionary.
     * 
     * @return The P value
     */
    @BeanProperty(flags=4, version=1.6)
    final public boolean getP()
    {
        return permissions;
    }

    /**
     * Sets the {@link #getP}
     * @param permissions The P value
     */
    public void setP(boolean permissions)
    {
        this.permissions = permissions;
    }

    @Override
    protected void solidifyInitialValues()
    {
        super.solidifyInitialValues();
    }

}
