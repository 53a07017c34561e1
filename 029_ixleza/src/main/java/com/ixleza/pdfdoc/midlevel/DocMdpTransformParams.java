package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The dictionary for a docMDP transform method.
 */
@AtalaInternal
public class DocMdpTransformParams extends SignatureTransformBase
{
    private int permissions = 2;

    private static final String strings = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public DocMdpTransformParams()
    {
        setV(strings);
    }

    @Override
    protected boolean hasOptionalValue(String name, Object value, FieldDescriptor desc)
    {
        if (name.equals("")) {
            return false;
        }
        return super.hasOptionalValue(name, value, desc);
    }

    /**
     * The access permissions granted for this document.
     * 
     * @return The permissions granted for this document
     */
    @BeanProperty(flags=4)
    final public int getP()
    {
        return permissions;
    }

    /**
     * Sets the permissions.
     * 
     * @param perm The permissions granted for this document. 
     */
    public void setP(int perm)
    {
        this.permissions = perm;
    }
}
