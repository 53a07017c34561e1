package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The dictionary for a fieldMDP transform method.
 */
@AtalaInternal
public class FieldMdpTransformParams extends SignatureTransformBase
{
    private PdfAction2 action;
    private String[] fields;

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
                    key = 56;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public FieldMdpTransformParams()
    {
        setV(strings);
    }

    /**
     * The action that applies to the fields listed in {@link #getFields}.
     * 
     * @return The action that applies to the fields listed in {@link #getFields}.
     */
    @BeanProperty(flags=8)
    final public PdfAction2 getAction()
    {
        return action;
    }

    /**
     * Sets the action that applies to the fields listed in {@link #getFields}.
     *
     * @param action The action that applies to the fields listed in {@link #getFields}.
     */
    public void setAction(PdfAction2 action)
    {
        this.action = action;
    }

    /**
     * An array of field names specifying the fields to which that action applies.
     * 
     * @return The field names
     */
    @BeanProperty(flags=4)
    final public String[] getFields()
    {
        return fields;
    }

    /**
     * Sets the field names.
     * 
     * @param fields The field names
     */
    public void setFields(String[] fields)
    {
        this.fields = fields;
    }
}
