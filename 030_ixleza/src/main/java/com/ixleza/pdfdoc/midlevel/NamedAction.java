package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class NamedAction extends Action
{
    // strings are stored XOR-encoded and decoded once when the class loads
    public static final String NEXT_PAGE = decode("");
    public static final String PREV_PAGE = decode("");
    public static final String FIRST_PAGE = decode("");
    public static final String LAST_PAGE = decode("");

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public NamedAction()
    {
        setS(ActionSubtype.NAMED);
    }

    private String name;
    
    /**
     * The name of the action to be performed. The following names can be used:
     * <ul>
     *   <li>{@link #NEXT_PAGE}</li>
     *   <li>{@link #PREV_PAGE}</li>
     *   <li>{@link #FIRST_PAGE}</li>
     *   <li>{@link #LAST_PAGE}</li>
     * </ul>
     */
    @PdfPropertyAttribute(flags = 8)
    public final String getN()
    {
        return this.name;
    }

    /**
     * The name of the action to be performed. The following names can be used:
     * <ul>
     *   <li>{@link #NEXT_PAGE}</li>
     *   <li>{@link #PREV_PAGE}</li>
     *   <li>{@link #FIRST_PAGE}</li>
     *   <li>{@link #LAST_PAGE}</li>
     * </ul>
     */
    public final void setN(String name)
    {
        this.name = name;
    }

}
