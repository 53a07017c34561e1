package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;

/**
 * <b>BorderRemovalResults</b> provides information about the border.
 * <br><br>
 *
 * The member <i>border</i> contains a rectangle describing the border,
 * or all zeroes if no border has been set.
 **/

public class BorderRemovalResults extends ImageResults
{
    // The border that was removed
    private Rectangle border = new Rectangle(0,0,0,0);
    private static final String borderErrorMessage;
    static
    {
        String message="";
        char[] chars = message.toCharArray();
        for (int i=0,len=chars.length;i<len;i++)
        {
            char c = chars[i];
            switch(i%5)
            {
                case 0: c^=31; break;
                case 1: c^=54; break;
                case 2: c^=13; break;
                case 3: c^=19; break;
                default: c^=124; break;
            }
            chars[i]=c;
        }
        borderErrorMessage=new String(chars).intern();
    }

    /// <summary>
    /// Default constructor for BorderRemovalResults.
    /// </summary>
    public BorderRemovalResults()
    {
        ImagingProduct.checkLicense();
    }

    /// <value>Get the border.</value>
    public final Rectangle getBorder()
    {
        return border;
    }

    /**
     * Set the bounds of the border.
     *
     * @param border The bounds of the border that was removed.
     */
    public final void setBorder(Rectangle border)
    {
        if (border == null)
            throw new IllegalArgumentException(borderErrorMessage);

        this.border = border;
    }
}
