package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.internals.MathUtils;

/**
 * A signed 64-bit integer.
 * 
 *
 */

public class SLong
extends TiffNumber  implements Comparable<SLong> {
    private long value;

    /**
     * The minimum value for the value.
     */

    public static final long MIN_VALUE = (long)0x8000000000000000L ;
    /**
     * The maximum value for the value.
     */
    public static final long MAX_VALUE = 0x7FFFFFFFFFFFFFFFL;

    /**
     * Constructor.
     */
    public SLong ()
    {
        setValue (0);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (byte inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (char inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (short inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (int inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (long inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (float inValue)
    {
        setValue (inValue);    
    }
    /**
     * Constructor.
     * @param inValue the value.
     */
    public SLong (double inValue)
    {
        setValue (inValue);    
    }

    /**
     * Compare an instance of this class to another. This is a
     * standard Java <code>Comparable</code> interface member.
     * @param inCompare the value to compare.
     * @return an integer value indicating the sign of the result:
     *         0: the values are equal.
     *         -1: this is less than inCompare.
     *         1: this is greater than inCompare.
     */
    public int compareTo (SLong inCompare)
    {
        long  other = inCompare.longValue();
        if (value == other)
            return 0;
        return value < other ? -1 : 1;    
    }  
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (byte inValue)
    {
        value = inValue;     
     }
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (char inValue)
    {
        value = inValue;   
     } 
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (short inValue)
    {
        value = inValue;  
     }
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (int inValue)
    {
        value = inValue;    
    }  
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (long inValue)
    {
        value = inValue;    
     }
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (float inValue)
    {
        if (inValue != MathUtils.trunc (inValue))
            throw new IllegalArgumentException (strings [0]);
        value = (long)inValue;  
     }
    /**
     * Set the value.
     * @param inValue the new value.
     */
    public void setValue (double inValue)
    {
        if (inValue != MathUtils.trunc (inValue))
            throw new IllegalArgumentException (strings [1]);
        value = (long)inValue;    
    } 
    /**
     * Get the value as a byte.
     * @return the value.
     */
    public byte byteValue ()        
    {
        return (byte)value;    
    }
    /**
     * Get the value as a char.
     * @return the value.
     */
    public char charValue ()
    {
        return (char)value;     
    }    
    /**
     * Get the value as a short.
     * @return the value.
     */
    public short shortValue ()
    {
       return (short)value;   
    }  
    /**
     * Get the value.
     * @return the value.
     */
    public int intValue ()
    {
        return (int)value;    
    }
    /**
     * Get the value.
     * @return the value.
     */
    public long longValue ()
    {
        return value;   
    }
    /**
     * Get the value.
     * @return the value.
     */
    public float floatValue ()
    {
        return value;    
    }
    /**
     * Get the value.
     * @return the value.
     */
    public double doubleValue ()
    {
        return value;    
    }
    /**
     * Convert the value to a string.
     * @return the string representation of the value.
     */
    public String toString ()
    {
        return new Long (value).toString();
    } 
    /**
     * Get a hash value for this instance.
     * @return an integer that can be used as a hash code for this instance. 
     */
    public  int hashCode ()
    {
        return new Long (value).hashCode();
    } 
    /**
     * Get the size of this data type when it it serialized
     * in a TIFF file.
     * @return the size in bytes of the serialized data.
     */
    public int getSizeInBytes ()
    {
        return 8;   
    }    
    
  
    /**
     * Copy the bytes for the SLONG value to a byte array.
     * @param outBytes the destination array.
     * @param inByteOrder the byte order to use.
     * @param inPosition the position in the arry where the 
     *        value will be written.
     */
    protected  void llCopyBytes (UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition)
    {
        byte[] bytes = outBytes.getBytes ();
        
        if (inByteOrder.equals (TiffByteOrder.MAC))
        {
            bytes [inPosition + 0] = (byte)(value >> 56); 
            bytes [inPosition + 1] = (byte)(value >> 48);
            bytes [inPosition + 2] = (byte)(value >> 40);
            bytes [inPosition + 3] = (byte)(value >> 32);
            bytes [inPosition + 4] = (byte)(value >> 24);
            bytes [inPosition + 5] = (byte)(value >> 16);
            bytes [inPosition + 6] = (byte)(value >> 8);
            bytes [inPosition + 7] = (byte)(value);
        }
        else
        {
            bytes [inPosition + 7] = (byte)(value >> 56); 
            bytes [inPosition + 6] = (byte)(value >> 48);
            bytes [inPosition + 5] = (byte)(value >> 40);
            bytes [inPosition + 4] = (byte)(value >> 32);
            bytes [inPosition + 3] = (byte)(value >> 24);
            bytes [inPosition + 2] = (byte)(value >> 16);
            bytes [inPosition + 1] = (byte)(value >> 8);
            bytes [inPosition + 0] = (byte)(value);
        }
    }     
    
    /**
     * Convert bytes from a byte array to a new value for this class.
     * @param outValue the object that will be updated with the data.
     * @param inBytes the byte array that contains the serialized data.
     * @param inPosition the index of the first value in the array that
     *        is to be converted.
     * @param inCount the number of bytes that will be converted. This
     *        value need not match the number of bytes converted to a
     *        value.
     * @param inByteOrder the byte order to use.
     * @return the next position.
     */
    public static int fromBytes (SLong outValue, byte[] inBytes, int inPosition, int inCount, TiffByteOrder inByteOrder)
    {
        outValue.setValue (readValue (outValue, inBytes, inPosition, inCount, inByteOrder));
        return inPosition + inCount;    
    }
    private static final String[] strings;
    // decode the obfuscated message strings
    static {
        String[] ss = new String[2];
        String s = "";
        int i = 0;
        for (;;) {
            char[] cc = s.toCharArray ();
            for (int k = 0; k < cc.length; k++) {
                int l = 0;
                switch (k % 5) {
                case 0: l = 27; break;
                case 1: l = 27; break;
                case 2: l = 101; break;
                case 3: l = 86; break;
                default: l = 63;
                }
                cc [k] = (char)(cc [k] ^ l);
            }
            ss [i] = (new String (cc)).intern ();
            if (++i == ss.length)
                break;
            s = "";
        }
        strings = ss;
    }
}
