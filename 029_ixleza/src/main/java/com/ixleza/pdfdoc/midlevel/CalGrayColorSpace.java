package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class CalGrayColorSpace extends CalibratedColorSpace
{
    private double gamma = CalGrayColorSpace.defaultGamma();

    @Override
    public boolean equals(Object b)
    {
        // check for null
        if (b == null)
            return false;

        // check object type
        if (!(b instanceof CalGrayColorSpace))
            return false;

        CalGrayColorSpace other = (CalGrayColorSpace)b;

        if (!super.equals(other))
            return false;

        return gamma == other.gamma;
    }

    @Override
    public int hashCode()
    {
        return (int)(this.gamma * 10000) + super.hashCode();
    }

    private static final String[] strings = new String[] {decode(""), decode("")};

    // Decodes an obfuscated string constant.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void initializeFromPdfDictionary(PdfDictionaryBase dict)
    {
        super.initializeFromPdfDictionary(dict);

        Object o = dict.getExtraEntries().get(strings[1]);
        if (o == null)
            return;
        if (o instanceof PdfInteger)
            setGamma(((PdfInteger)o).getValue());
        else if (o instanceof Double)
            setGamma(((Double)o).doubleValue());
    }

    @Override
    protected int getLLComponents()
    {
        return 1;
    }

    @Override
    protected ColorSpaceType getLLColorSpace()
    {
        return ColorSpaceType.CAL_GRAY;
    }

    /**
     * Gets the gamma value for the gray (A) component. Default value: 1.0.
     * @return the gamma property value
     */
    @BeanProperty(flags=4)
    final public double getGamma()
    {
        return gamma;
    }

    final public void setGamma(double value)
    {
        if (value < 0.0)
            throw new IllegalArgumentException(strings[0]);
        gamma = value;
    }

    /**
     * Gets the default value for gamma property
     *
     * @return the default value
     */
    public static double defaultGamma()
    {
        return 1.0;
    }

    /**
     * Gets a {@link ColorSpaceType} from which this PdfColorSpace can be
     * converted to an equivalent image color space.
     *
     * @return one of the values from {@link ColorSpaceType}
     * @see ColorSpaceType
     */
    @BeanProperty(flags=12)
    public ColorSpaceType getAtalCS()
    {
        return ColorSpaceType.CAL_GRAY;
    }
}
