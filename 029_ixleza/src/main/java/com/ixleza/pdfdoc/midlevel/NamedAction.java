package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Action triggered by named command.
 */
@AtalaInternal
public class NamedAction extends Action
{
    /**
     * Default constructor
     */
    public NamedAction()
    {
        setS(ActionSubtype.NAMED);
    }

    /**
     * Named command for next page.
     */
    public static final String NEXT_PAGE = decode("");

    /**
     * Named command for previous page.
     */
    public static final String PREV_PAGE = decode("");

    /**
     * Named command for first page.
     */
    public static final String FIRST_PAGE = decode("");

    /**
     * Named command for last page.
     */
    public static final String LAST_PAGE = decode("");

    /**
     * Get the name of the action to take
     * @return The name.
     */
    @BeanProperty(flags = 8)
    public final String getN() {
        return this.name;
    }

    /**
     * Set the name of the action to take.
     * @param value The name.
     */
    public final void setN(String value) {
        this.name = value;
    }

    private String name;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        int[] key = { 56, 29, 26, 9, 13 };
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
