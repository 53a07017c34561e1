package com.ixleza.imaging;

/**
 * The CmykColor class is used to hold a single 32-bit packed color values corresponding to a CMYK color.
 * 
 */
public class CmykColor {

    private int packed; // packed CMYK color

    /**
     * Create a CmykColor with a packed color
     * @param packed the packed CMYK color
     */
    public CmykColor(int packed) {
        this.packed = packed;
    }

    /**
     * Create a CmykColor with individual color elements. Each value
     * must be between 0 and 255, inclusive.
     * @param c cyan color element
     * @param m magenta color element
     * @param y yellow color element
     * @param k black color element
     */
    public CmykColor(int c, int m, int y, int k) {
        if (c >= 0 && c <= 255 && m >= 0 && m <= 255 && y >= 0 && y <= 255 && k >= 0 && k <= 255) {
            packed = ((c & 0xff) << 24) |
                        ((m & 0xff) << 16) |
                        ((y & 0xff) << 8) |
                        (k & 0xff);
        } else {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Create a CmykColor from an existing RGB-based Color object.
     * @param color the color to convert to a CMYK color
     */
    public CmykColor(Color color) {
        // Use the naive algorithm - 
        // K = min(C, M, Y)
        // C = C - K
        // M = M - K
        // Y = Y - K
        
        int c = 255 - color.getR(); // convert to 'subtractive' color 
        int m = 255 - color.getG(); // where 255 is the maximum, not 0
        int blue = 255 - color.getB();
        int k = Math.min(c, Math.min(m, blue));
        
        double scale = (255 - k);
        c = (int)(((c - k) / scale) * 255.0);
        m = (int)(((m - k) / scale) * 255.0);
        blue = (int)(((blue - k) / scale) * 255.0);
        
        packed = ((c & 0xff) << 24) |
                    ((m & 0xff) << 16) |
                    ((blue & 0xff) << 8) |
                    (k & 0xff);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CmykColor) {
            return ((CmykColor) obj).packed == packed;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return packed;
    }

    /**
     * Get the cyan color element of this color
     * @return the cyan color element
     */
    public int getC() {
        return (packed >> 24) & 0xff;
    }

    /**
     * Get the magenta color element of this color
     * @return the magenta color element
     */
    public int getM() {
        return (packed >> 16) & 0xff;
    }

    /**
     * Get the yellow color element of this color
     * @return the yellow color element
     */
    public int getY() {
        return (packed >> 8) & 0xff;
    }

    /**
     * Get the black color element of this color
     * @return the black color element
     */
    public int getK() {
        return packed & 0xff;
    }

    /**
     * Get an RGB-based Color object approximation for the CMYK color.
     * @return the RGB color approximation
     */
    public Color getRgb() {
        int k = getK();
        int red = 255 - Math.min(255, (int)((((double)getC()) / 255) * (255 - k) + k));
        int green = 255 - Math.min(255, (int)((((double)getM()) / 255) * (255 - k) + k));
        int blue = 255 - Math.min(255, (int)((((double)getY()) / 255) * (255 - k) + k));
        
        return new Color(red, green, blue);
    }

    private static final String message = "".intern();
}
