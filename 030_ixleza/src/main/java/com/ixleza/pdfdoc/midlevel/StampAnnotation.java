package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The class that represents a stamp like annotation, with a name.
 * 
 */
@AtalaInternal
public class StampAnnotation extends Annotation
{
    private static final String TEXT;

        /**
     * the name of the stamp
     */
    String name = StampAnnotation.TEXTS[0];

    private static final String[] TEXTS;

    // Each string is stored XOR-masked with a rolling five-value key.
    static
    {
        String[] texts = { "", "", "", "", "" };
        for (int n = 0; n < texts.length; n++)
        {
            char[] chars = texts[n].toCharArray();
            int i = 0;
            do
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            while (i < chars.length);
            texts[n] = new String(chars).intern();
        }
        TEXT = texts[0];
        TEXTS = new String[] { texts[1], texts[2], texts[3], texts[4] };
    }
    
    public StampAnnotation()
    {   
        this(PdfName2.fromString(TEXTS[1]));
    }
     /**
     * <p>
     * Constructor.
     * </p>
     * 
     * @param name
     *            the name of this stamp annotation
     */
    public StampAnnotation(PdfName2 name)
    {
        this.name = name.getName();
        setAnnotSubType(AnnotationSubType.STAMP);
    }
    
    @Override
    protected boolean hasOptionalValue(String key, Object value, WriteContext wc)
    {
        if (key.equals(TEXTS[2]))
            return name.equals(TEXTS[3]);
        
        return super.hasOptionalValue(key, value, wc);
    }
    
    /**
     * <p>
     * Used to get the name of the stamp.
     * </p>
     * 
     * @return the name of the stamp.
     */
    @PdfEntry(flags = 12)
    public final String getName()
    {
        return name;
    }

    /**
     * <p>
     * Used to set the name of the stamp.
     * </p>
     * 
     * @param name
     *            the name of the stamp to be set.
     */
    public final void setName(String name)
    {
        this.name = name;
    }
}
